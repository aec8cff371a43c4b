/*
 * String request on top of DefultRequest. Volley calls parseNetworkResponse to decode the body and
 * then deliverResponse, which passes the text to the listener kept here.
 */
package com.rennemex.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 字符串请求：应答按应答头中的字符集解码后交给监听
 */
public class JFStringRequest extends DefultRequest<String> {
	private final ResponseListener<String> mListener;

	public JFStringRequest(int method, String url, String requestData, ResponseListener<String> listener) {
		super(method, url, requestData, listener);
		mListener = listener;
	}

	public JFStringRequest(String url, ResponseListener<String> listener) {
		this(Method.GET, url, null, listener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// parseCharset uses Volley's default when Content-Type names no charset; an unknown
			// charset throws, and the catch decodes with the platform default.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache entry is built from the response headers.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
