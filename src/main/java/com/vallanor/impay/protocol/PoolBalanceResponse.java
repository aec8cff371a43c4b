/*
 * Reads whether a pool is available from the first entry of the "payAmtlmtList" array. A missing
 * array is a parse error. An empty array, or a first entry with no "isAvailable", gives "0". Any
 * other value is copied as is.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class PoolBalanceResponse extends QZResponseMessage2 {

	private String isAvailableState = "";

	public String getIsAvailableState() {
		return isAvailableState;
	}

	public void setIsAvailableState(String isAvailableState) {
		this.isAvailableState = isAvailableState;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {

		JSONArray array = (JSONArray) body.get("payAmtlmtList");
		if (array == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		if (array.isEmpty() || array.size() <= 0) {
			isAvailableState = "0";
		} else {
			JSONObject obj = (JSONObject) array.get(0);
			String isAvailableStr = (String) obj.get("isAvailable");

			if (isAvailableStr != null) {
				isAvailableState = isAvailableStr;
			} else {
				isAvailableState = "0";
			}
		}
	}

}
