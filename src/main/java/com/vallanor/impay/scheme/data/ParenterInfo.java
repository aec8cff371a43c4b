/*
 * Serializable partner reply read from JSON, holding resp_code, resp_msg and a free-form data map.
 */
package com.vallanor.impay.scheme.data;

import java.io.Serializable;
import java.util.Map;

/**
 * 授权主体（第三方）信息，data中有client_name、client_logo（Gson解析的JSON）
 */
public class ParenterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resp_code;
	private String resp_msg;
	/**
	 * Values keep whatever types the JSON parser produced; OauthActivity casts client_name to
	 * String before showing it.
	 */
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
