/*
 * A read-only response holder: a status code string plus a nested static ResultEntity with
 * username, password and dialog id. result can be null, so code is checked before reading it.
 */
package com.vallanor.impay.data;

/**
 * 环信账号查询(white_info.json)的返回: code 为 "200" 时 result 带 IM 账号、密码和客服会话 id.
 */
public class IMInfo {
	private String code;
	private ResultEntity result;

	public String getCode() {
		return code;
	}

	public ResultEntity getResult() {
		return result;
	}

	public static class ResultEntity {
		private String im_username;
		private String im_password;
		private String dialog_id;

		public String getIm_username() {
			return im_username;
		}

		public String getIm_password() {
			return im_password;
		}

		public String getDialog_id() {
			return dialog_id;
		}
	}
}
