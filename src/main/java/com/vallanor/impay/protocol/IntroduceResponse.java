/*
 * Reads the user instruction reply into NoticeInfo items, each with a code and content, plus an
 * optional version string.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.NoticeInfo;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 解析用户说明返回消息：resultBean 中每项为 instrCode、instrContent，另有可选的 version
 */
public class IntroduceResponse extends QZResponseMessage2 {

	private ArrayList<NoticeInfo> list;

	private String version;

	public ArrayList<NoticeInfo> getList() {
		return list;
	}

	public String getVersion() {
		return version;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		// version takes any JSON type as text, so a number 3 becomes "3". If the key is absent,
		// version is null.
		version = body.get("version") == null ? null : body.get("version").toString();
		JSONArray array = (JSONArray) body.get("resultBean");
		// Without resultBean, list keeps its earlier value (null on a first parse), while version
		// has already been updated.
		if (array == null) {
			return;
		}
		// A new list each time, so a second parse replaces the first.
		list = new ArrayList<NoticeInfo>();
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = (JSONObject) array.get(i);
			NoticeInfo info = new NoticeInfo();
			info.setCode((String) obj.get("instrCode"));
			info.setContent((String) obj.get("instrContent"));
			list.add(info);
		}
	}
}
