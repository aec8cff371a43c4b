/*
 * Carries a login reply as a code, a message and a free-form data map; with only getters and no
 * setters, the fields can only be filled by a reflective JSON reader such as Gson.
 */
package com.vallanor.impay.scheme.data;

import java.io.Serializable;
import java.util.Map;

/**
 * 授权登录结果，data中有session_id（Gson解析的JSON）
 */
public class UserLoginInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resp_code;
	private String resp_msg;
	private Map<String, Object> data;

	public String getResp_code() {
		return resp_code;
	}

	public String getResp_msg() {
		return resp_msg;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
