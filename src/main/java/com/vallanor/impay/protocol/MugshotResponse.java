/*
 * Pulls "picData" from the "summary" object of a JSON reply and returns it as a string. It returns
 * "" for null or empty input and when parsing or casting fails.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MugshotResponse {
	private JSONParser jsonParser = new JSONParser();

	private String data;

	public String parseData(String result) {
		String returnBean = "";
		if (result == null || result.equals("")) {
			return returnBean;
		}
		try {
			JSONObject jsonObj = (JSONObject) jsonParser.parse(result);

			JSONObject obj1 = (JSONObject) jsonObj.get("summary");

			data = (String) obj1.get("picData");
			// If "summary" has no "picData", this returns null rather than "".
			returnBean = data;

			return returnBean;
		} catch (Exception e) {
			e.printStackTrace();
			return returnBean;
		}
	}
}
