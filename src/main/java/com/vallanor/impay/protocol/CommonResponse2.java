/*
 * A reply type with no body of its own; the result code and message come from QZResponseMessage.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 通用返回消息（result 为数组）：只取 resultCode 和 message.
 */
public class CommonResponse2 extends QZResponseMessage {

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
	}
}
