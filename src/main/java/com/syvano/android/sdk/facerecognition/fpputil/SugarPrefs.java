/*
 * Static access to one private SharedPreferences file named sugar, opened lazily through the
 * global context on first use.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：Sharepreferences管理器
 */
public class SugarPrefs {
    private SugarPrefs() {
    }
    //默认的Pref文件位置文件名
    private static String prefsName = "sugar";

    private static SharedPreferences prefs;

    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (SugarPrefs.class) {
                if (prefs == null) {
                    prefs = UIUtils.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static boolean putString(String key, String value){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 获取String类型值，默认为空串
     */
    public static String getString2(String key) {
        // A missing key yields an empty string, which ZuidProvider treats as no stored value.
        return getPrefs().getString(key, "");
    }


}
