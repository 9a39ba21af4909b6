package com.quarivio.client.shaishufang.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferenceUtils {
    /**
     * Most keys live in this file, but login type, the new-book flag, history and home ads each
     * use their own file, and clearSettings does not touch those.
     */
    private static final String PREFERENCE_NAME_SETTINGS = "SETTING_Infos";
    /**
     * 清空app存的配置信息
     */
    public static void clearSettings() {
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        // apply() makes the change visible in memory at once and writes it to disk in the
        // background.
        editor.apply();
    }

    /**
     * 保存字符类型的Preference value
     *
     * @param key   key
     * @param value value
     */
    public static void saveString(@NonNull PreferenceKey key, @NonNull String value) {
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE).edit();
        editor.putString(key.getKey(), value);
        editor.apply();
    }
    /**
     * 保存布尔类型的Preference value
     *
     * @param key   key
     * @param value value
     */
    public static void saveBoolean(@NonNull PreferenceKey key, boolean value) {
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key.getKey(), value);
        editor.apply();
    }

    public static void saveLong(@NonNull PreferenceKey key, long value) {
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key.getKey(), value);
        editor.apply();
    }

    /**
     * If the key was once stored with a different type, SharedPreferences throws
     * ClassCastException instead of returning the default.
     */
    public static boolean getBoolean2(@NonNull PreferenceKey key, boolean  defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key.getKey(), defaultValue);
    }

    /**
     * 获取字符类型的 Preference value
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return value
     */
    public static String getString2(@NonNull PreferenceKey key, @NonNull String defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getString(key.getKey(), defaultValue);
    }

    public static long getLong2(@NonNull PreferenceKey key, long  defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences(PREFERENCE_NAME_SETTINGS,
                Context.MODE_PRIVATE);
        return prefs.getLong(key.getKey(), defaultValue);
    }

    public static String getString(@NonNull PreferenceKey key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    public static boolean getBoolean(@NonNull PreferenceKey key, boolean defaultValue) {
        return getBoolean2(key, defaultValue);
    }

    public static void putString(@NonNull PreferenceKey key, String value) {
        saveString(key, value);
    }

    public static void put(@NonNull PreferenceKey key, String value) {
        saveString(key, value);
    }

    public static void put(@NonNull PreferenceKey key, boolean value) {
        saveBoolean(key, value);
    }

    // 记录用户登录方式

    public static void saveLoginString(@NonNull PreferenceKey key, @NonNull String value) {
        // This is a separate "logintype" file; a value saved here cannot be read through
        // getString2.
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences("logintype",
                Context.MODE_PRIVATE).edit();
        editor.putString(key.getKey(), value);
        editor.apply();
    }

    public static String getLoginString(@NonNull PreferenceKey key, @NonNull String defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences("logintype",
                Context.MODE_PRIVATE);
        return prefs.getString(key.getKey(), defaultValue);
    }

    public static void saveNewBookFindFlag(@NonNull PreferenceKey key, @NonNull Boolean value) {
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences("newbookfind",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key.getKey(), value);
        editor.apply();
    }

    /**
     * The result is boxed, and unboxing it in a boolean context throws if the default passed in
     * was null.
     */
    public static Boolean getNewBookFindFlag(@NonNull PreferenceKey key, @NonNull Boolean defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences("newbookfind",
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key.getKey(), defaultValue);
    }

    /**
     * 保存和读取历史搜索记录
     */

    public static  void saveHistory(@NonNull PreferenceKey key, @NonNull String value) {
        // Each history key holds one string, so the caller encodes the whole list into it, and
        // every save overwrites the previous value.
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences("historylist",
                Context.MODE_PRIVATE).edit();
        editor.putString(key.getKey(), value);
        editor.apply();
    }

    public static  String getHistory(@NonNull PreferenceKey key, @NonNull String defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences("historylist",
                Context.MODE_PRIVATE);
        return prefs.getString(key.getKey(),defaultValue);
    }

    //保存首页广告图信息
    public static  void saveHomeAd(@NonNull PreferenceKey key, @NonNull String value) {
        // Home ad data goes to its own "homeads" file and survives clearSettings.
        SharedPreferences.Editor editor = SSFApplication.getInstance().getSharedPreferences("homeads",
                Context.MODE_PRIVATE).edit();
        editor.putString(key.getKey(), value);
        editor.apply();
    }
    public static  String getHomeAd(@NonNull PreferenceKey key, @NonNull String defaultValue) {
        SharedPreferences prefs = SSFApplication.getInstance().getSharedPreferences("homeads",
                Context.MODE_PRIVATE);
        return prefs.getString(key.getKey(),defaultValue);
    }
}
