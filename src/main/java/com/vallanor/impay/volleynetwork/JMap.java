/*
 * Collects request parameters as an ordered list of single-entry maps, one map per putValues call.
 */
package com.vallanor.impay.volleynetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数表：每次putValues加入只有一项的Map，按加入顺序生成请求XML的子节点（RequestString）
 */
public class JMap {

	/**
	 * Public and mutable. Because each entry is its own map, a key can repeat, and the order of
	 * entries follows the order of the calls.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public void putValues(String key, String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		list.add(map);
	}
}
