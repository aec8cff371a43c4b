/*
 * Returns the uuid kept in a private preferences file. When none is stored, it creates a random
 * UUID with its dashes removed, which gives 32 hex characters.
 */
package com.syvano.android.sdk.facerecognition.facepp.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 联网授权用的设备 uuid：第一次生成后保存，以后都用同一个
 */
public class UuidProvider {

    private static final String PREFS_NAME = "facepp_uuid";
    private static final String KEY_UUID = "uuid";

    public static String getUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the next call reads back the same stored value.
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
