/*
 * Turns an API name and a parameter map into an XML request body and sends it through the
 * inherited excute call as a PUT. Each post overload reads the url, api and parameters from
 * JfXmlRequestParams, builds the XML with CreateRequest, and wraps it as one form field. It then
 * fills a PipeParam with the resolved url, the callback, a cache key and a PipeResponseHandler.
 * The two overloads differ only in whether a result class is set on the PipeParam.
 */
package com.vallanor.impay.pipe.licai;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.request.AsyncHttpRequest;
import com.dramevex.pipe.request.JfXmlRequestParams;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeRequest;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.PipeResponseHandler;
import com.dramevex.pipe.utils.Log;
import com.dramevex.pipe.xml.CreateRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class XmlRequest extends AsyncHttpRequest implements
		PipeRequest<JfXmlRequestParams> {

	public XmlRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public void get(JfXmlRequestParams param, PipeResponse resp) {

	}

	@Override
	public void post(JfXmlRequestParams param, PipeResponse resp) {

	}

	/**
	 * Typed overload: clazz goes to PipeParam.setClaz, which sets the class used for the response.
	 */
	public <T> void post(JfXmlRequestParams mParam, Class<T> clazz, XmlPipeResponse resp) {
		String url = mParam.getUrl();
		String api = mParam.getApi();
		ConcurrentHashMap<String, String> params = mParam.getParamMap();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		CreateRequest mCreateRequest = CreateRequest.getInstance(getContext());
		// The whole XML string travels as the single form field "requestXml", not as separate
		// parameters.
		String xmlstr = mCreateRequest.createSendData(api, params);
		Log.d("requestXml", "requestXml=" + xmlstr);
		value.add(new BasicNameValuePair("requestXml", xmlstr));
		PipeParam mHttpParam = new PipeParam();
		if (url.contains("http://") || url.contains("https://")) {
			mHttpParam.setUrl(url);
		} else {
			mHttpParam.setUrl(baseUrl + url);
		}
		// The response object gets the context before it is registered as the callback below.
		resp.setContext(getContext());
		mHttpParam.setList(value);
		// The request goes out as PUT, even though the method is named post.
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
		mHttpParam.setCallBack(resp);
		// The cache key is the raw url, not the resolved one, plus the api and its parameters, so a
		// relative and an absolute url for the same endpoint get different keys.
		mHttpParam.setCacheKey(url + api + params);
		mHttpParam.setClaz(clazz);
		mHttpParam.setContext(getContext());
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	/**
	 * Same steps as the typed overload but with no result class set.
	 */
	public void post(JfXmlRequestParams mParam, XmlPipeResponse resp) {
		String url = mParam.getUrl();
		String api = mParam.getApi();
		ConcurrentHashMap<String, String> params = mParam.getParamMap();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		CreateRequest mCreateRequest = CreateRequest.getInstance(getContext());
		String xmlstr = mCreateRequest.createSendData(api, params);
		Log.d("requestXml", "requestXml=" + xmlstr);
		value.add(new BasicNameValuePair("requestXml", xmlstr));
		PipeParam mHttpParam = new PipeParam();
		if (url.contains("http://") || url.contains("https://")) {
			mHttpParam.setUrl(url);
		} else {
			mHttpParam.setUrl(baseUrl + url);
		}
		resp.setContext(getContext());
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.PUT);
		mHttpParam.setCallBack(resp);
		// The key is built exactly as in the typed overload, so both overloads share a cache key
		// for the same url, api and parameters.
		mHttpParam.setCacheKey(url + api + params);
		mHttpParam.setContext(getContext());
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

}
