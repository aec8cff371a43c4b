/*
 * Gives each distinct URL a sequential integer id in a static map shared by all callers, and maps
 * between the two. The map stays null until addUrl first runs.
 */
package com.dramevex.pipe.utils;

import java.util.HashMap;
import java.util.Iterator;

public class UrlKeyManager {
	public static UrlKeyManager instance;
	public static HashMap<String,Integer> urlMap;
	
	public synchronized static UrlKeyManager getInstance(){
		if (instance==null) {
			instance = new UrlKeyManager();
		}
		return instance;
	}
	
	/*
	 * 添加URL方法
	 */
	public void addUrl(String url){
		if (urlMap==null) {
			urlMap = new HashMap<>();
		}
		if (!urlMap.containsKey(url)) {
			// The id is the map size before insertion, so the first URL gets 0 and the next 1.
			urlMap.put(url, urlMap.size());
		}
	}
	
	/*
	 * 获取URL编号
	 */
	public final int getURLnum(String url){
		return urlMap.get(url);
	}
	
	/*
	 * 获取URL字符
	 * 
	 * */
	public String getKey(int num){
		// Scans every entry because the map is keyed only by URL, and returns null when no URL has
		// this id.
		Iterator<String> iterator=urlMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (urlMap.get(key)==num) {
				return key;
			}
		}
		return null;
	}

}
