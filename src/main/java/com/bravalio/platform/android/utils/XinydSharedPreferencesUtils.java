package com.bravalio.platform.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravalio.platform.android.Constant;

/**
 * The SDK's own int and long values kept across starts (event sequences, install time, privacy
 * version). A missing key reads as 0.
 */
public class XinydSharedPreferencesUtils {
    private static final String PREFS_NAME = "xinyd_sdk_prefs";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    // Before init (the privacy dialog may come first) the game's activity is used.
    private static SharedPreferences prefs() {
        Context context = appContext != null ? appContext : Constant.activity;
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(String key) {
        return prefs().getInt(key, 0);
    }

    public static void saveIntValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLongValue(String key) {
        return prefs().getLong(key, 0L);
    }

    public static void saveLongValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
