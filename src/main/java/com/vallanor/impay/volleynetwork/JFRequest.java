/*
 * Builds string requests and adds them to the shared Volley queue obtained from VolleyUtil. The
 * POST variants first turn their arguments into a form body through RequestString. They then send
 * it either to a fixed endpoint or to a URL the caller gives. The two fixed-endpoint variants also
 * pass the context to the listener through setIReq before queueing. The GET variants pass a URL
 * and a listener straight through. The static request field keeps the latest POST request, and
 * each POST overwrites it.
 */
package com.vallanor.impay.volleynetwork;

import android.content.Context;

import com.android.volley.Request;
import com.rennemex.network.JFStringRequest;
import com.rennemex.network.ResponseListener;

import java.util.List;
import java.util.Map;

/**
 * 负责完成请求信息和服务器请求
 */
public class JFRequest {
	static private JFStringRequest request;

	/**
	 * When RequestString cannot build the header it returns an empty string, and that empty body
	 * is still queued.
	 */
	public static void post(Context context, List<Map<String, Object>> listMap, ResListener resListener) {
		RequestString re = new RequestString();
		String queryString = re.getRequestString(context, listMap);
		request = new JFStringRequest(Request.Method.POST, "https://app.payment.example/unifiedAction.do", queryString, resListener);
		resListener.setIReq(context);
		VolleyUtil.getRequestQueue().add(request);
	}
	
	public static void post(Context context, String application, ResListener resListener) {
		RequestString re = new RequestString();
		String queryString = re.getRequestString(context, application);
		request = new JFStringRequest(Request.Method.POST, "https://app.payment.example/unifiedAction.do", queryString, resListener);
		resListener.setIReq(context);
		VolleyUtil.getRequestQueue().add(request);
	
	}
	
	public static void get(String url, ResponseListener<String> resListener){
		JFStringRequest request = new JFStringRequest(url,  resListener);
		VolleyUtil.getRequestQueue().add(request);
	}
	
	public static void get(String url, ResListener resListener){
		JFStringRequest request = new JFStringRequest(url, resListener);
		VolleyUtil.getRequestQueue().add(request);
	}
	
	/**
	 * Posts to the caller's URL and, unlike the other POST methods, does not call setIReq on the
	 * listener.
	 */
	public static void post(Context context, String url, List<Map<String, Object>> listMap, SchemeResListener schemeResListener){
		RequestString re = new RequestString();
		String queryString = re.getRequestString(context, listMap);
		request = new JFStringRequest(Request.Method.POST, url, queryString, schemeResListener);
		VolleyUtil.getRequestQueue().add(request);
	}
	
	/**
	 * 只创建请求，不加入请求队列
	 */
	public static void get(String url, String urlString, ResponseListener<String> resListener) {
		JFStringRequest request = new JFStringRequest(Request.Method.GET, url, urlString, resListener);
	}
	
	public static void get(String url, SchemeResListener schemeResListener) {
		JFStringRequest request = new JFStringRequest(url, schemeResListener);
		VolleyUtil.getRequestQueue().add(request);
	}
}
