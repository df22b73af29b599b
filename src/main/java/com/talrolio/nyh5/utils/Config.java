/*
 * Stores the home page type and URL in the private CONFIG_SP preferences file. getInstance builds
 * a new wrapper on each call, but all wrappers read the same file, so one part of the app can
 * write a value and another can read it. The getters return "" for a value that was never set.
 */
package com.talrolio.nyh5.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The home page that the start-config server gives, kept in SharedPreferences.
 */
public class Config {
    private static final String CONFIG_SP = "CONFIG_SP";
    private static final String HOME_PAGE_TYPE = "HOME_PAGE_TYPE";
    private static final String HOME_PAGE = "HOME_PAGE";

    private final SharedPreferences sp;

    private Config(Context context) {
        sp = context.getSharedPreferences(CONFIG_SP, Context.MODE_PRIVATE);
    }

    public static Config getInstance(Context context) {
        return new Config(context);
    }

    public String getHomePageType() {
        return sp.getString(HOME_PAGE_TYPE, "");
    }

    public void setHomePageType(String type) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after it sees the new value.
        sp.edit().putString(HOME_PAGE_TYPE, type).apply();
    }

    public String getHomePage() {
        return sp.getString(HOME_PAGE, "");
    }

    public void setHomePage(String url) {
        sp.edit().putString(HOME_PAGE, url).apply();
    }

}
