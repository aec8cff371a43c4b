/*
 * Contract for reply messages: parse a result string, then read its result code and message.
 */
package com.vallanor.impay.protocol;

import org.json.simple.parser.ParseException;

/**
 * 返回消息接口.
 */
public interface MessageIF {

	public void parseResponse(String result) throws ParseException;

	public String getResultCode();

	public String getMessage();
}
