/*
 * Converts XML text to a JSON string, and returns an empty string when the conversion fails.
 */
package com.jf.rennemex.httppipe.xml;

import org.json.JSONException;
import org.json.JSONObject;

public class XmlToJson {
	public static String xml2JSON(String xml) {
		try {
			JSONObject obj = XML.toJSONObject(xml);
			return obj.toString();
		} catch (JSONException e) {
			System.err.println("xml->json失败" + e.getLocalizedMessage());
			return "";
		}
	}
}
