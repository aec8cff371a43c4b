/*
 * Base for Volley requests that send a form-encoded UTF-8 body. The constructor rewrites the URL
 * through ServerSetting.apply. getBody returns null, meaning no body, when the data is null or
 * UTF-8 encoding fails.
 */
package com.rennemex.network;

import com.android.volley.Request;
import com.vallanor.impay.https.ServerSetting;

import java.io.UnsupportedEncodingException;

/**
 * 请求基类：requestData为请求体（如"requestXml=..."），为null时不带请求体；地址经过服务器设置（impay.server）
 */
public abstract class DefultRequest<T> extends Request<T> {
	private final String mRequestData;

	public DefultRequest(int method, String url, String requestData, ResponseListener<T> listener) {
		super(method, ServerSetting.apply(url), listener);
		mRequestData = requestData;
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			return mRequestData == null ? null : mRequestData.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
