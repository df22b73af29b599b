/*
 * Looks up application meta-data through the package manager for the app's own package.
 */
package com.talrolio.nyh5.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utility {

    /**
     * The application's meta-data value for key as text; "" when it is missing.
     */
    public static String getMetaDataFromApp(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data, and that case gives ""
            // like a missing key.
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf lets non-string entries be returned as text too, for example an
            // integer entry 1 comes back as "1".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup exception also yields "".
            return "";
        }
    }

}
