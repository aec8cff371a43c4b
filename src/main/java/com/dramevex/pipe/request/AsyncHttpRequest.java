package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.AsyncHttpClient;
import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.plugin.PipePlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AsyncHttpRequest{

	
	/**
	 * Prepended to relative URLs: a baseUrl ending in "/api/" and a sub-URL "user/list" give
	 * ".../api/user/list". Subclasses read it directly.
	 */
	public String baseUrl = "";
	private Context context;
	private AsyncHttpClient pool;
	/**
	 * Registration order sets the prepare order in excute, and the reverse of it sets the response
	 * order in PipeResponseHandler.
	 */
	private List<PipePlugin> plugins;

	public AsyncHttpRequest(Context context, String baseUrl) {
		this.context = context;
		this.baseUrl = baseUrl;
		pool = AsyncHttpClient.getInstance();
		plugins = new ArrayList<PipePlugin>();
	}
	
	public Context getContext()
	{
		return context;
	}

	/**
	 * A plugin already in the list by equals is not added twice. The cast to PipeRequest succeeds
	 * only in subclasses that implement it, as JsonRequest and XmlRequest do.
	 */
	public PipeRequest addPlugin(PipePlugin plugin)
	{
		if(!plugins.contains(plugin))
		{
			plugins.add(plugin);
		}
		return (PipeRequest) this;
	}


	protected void doGet(String url, List<BasicNameValuePair> value, final PipeResponse callback) {
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		}else{
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
		mHttpParam.setCallBack(callback);
		// The cache key is the url as passed in plus its parameters, not the full url with baseUrl added.
		mHttpParam.setCacheKey(value == null ? url : url + value);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}
	
	protected void doGet(PipeRequestParams param, PipeResponse callback) {
		String url;
		PipeParam mHttpParam = new PipeParam();
		if (param != null) {
			url = param.getSubUrl();
			if (!url.contains("http://") && !url.contains("https://")) {
				mHttpParam.setUrl(baseUrl + url);
			} else {
				mHttpParam.setUrl(url);
			}
			mHttpParam.setList(param.getParamsList());
			// Same key rule as the String overload: the sub-URL before prefixing, plus the list's
			// string form when the list is not null.
			mHttpParam.setCacheKey(param.getParamsList() == null ? url : url + param.getParamsList());
		} else {
			// With no params the request goes to baseUrl alone, with no list and no cache key set.
			mHttpParam.setUrl(baseUrl);
		}
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.GET);
		mHttpParam.setCallBack(callback);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	protected void doPost(String url, List<BasicNameValuePair> value, final PipeResponse callback) {
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		}else{
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(callback);
		mHttpParam.setCacheKey(value == null ? url : url + value);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
		
	}
	
	protected void doPost(PipeRequestParams param, PipeResponse callback) {
		String url = null;
		PipeParam mHttpParam = new PipeParam();
		if (param != null) {
			url = param.getSubUrl();
			if (!url.contains("http://") && !url.contains("https://")) {
				mHttpParam.setUrl(baseUrl + url);
			}else{
				mHttpParam.setUrl(url);
			}
			mHttpParam.setList(param.getParamsList());
			mHttpParam.setCacheKey(param.getParamsList() == null ? url : url + param.getParamsList());
		}
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(callback);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
		
	}
	/**
	 * The first exception from any prepare stops the loop before sendRequestPipe, so the request
	 * is not sent and its callback is never called.
	 */
	protected void excute(PipeParam mHttpParam)
	{
		mHttpParam.setPlugins(plugins);
		try{
			for(PipePlugin plugin : plugins)
			{
				try{
					plugin.prepare(mHttpParam);
				}catch(Exception je)
				{
					throw je;
				}
				
			}
		}catch(Exception e)
		{
			// a failing plugin cancels the request
			return;
		}
		pool.sendRequestPipe(mHttpParam);
	}

}
