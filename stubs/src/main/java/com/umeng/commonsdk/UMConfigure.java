/*
 * Stand-in for the analytics SDK's UMConfigure, whose Maven Central build the JVM can't verify:
 * it keeps the app's call and does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }

}
