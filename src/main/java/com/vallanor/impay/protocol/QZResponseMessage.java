/*
 * Base parser for JSON replies whose "result" key holds an array; the first element of that array
 * carries "resultCode" and "message". parseResponse reads that header and calls the subclass's
 * parseBody only when the code is "0000". Because resultCode starts as "0000", a reply with no
 * "result" key still reaches parseBody. A later call on the same instance keeps the code from the
 * previous header.
 */
package com.vallanor.impay.protocol;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 返回消息基类.
 */
public abstract class QZResponseMessage implements MessageIF {

	public static HashMap<String, String> RESULT_MESSAGE = new HashMap<String, String>();
	private JSONParser parser;

	private String resultCode;
	private String message;

	public QZResponseMessage() {
		parser = new JSONParser();
		resultCode = "0000";
	}

	private void parseHeader(JSONObject obj) {
		obj.toJSONString();
		JSONArray array = (JSONArray) obj.get("result");
		JSONObject header = (JSONObject) array.get(0);
		resultCode = (String) header.get("resultCode");
		message = (String) header.get("message");
	}

	public void parseResponse(String result) throws ParseException {

		// Null or empty input returns without touching resultCode, message or the subclass state.
		if (result == null || result.equals("")) {
			return;
		}
		JSONObject obj = (JSONObject) parser.parse(result);
		// JSON解析头部和body
		if (obj.containsKey("result")) {
			parseHeader(obj);
		}
		// "0000".equals tolerates a null resultCode, which a header without that key would leave.
		if ("0000".equals(resultCode)) {
			parseBody(obj);
		}
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}

	protected abstract void parseBody(JSONObject body) throws ParseException;
}
