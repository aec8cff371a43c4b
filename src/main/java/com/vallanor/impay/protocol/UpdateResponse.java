/*
 * Reads a client update check into UpdateInfo, turning the update status into an int.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.UpdateInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 客户端升级查询(ClientUpdate2)解析类.
 * 格式: {"result":{"resultCode","message"},"resultBean":{"appuser","version","update_status","download_link","message"}}
 */
public class UpdateResponse extends QZResponseMessage2 {
	private UpdateInfo updateInfo;

	public UpdateInfo getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * No "resultBean" means no update; a non-numeric update_status is a parse error.
	 */
	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONObject obj = (JSONObject) body.get("resultBean");
		if (obj == null) {
			// updateInfo stays null, or keeps the value from an earlier parse.
			return;
		}
		updateInfo = new UpdateInfo();
		updateInfo.setAppuser((String) obj.get("appuser"));
		updateInfo.setVersion((String) obj.get("version"));
		try {
			// String.valueOf accepts either a JSON number or a string, so 2 and "2" both give 2. A
			// missing value becomes "null", which fails to parse and ends as a ParseException.
			updateInfo.setUpdate_status(Integer.parseInt(String.valueOf(obj.get("update_status"))));
		} catch (NumberFormatException e) {
			// At this point updateInfo already holds appuser and version, but download_link and
			// message are not set.
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		updateInfo.setDownload_link((String) obj.get("download_link"));
		updateInfo.setMessage((String) obj.get("message"));
	}
}
