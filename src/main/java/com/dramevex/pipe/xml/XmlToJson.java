/*
 * Converts XML text to a JSON string through XML.toJSONObject; on JSONException the message goes
 * to standard error and an empty string is returned.
 */
package com.dramevex.pipe.xml;

import org.json.JSONException;
import org.json.JSONObject;

public class XmlToJson {

	public static String xml2JSON(String xml) {
		String result = "";
		try {
			JSONObject xmlJSONObj = XML.toJSONObject(xml);
			result = xmlJSONObj.toString();
		} catch (JSONException e) {
			System.err.println("xml->json失败" + e.getLocalizedMessage());
		}
		return result;
	}

}
