/*
 * Parses notice list replies and keeps a per-phone-number store of notices in SharedPreferences.
 * parseBody turns the "resultBean" array into NoticeInfo objects. savaPublicNotice merges new
 * notices ahead of previously stored ones, records the greatest notice code, and saves the merged
 * list as JSON. That JSON has a "0000" result header, so the same parser accepts it on the next
 * call.
 */
package com.vallanor.impay.protocol;

import android.content.SharedPreferences;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 解析公告列表返回消息
 */
public class NoticeResponse extends QZResponseMessage2 {

	private ArrayList<NoticeInfo> list;

	private JSONParser parser;

	public NoticeResponse() {
		parser = new JSONParser();
	}

	public ArrayList<NoticeInfo> getList() {
		return list;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		// A missing "resultBean" is treated as a parse failure, so list keeps its previous value.
		JSONArray array = (JSONArray) body.get("resultBean");
		if (array == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		list = new ArrayList<NoticeInfo>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);

			NoticeInfo Notice = new NoticeInfo();

			// Notices default to tag 1 unless "noticeTag" is present; its string is parsed as an
			// int, e.g. "0" gives 0.
			Notice.setTag(1);

			Notice.setContent((String) obj.get("noticeContent"));
			Notice.setCode((String) obj.get("noticeCode"));
			Notice.setTitle((String) obj.get("noticeTitle"));
			Notice.setReleaseTime((String) obj.get("releaseTime"));

			if (obj.get("noticeTag") != null) {
				Notice.setTag(Integer.parseInt((String) obj.get("noticeTag")));
			}
			list.add(Notice);
		}
	}

	/**
	 * 保存系统公告
	 */
	public void savaPublicNotice(SharedPreferences mSettings,
			String phoneNumber, String response) {

		// The stored notices and the stored maximum code both use keys suffixed with phoneNumber,
		// so each number keeps its own history.
		String old_notice = mSettings.getString("notice" + phoneNumber, "");
		// A separate instance is used, so this object's own list is not changed by saving.
		NoticeResponse noticeResponse = new NoticeResponse();

		try {
			if (response == null || response.equals("")) {
				return;
			}
			noticeResponse.parseResponse(response);
			// The new list must be taken out before the second parseResponse below, because that
			// call replaces list on the same instance.
			ArrayList<NoticeInfo> newNoticeList = noticeResponse.getList();

			if (!StringUtils.isBlank(old_notice)) {
				noticeResponse.parseResponse(old_notice);

				if (noticeResponse.getList() != null) {
					for (int i = 0; i < noticeResponse.getList().size(); i++) {
						// Previously stored notices are re-tagged 0, so only notices from the
						// current response keep their parsed or default tag.
						noticeResponse.getList().get(i).setTag(0);
					}
					if (newNoticeList != null) {
						// Old notices are appended after the new ones without removing duplicate
						// codes, so the stored list grows with every saved response.
						newNoticeList.addAll(noticeResponse.getList());
					}
				} else {
					newNoticeList = noticeResponse.getList();
				}
			}
			String maxNoticeCode = "";

			if (newNoticeList != null) {
				org.json.JSONObject jsonObject = new org.json.JSONObject();
				org.json.JSONArray array = new org.json.JSONArray();

				for (int i = 0; i < newNoticeList.size(); i++) {
					NoticeInfo info = newNoticeList.get(i);

					org.json.JSONObject noticeObject = new org.json.JSONObject();

					noticeObject.put("noticeContent", info.getContent());
					noticeObject.put("noticeCode", info.getCode());
					noticeObject.put("noticeTitle", info.getTitle());
					noticeObject.put("releaseTime", info.getReleaseTime());
					noticeObject.put("noticeTag",
							java.lang.Integer.toString(info.getTag()));
					noticeObject.put("noticeTitle", info.getTitle());
					noticeObject.put("releaseTime", info.getReleaseTime());

					array.put(noticeObject);

					LogUtil.printError(maxNoticeCode);
					// Codes are compared as strings, not numbers, so "9" ranks above "10". The
					// first entry seeds the maximum, and an empty list stores "".
					if (i == 0) {
						maxNoticeCode = info.getCode();
					} else {
						if (info.getCode().compareTo(maxNoticeCode) > 0) {
							maxNoticeCode = info.getCode();
						}
					}
				}
				mSettings.edit()
						.putString("notice_code" + phoneNumber, maxNoticeCode)
						.commit();
				// The result header is written as "0000" so that parsing this stored string later
				// passes the base class check and reaches parseBody.
				jsonObject.put("resultBean", array);

				org.json.JSONObject resultObject = new org.json.JSONObject();

				resultObject.put("resultCode", "0000");
				resultObject.put("message", "success");

				jsonObject.put("result", resultObject);

				mSettings.edit()
						.putString("notice" + phoneNumber, jsonObject.toString())
						.commit();
				LogUtil.printInfo(jsonObject.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
