/*
 * Static shortcuts for one string or int value in the default shared preferences of the given
 * context; the puts use apply, so a read right after sees the new value while the disk write
 * happens in the background.
 */
package com.soltelin.soltelin;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public class HelperSharedPreferences {

    public static String getSharedPreferencesString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putSharedPreferencesString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Gives defaultValue when the key is absent, but throws ClassCastException if the key holds a
     * value of another type.
     */
    public static int getSharedPreferencesInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putSharedPreferencesInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
