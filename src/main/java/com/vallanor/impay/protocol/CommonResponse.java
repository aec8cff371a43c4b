package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 通用返回消息：只取 result 中的 resultCode 和 message.
 */
public class CommonResponse extends QZResponseMessage2 {

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
	}
}
