/*
 * Sends API calls whose parameters are wrapped in an XML document that CreateRequest builds from
 * the api name and the parameter map. The XML goes out as one form field named requestXml, and all
 * three methods set POST. The URL is resolved against baseUrl, and the param passes through the
 * inherited excute, so registered plugins prepare it and handle its response. The overload taking
 * a Class also stores that class on the PipeParam.
 */
package com.dramevex.pipe.request;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.utils.Log;
import com.dramevex.pipe.xml.CreateRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public class XmlRequest extends AsyncHttpRequest implements PipeRequest<JfXmlRequestParams>{

	public XmlRequest(Context context, String baseUrl) {
		super(context,baseUrl);
	}

	@Override
	public void post(JfXmlRequestParams param,PipeResponse resp) {
		String url = param.getUrl();
		String api = param.getApi();
		ConcurrentHashMap<String, String> param_ = param.getParamMap();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		// The XML is built from api and the map, and the debug log that follows prints it in full.
		String requestXml = CreateRequest.getInstance(getContext()).createSendData(api, param_);
		Log.d("requestXml", "requestXml=" + requestXml);
		value.add(new BasicNameValuePair("requestXml", requestXml));
		PipeParam mHttpParam = new PipeParam();
		mHttpParam.setContext(getContext());
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		// The key joins the URL before prefixing, the api name and the map's string form, so the
		// same api with different parameters gets a different key.
		mHttpParam.setCacheKey(url + api + param_);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
		
	}
	
	public<T> void post(JfXmlRequestParams param, Class<T> claz, PipeResponse resp)
	{
		String url = param.getUrl();
		String api = param.getApi();
		ConcurrentHashMap<String, String> param_ = param.getParamMap();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String requestXml = CreateRequest.getInstance(getContext()).createSendData(api, param_);
		Log.d("requestXml", "requestXml=" + requestXml);
		value.add(new BasicNameValuePair("requestXml", requestXml));
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(url + api + param_);
		// Class and context are both set here; get sets neither, and the first post sets only the
		// context.
		mHttpParam.setClaz(claz);
		mHttpParam.setContext(getContext());
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	@Override
	public void get(JfXmlRequestParams param,PipeResponse resp) {
		String url = param.getUrl();
		String api = param.getApi();
		ConcurrentHashMap<String, String> param_ = param.getParamMap();
		List<BasicNameValuePair> value = new ArrayList<BasicNameValuePair>();
		String requestXml = CreateRequest.getInstance(getContext()).createSendData(api, param_);
		value.add(new BasicNameValuePair("requestXml", requestXml));
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		mHttpParam.setList(value);
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		// Same key shape as both post methods, so a get and a post with the same url, api and map
		// share one cache key.
		mHttpParam.setCacheKey(url + api + param_);
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);	
	}

}
