package com.vallanor.impay.data;

/**
 * 申请换机(change_device_query)的返回: code 为 "0000" 时可申请, 否则 msg 为原因.
 */
public class ApplySwiperBean {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
