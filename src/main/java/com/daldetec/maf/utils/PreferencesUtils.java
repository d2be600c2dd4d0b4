package com.daldetec.maf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. getString never returns null: a missing key gives "".
 */
public class PreferencesUtils {

    /**
     * This file is separate from the host app's own preferences.
     */
    private static final String NAME = "daldetec_maf";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        // An explicit default is returned as it is, so a null default can give null. A key stored
        // with another type throws ClassCastException.
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes on the calling thread and returns after the disk write. Its result is
        // ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key) {
        // A missing key reads 0, the same as a stored 0.
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key) {
        // A missing key reads 0, the same as a stored 0.
        return getLong(context, key, 0);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads false, the same as a stored false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
