/*
 * Builds a request signature from ordered key/value pairs and a secret key; e.g. a=1 and b=null
 * with key K hash "a=1&b=&key=K", and an empty list hashes "&key=K".
 */
package com.vallanor.impay.utils;

import com.vallanor.impay.data.MessageInfo;

import java.util.ArrayList;

/**
 * 签名：按列表顺序拼成 key=value&key=value，末尾接 &key=签名密钥，取 MD5（小写十六进制）。
 */
public class SignTool {

	public String getSign(ArrayList<MessageInfo> list, String signKey) {
		StringBuilder sb = new StringBuilder();
		for (MessageInfo info : list) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(info.getKey()).append('=').append(info.getValue() == null ? "" : info.getValue());
		}
		sb.append("&key=").append(signKey);
		return CryptoUtils.MD5(sb.toString());
	}
}
