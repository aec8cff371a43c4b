/*
 * Carrier for one request and its outcome. The request classes fill in URL, method, form pairs or
 * raw body, headers, callback and response handler; excute attaches the plugin list; plugins read
 * and change it in prepare and preform. PipeResponseHandler then stores the status code and body
 * text and reads them back when calling the callback. Each send builds a new instance.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("hiding")
public class PipeParam<T,C extends T> {

  	/**
  	 * Expected response class; only XmlRequest's three-argument post sets it.
  	 */
  	private Class<T> claz;
	private Context context;
	private String url;
	/**
	 * Form pairs for the request; JsonRequest.post leaves this null and sets params instead.
	 */
	private List<BasicNameValuePair> list;
	private ConnectHelper.REQUESTMETHOD mothod;
	private PipeResponse callBack;
	/**
	 * Raw body string, set by JsonRequest.post.
	 */
	private String params;
	private PipeResponseHandler resHandler;
	private HttpResponse response;
	private List<PipePlugin> plugins;
	private ConcurrentHashMap<String, String> mHeader;
	/**
	 * The path as the caller gave it, before baseUrl is joined, e.g. "item/list" rather than
	 * baseUrl + "item/list".
	 */
	private String cacheKey;
	/**
	 * Stays 0 until a status is stored; sendResponseMessageNew treats 0 as a connection failure.
	 */
	private int code = 0;
	/**
	 * Text passed to the callback; on failures the handler stores a fixed message here instead of
	 * a body.
	 */
	private String responseStr;
	
	public PipeParam()
	{}
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Class<T> getClaz() {
		return claz;
	}

	public void setClaz(Class<T> cl) {
		claz = cl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<BasicNameValuePair> getList() {
		return list;
	}

	public void setList(List<BasicNameValuePair> list) {
		this.list = list;
	}

	public ConnectHelper.REQUESTMETHOD getMothod() {
		return mothod;
	}

	public void setMothod(ConnectHelper.REQUESTMETHOD mothod) {
		this.mothod = mothod;
	}

	public PipeResponse getCallBack() {
		return callBack;
	}

	public void setCallBack(PipeResponse callBack) {
		this.callBack = callBack;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public PipeResponseHandler getResHandler() {
		return resHandler;
	}

	public void setResHandler(PipeResponseHandler resHandler) {
		this.resHandler = resHandler;
	}

	public HttpResponse getResponse() {
		return response;
	}

	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	public List<PipePlugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(List<PipePlugin> plugins) {
		this.plugins = plugins;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cachekey) {
		this.cacheKey = cachekey;
	}

	public String getResponseStr() {
		return responseStr;
	}

	public void setResponseStr(String responseStr) {
		this.responseStr = responseStr;
	}

	public ConcurrentHashMap<String, String> getmHeader() {
		return mHeader;
	}

	public void setmHeader(ConcurrentHashMap<String, String> mHeader) {
		this.mHeader = mHeader;
	}
	
	

}
