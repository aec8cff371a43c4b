package com.vallanor.impay.data;

/**
 * 微信绑定/解绑的返回: code 为 "0000" 时成功.
 */
public class UserWxStatus {
	private String code;

	public String getCode() {
		return code;
	}
}
