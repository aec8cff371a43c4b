/*
 * Parses the bound terminal and card reply with json-simple. It appends one SwiperInfo per
 * resultBean entry to the list this object owns, which getMySwiperList returns.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 我的刷卡器查询(QueryBindTerminalAndCard)解析类.
 * 格式: {"result":{"resultCode","message"},"resultBean":[{"type","terminalId","cardNo","bankId"}]}
 */
public class MySwiperResponse {
	private JSONParser parser = new JSONParser();
	/**
	 * Created once and never reset, so calling parseResponse twice on the same object appends the
	 * entries of both replies.
	 */
	private MySwiperList mySwiperList = new MySwiperList();

	public MySwiperList getMySwiperList() {
		return mySwiperList;
	}

	/**
	 * Null or empty input leaves the list empty; a "result" other than "0000" too.
	 */
	public void parseResponse(String result) throws ParseException {
		if (result == null || result.equals("")) {
			return;
		}
		// Malformed JSON throws ParseException to the caller. A top level that is not an object
		// throws ClassCastException.
		JSONObject obj = (JSONObject) parser.parse(result);
		JSONObject header = (JSONObject) obj.get("result");
		// A missing result header does not stop parsing. Only a header that is present with a code
		// other than "0000" stops it.
		if (header != null && !"0000".equals(header.get("resultCode"))) {
			return;
		}
		JSONArray array = (JSONArray) obj.get("resultBean");
		// No resultBean leaves the list unchanged.
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.size(); i++) {
			JSONObject item = (JSONObject) array.get(i);
			MySwiperList.SwiperInfo info = new MySwiperList.SwiperInfo();
			// Each field is cast to String, so the values must be JSON strings. For example, a
			// numeric type 0 would fail the cast.
			info.setType((String) item.get("type"));
			info.setTerminalId((String) item.get("terminalId"));
			info.setCardNo((String) item.get("cardNo"));
			info.setBankId((String) item.get("bankId"));
			mySwiperList.getSwiperinfo().add(info);
		}
	}
}
