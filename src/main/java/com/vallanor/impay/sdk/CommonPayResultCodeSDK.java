package com.vallanor.impay.sdk;

/**
 * 网络层面的结果码（不是服务器返回的 respCode）
 */
public class CommonPayResultCodeSDK {

	/** 服务器无应答或应答不完整 */
	public static final String RESULTCODE_NET_NO_RESPONSE = "9001";

	/** 网络连接失败 */
	public static final String RESULTCODE_NET_ERROR = "9002";
}
