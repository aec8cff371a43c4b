/*
 * Static helpers that store and read single string and boolean values in one private
 * SharedPreferences file, with each call opening that file by the same name.
 */
package com.vallanor.impay.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class RenneMexPreferenceUtils {

    /**
     * Shared by every accessor, so a value written by one save method is visible to the matching
     * getter.
     */
    private static final String TAG_PRENAME = "JFIMPORTENTFILE";
    public static final String TAG_SELECTED = "selectedItems";

    public static void saveConfig(Context context) {
        SharedPreferences pre = context.getSharedPreferences(
                TAG_PRENAME,
                Context.MODE_PRIVATE);
    }

    public static void saveSingleString(Context context, String key,
                                        String value) {
        SharedPreferences pre = context.getSharedPreferences(
                TAG_PRENAME,
                Context.MODE_PRIVATE);
        // commit() writes synchronously and blocks the caller until the value is persisted.
        pre.edit().putString(key, value).commit();
    }

    public static String getSingelString(Context context, String key) {
        SharedPreferences pre = context.getSharedPreferences(
                TAG_PRENAME,
                Context.MODE_PRIVATE);
        // A missing key yields "", so an absent key and a stored empty string read the same.
        return pre.getString(key, "");
    }

    public static void saveSingleBoolean(Context context, String key,
                                        boolean values) {
        SharedPreferences pre = context.getSharedPreferences(
                TAG_PRENAME,
                Context.MODE_PRIVATE);
        pre.edit().putBoolean(key, values).commit();
    }

    public static boolean getSingleBoolean(Context context, String key) {
        SharedPreferences pre = context.getSharedPreferences(
                TAG_PRENAME,
                Context.MODE_PRIVATE);
        // Returns false when the key was never saved.
        return pre.getBoolean(key, false);
    }

}
