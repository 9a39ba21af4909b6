/*
 * Offers static getters and setters over one private SharedPreferences file, opened by name from
 * the given Context on every call. Several methods are aliases that forward to one typed method,
 * so any change belongs in the typed method. Every write commits synchronously and returns whether
 * it reached storage.
 */
package com.quarivio.client.shaishufang.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Context-based facade over the settings file that PreferenceUtils reads by PreferenceKey, so a
 * value stored under "NAME" here is PreferenceKey.UID there.
 */
public class AppPrefs {
    /**
     * Every method reads and writes this one file; renaming it would leave stored settings behind
     * in the old file.
     */
    private static final String NAME = "SETTING_Infos";

    /**
     * Looked up on each call rather than cached here; Android returns the same SharedPreferences
     * object for the same name within a process.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String get(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit blocks until the write finishes and returns false if it failed, unlike apply.
        return prefs(context).edit().putString(key, value).commit();
    }

    public static boolean put(Context context, String key, String value) {
        return putString(context, key, value);
    }

    public static boolean save(Context context, String key, String value) {
        return putString(context, key, value);
    }

    public static boolean saveString(Context context, String key, String value) {
        return putString(context, key, value);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        return prefs(context).edit().putLong(key, value).commit();
    }

    /** Stores each entry by the type of its value (String, Boolean, Integer, Long, Float). */
    public static boolean putAll(Context context, Map<String, ?> values) {
        // One editor gathers all entries, so they are committed together with one result.
        SharedPreferences.Editor editor = prefs(context).edit();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else {
                // Any other type is stored as its toString text, so a Double 2.5 reads back only
                // through getString as "2.5". A null value goes to putString(key, null), which
                // removes the key.
                editor.putString(e.getKey(), v == null ? null : v.toString());
            }
        }
        return editor.commit();
    }

    public static boolean save(Context context, Map<String, ?> values) {
        return putAll(context, values);
    }

    public static boolean saveUserInfo(Context context, Map<String, ?> values) {
        return putAll(context, values);
    }

    public static boolean saveUid(Context context, String uid) {
        // Writes under PreferenceKey.UID's key, the key HomeFragment passes to PreferenceUtils
        // when it reads the user id.
        return putString(context, PreferenceKey.UID.getKey(), uid);
    }
}
