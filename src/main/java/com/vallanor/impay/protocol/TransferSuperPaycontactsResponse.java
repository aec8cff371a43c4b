/*
 * Builds the payee list for quick transfers from the "resultBean" array. Each entry's "pid" goes
 * to itCardId and its "username" to itName. A missing array is a parse error, and every successful
 * parse replaces contactList with a new list.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.TransferSuperPaycontactsInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 快捷转账收款人记录查询解析类.
 */
public class TransferSuperPaycontactsResponse extends QZResponseMessage2 {
	private TransferSuperPaycontactsInfo info;
	private ArrayList<TransferSuperPaycontactsInfo> contactList = null;

	public ArrayList<TransferSuperPaycontactsInfo> getContactList() {
		return contactList;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {

		JSONArray array = (JSONArray) body.get("resultBean");
		if (array == null) {
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}

		contactList = new ArrayList<TransferSuperPaycontactsInfo>();

		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);
			// info is overwritten on each iteration, so after parsing it refers to the last entry
			// added.
			info = new TransferSuperPaycontactsInfo();
			info.setItCardId((String) obj.get("pid"));
			info.setItName((String) obj.get("username"));

			contactList.add(info);
		}
	}
}
