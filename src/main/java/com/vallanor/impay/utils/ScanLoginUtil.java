/*
 * Turns the text of a scanned login code into a map of its query parameters, or returns null when
 * the text is not such a link; callers can rely on a non-null map holding tempCode.
 */
package com.vallanor.impay.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫码登录：解析二维码中的授权链接
 */
public class ScanLoginUtil {

	/**
	 * 把链接的参数（?之后的key=value，以&分隔，值经URL编码）解析为Map；
	 * 不是授权链接（没有参数或没有tempCode）时返回null
	 */
	public static Map<String, String> decodeUrl(String url) {
		if (url == null || url.indexOf('?') < 0) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					// Pairs with no '=' or an empty key are skipped, a repeated key keeps its last
					// value, and one bad escape voids the whole link; e.g.
					// "scan?tempCode=A1&n=a%20b" gives tempCode=A1 and n="a b".
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				} catch (IllegalArgumentException e) {
					return null;
				}
			}
		}
		if (map.get("tempCode") == null) {
			return null;
		}
		return map;
	}
}
