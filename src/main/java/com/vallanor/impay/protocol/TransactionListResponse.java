/*
 * Parses a transaction list reply, keeping each entry of "resultBean2" as a raw JSONObject. The
 * "summary" object is read first, and its "isLast" string is stored unchanged.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 交易清单查询
 */
public class TransactionListResponse extends QZResponseMessage2 {
	private String isLast;
	private int transactionCount = 0;
	private ArrayList<JSONObject> transactionInfoList = null;

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public TransactionListResponse() {
	}

	public ArrayList<JSONObject> getTransactionInfoList() {
		return transactionInfoList;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {

		JSONArray array = (JSONArray) body.get("resultBean2");
		// "summary" is read before the array check, so a reply without it fails here even when
		// "resultBean2" is present.
		JSONObject o = (JSONObject) body.get("summary");
		String islast = (String) o.get("isLast");
		setIsLast(islast);
		if (array == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}

		// The count and list are reset on each parse, and the count always ends equal to the
		// list's size.
		transactionCount = 0;
		transactionInfoList = new ArrayList<JSONObject>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);
			transactionInfoList.add(obj);
			transactionCount++;
		}
	}
}
