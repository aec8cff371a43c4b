/*
 * Base parser for JSON replies whose "result" key holds a single object with "resultCode" and
 * "message". parseResponse parses the string, reads that header when present, and calls the
 * subclass's parseBody only for code "0000". resultCode starts as "0000", so a reply without
 * "result" still reaches parseBody. The code persists between calls on the same instance.
 */
package com.vallanor.impay.protocol;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 返回消息基类.
 */
public abstract class QZResponseMessage2 implements MessageIF {
	public static HashMap<String, String> RESULT_MESSAGE = new HashMap<String, String>();
	private JSONParser parser;

	private String resultCode;
	private String message;

	public QZResponseMessage2() {
		parser = new JSONParser();
		resultCode = "0000";
	}

	private void parseHeader(JSONObject obj) {
		obj.toJSONString();
		JSONObject header = (JSONObject) obj.get("result");
		resultCode = (String) header.get("resultCode");
		message = (String) header.get("message");
	}

	public void parseResponse(String result) throws ParseException {

		// Null or empty input is ignored, and all earlier parsed state is kept.
		if (result == null || result.equals("")) {
			return;
		}
		JSONObject obj = (JSONObject) parser.parse(result);
		// JSON解析头部和body
		if (obj.containsKey("result")) {
			parseHeader(obj);
		}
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
