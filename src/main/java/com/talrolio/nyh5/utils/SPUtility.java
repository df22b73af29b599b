/*
 * Reads and writes booleans in a private SharedPreferences file. The file is named DEFAULT_SP
 * unless a name is given. Each getInstance call returns a new wrapper over that file.
 */
package com.talrolio.nyh5.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by file name.
 */
public class SPUtility {
    private static final String DEFAULT_SP = "SP";

    private final SharedPreferences sp;

    private SPUtility(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtility getInstance(Context context) {
        return getInstance(context, DEFAULT_SP);
    }

    public static SPUtility getInstance(Context context, String name) {
        return new SPUtility(context, name);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply makes the value readable at once through getBoolean, while the disk write finishes
        // later.
        sp.edit().putBoolean(key, value).apply();
    }

}
