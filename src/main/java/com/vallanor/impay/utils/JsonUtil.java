/*
 * Flattens the top level of a JSON object text into a HashMap; nested objects and arrays stay as
 * JSONObject and JSONArray values.
 */
package com.vallanor.impay.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具
 */
public class JsonUtil {

	/**
	 * 把页面传来的JSON对象文本转成 key-value 的Map（只取第一层）
	 */
	public static Map<String, Object> getMapForJson(String jsonStr) {
		Map<String, Object> valueMap = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(jsonStr);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				valueMap.put(key, json.get(key));
			}
		} catch (JSONException e) {
			// A parse error is logged, and whatever was collected, usually an empty map, is
			// returned instead of throwing.
			LogUtil.printError("JsonUtil", "getMapForJson: " + e.getMessage());
		}
		return valueMap;
	}
}
