/*
 * Sends requests described by JsonRequestParams through the inherited excute, so registered
 * plugins run on them too. get attaches the parameter list as name-value pairs. post sends the
 * single param object with a JSON content-type header. Both resolve the URL against baseUrl the
 * same way AsyncHttpRequest does.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;

import java.util.concurrent.ConcurrentHashMap;

public class JsonRequest extends AsyncHttpRequest implements PipeRequest<JsonRequestParams> {

	public JsonRequest(Context context, String baseUrl) {
		super(context,baseUrl);
	}
	
	@Override
	public void get(JsonRequestParams param,PipeResponse resp) {
		String url = param.getSubUrl();
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		// An empty header map is still set on the param; only post adds a header.
		ConcurrentHashMap<String, String> mHeader = new ConcurrentHashMap<String, String>();
		mHttpParam.setList(param.getParamsList());
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		// The key is the sub-URL before baseUrl is added, plus the list's string form, or the
		// sub-URL alone when the list is null.
		mHttpParam.setCacheKey(param.getParamsList() == null ? url : url + param.getParamsList());
		mHttpParam.setmHeader(mHeader);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	@Override
	public void post(JsonRequestParams param,PipeResponse resp) {
		String url = param.getSubUrl();
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		ConcurrentHashMap<String, String> mHeader = new ConcurrentHashMap<String, String>();
		mHeader.put("Content-Type", "application/json;charset=UTF-8");
		// The body comes from getParam rather than a name-value list, and the cache key below uses
		// its string form in the same way.
		mHttpParam.setParams(param.getParam());
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(param.getParam() == null ? url : url + param.getParam());
		mHttpParam.setmHeader(mHeader);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}




}
