/*
 * Passes meta-data lookups straight to Utility.getMetaDataFromApp, so both give the same text.
 */
package com.talrolio.nyh5.utils;

import android.content.Context;

public class AppUtils {

    public static String getMetaDataFromApp(Context context, String key) {
        return Utility.getMetaDataFromApp(context, key);
    }

}
