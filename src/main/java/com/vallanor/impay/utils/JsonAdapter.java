/*
 * Thin wrappers over one shared Gson instance that is reused across calls; getListBean returns
 * Object, so callers cast to the type they passed in.
 */
package com.vallanor.impay.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON与对象的转换(Gson).
 */
public class JsonAdapter {

	private static Gson gson = new Gson();

	public static <T> T getBaseBean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/**
	 * type 如 new TypeToken&lt;List&lt;IconList&gt;&gt;(){}.getType()
	 */
	public static Object getListBean(String json, Type type) {
		return gson.fromJson(json, type);
	}
}
