/*
 * Wraps one shared Gson for converting between objects and JSON text, and org.json for reads that
 * fall back to an empty object or -1 instead of throwing. Gson2Class and Gson2String still throw
 * on bad input.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：Json 工具（Gson 转换与 JSONObject 读取）
 */
public class JsonUtil {

    /**
     * Used by Gson2Class and Gson2String. Gson2StringSkip builds a new Gson on each call, because
     * the exclusion strategy has to be set on a builder.
     */
    private static final Gson gson = new Gson();

    public static <T> T Gson2Class(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static String Gson2String(Object object) {
        return gson.toJson(object);
    }

    /**
     * 转换时跳过 baseObjId 字段
     */
    public static String Gson2StringSkip(Object object) {
        return new GsonBuilder().setExclusionStrategies(new BaseObjIdExclusion()).create().toJson(object);
    }

    /**
     * 解析失败时返回空对象
     */
    public static JSONObject loadJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        } catch (NullPointerException e) {
            // A NullPointerException while parsing also yields an empty JSONObject, but no stack
            // trace is printed.
            return new JSONObject();
        }
    }

    /**
     * 没有该键或不是数字时返回 -1
     */
    public static int getInt(JSONObject jsonObject, String key) {
        // Numeric strings such as "7" are converted to a number. A stored -1 cannot be told apart
        // from a missing key.
        return jsonObject.optInt(key, -1);
    }
}
