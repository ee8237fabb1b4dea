package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

    private static SharedPreferences getPrefs(Context context, String prefsName) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String prefsName, String key, boolean defValue) {
        return getPrefs(context, prefsName).getBoolean(key, defValue);
    }

    public static String getString(Context context, String prefsName, String key, String defValue) {
        return getPrefs(context, prefsName).getString(key, defValue);
    }

    public static int getInt(Context context, String prefsName, String key, int defValue) {
        return getPrefs(context, prefsName).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String prefsName, String key, boolean value) {
        getPrefs(context, prefsName).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String prefsName, String key, int value) {
        getPrefs(context, prefsName).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String prefsName, String key, String value) {
        getPrefs(context, prefsName).edit().putString(key, value).apply();
    }
}
