/*
 * Reads and writes app settings in Android SharedPreferences files through static methods that all
 * share one Context. The constructor stores that Context in a static field, so an instance must be
 * created before any static call, or the first getSharedPreferences call fails with a
 * NullPointerException. Lamp channel strings go to the "MeshLamp" file, the mesh account to
 * "mesh", and the user account, country code and name, and system language to "user". Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package com.tuya.smart.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    /**
     * Static, so each constructor call replaces the Context that every method uses.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public PrefsStore(Context context) {
        PrefsStore.context = context;
    }

    //保存灯参数数值
    public static void putLampString(String flag, String values) {
        // Each lamp setter below passes its own fixed key to this method, and each getter reads
        // the same key back with an empty-string default.
        SharedPreferences settings = context.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(flag, values);
        editor.apply();
    }

    //五路调色
    public static void setColorLumpFive(String values) {
        putLampString("color_lump_five", values);
    }

    //四路调白
    public static void setColorLumpFourW(String values) {
        putLampString("color_lump_four_w", values);
    }

    //四路调色
    public static void setColorLumpFourC(String values) {
        putLampString("color_lump_four_c", values);
    }

    public static void setColorLumpThree(String values) {
        putLampString("color_lump_three", values);
    }

    public static void setColorLumpTwo(String values) {
        putLampString("color_lump_two", values);
    }


    //单路调白
    public static void setColorLumpOneW(String values) {
        putLampString("color_lump_one_w", values);
    }

    //单路调色
    public static void setColorLumpOneC(String values) {
        putLampString("color_lump_one_c", values);
    }

    /**
     * 读取灯参数数值
     */
    public static String getLampString(String flag, String defaultValues) {
        // Returns defaultValues when the key was never written to the "MeshLamp" file.
        SharedPreferences settings = context.getSharedPreferences("MeshLamp", Context.MODE_PRIVATE);
        return settings.getString(flag, defaultValues);
    }

    public static String getColorLumpFive() {
        return getLampString("color_lump_five", "");
    }

    public static String getColorLumpFourW() {
        return getLampString("color_lump_four_w", "");
    }

    public static String getColorLumpFourC() {
        return getLampString("color_lump_four_c", "");
    }

    public static String getColorLumpThree() {
        return getLampString("color_lump_three", "");
    }

    public static String getColorLumpTwo() {
        return getLampString("color_lump_two", "");
    }

    public static String getColorLumpOneW() {
        return getLampString("color_lump_one_w", "");
    }

    public static String getColorLumpOneC() {
        return getLampString("color_lump_one_c", "");
    }


    /**
     * fileName picks the preferences file, so each file keeps its own set of keys.
     */
    public static void putPrefBoolean(String fileName, String key, boolean chose) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, chose);
        editor.apply();
    }

    public static Boolean getPrefBoolean(String fileName, String key) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A key never written reads as true, not false.
        return settings.getBoolean(key, true);
    }

    /***************************************************************************************************************
     |                                      以下为自定制部分                                                            |
     **************************************************************************************************************/
    public static void setMeshAccount(String account) {
        // Same key name as the user account, but in the separate "mesh" file, so the two never
        // overwrite each other.
        SharedPreferences settings = context.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("account", account);
        editor.apply();
    }

    public static String getMeshAccount() {
        SharedPreferences settings = context.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        // Falls back to a fixed built-in account name until one is stored.
        return settings.getString("account", "Lumora");
    }

    public static void setUserAccount(String account) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("account", account);
        editor.apply();
    }

    public static String getUserAccount() {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Empty string until setUserAccount stores a value.
        return settings.getString("account", "");
    }

    public static void setCountryCode(String countryCode) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("countryCode", countryCode);
        editor.apply();
    }

    public static void setCountryName(String countryName) {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Same "user" file as the country code, under its own key.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("countryName", countryName);
        editor.apply();
    }

    public static String getCountryCode() {
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Empty string until setCountryCode stores a value.
        return settings.getString("countryCode", "");
    }

    public static void setPassword(String password) {
        // Nothing reads the login password back, so it is not kept on the device: a stored copy is
        // removed.
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("password");
        editor.apply();
    }

    /**
     * 保存系统语言
     */
    public static void setSysLanguage(String sysLanguage) {
        // Stored in the "user" file next to the account and country values.
        SharedPreferences settings = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sys_language", sysLanguage);
        editor.apply();
    }

}
