package com.dramevex.pipe.utils;

import com.google.gson.Gson;

public class JsonAdapter {

	/**
	 * One bean of the given class from JSON text (Gson).
	 */
	public static <T> T getBaseBean(String json, Class<T> claz) {
		return new Gson().fromJson(json, claz);
	}
}
