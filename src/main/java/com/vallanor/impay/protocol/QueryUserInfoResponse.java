/*
 * Fills a UserInfo from the "resultBean" object of a parsed response body, and throws
 * ParseException when that object is absent. The UserInfo is created on first parse and reused
 * afterwards, so each later parse overwrites its fields.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.UserInfo;
import com.vallanor.impay.utils.LogUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 查询会员信息接口
 */
public class QueryUserInfoResponse extends QZResponseMessage2 {
	private UserInfo userInfo;
	private JSONParser parser;

	public QueryUserInfoResponse() {
		parser = new JSONParser();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONObject userObj = (JSONObject) body.get("resultBean");
		if (userObj == null) {
			LogUtil.printError("null");
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}

		// Reuse means a key missing from a later response sets that field to null.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// Each value is cast to String, so a non-string value throws ClassCastException, and an
		// absent key yields null.
		userInfo.setAuthFlag((String) userObj.get("authenFlag"));
		userInfo.setCertPid((String) userObj.get("certPid"));
		userInfo.setCustomerId((String) userObj.get("customerId"));
		// certType is filled from its own "certType" key.
		userInfo.setCertType((String) userObj.get("certType"));
		userInfo.setRealName((String) userObj.get("realName"));
		userInfo.setEmail((String) userObj.get("email"));
		userInfo.setRemark((String) userObj.get("remark"));
	}

}
