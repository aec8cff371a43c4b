package com.vallanor.impay.pipe.licai;

import android.content.Context;

import com.dramevex.pipe.http.ConnectHelper;
import com.dramevex.pipe.request.AsyncHttpRequest;
import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.request.PipeRequest;
import com.dramevex.pipe.request.PipeResponse;
import com.dramevex.pipe.request.PipeResponseHandler;
import com.dramevex.pipe.utils.CryptoUtils;
import com.dramevex.pipe.utils.SaveFileUtil;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The financial (licai) server: a JSON body {reqHead:{application, phone, transDate, transTime},
 * reqBean:{fields}} to baseUrl + sub url; the reply {respHead, respBean} goes on as a string.
 */
public class LicaRequest extends AsyncHttpRequest implements PipeRequest<JfLicaiRequestParams> {

	public LicaRequest(Context context, String baseUrl) {
		super(context, baseUrl);
	}

	@Override
	public void post(JfLicaiRequestParams param, PipeResponse resp) {
		String url = param.getSubUrl();
		PipeParam mHttpParam = new PipeParam();
		if (!url.contains("http://") && !url.contains("https://")) {
			mHttpParam.setUrl(baseUrl + url);
		} else {
			mHttpParam.setUrl(url);
		}
		ConcurrentHashMap<String, String> mHeader = new ConcurrentHashMap<String, String>();
		mHeader.put("Content-Type", "application/json;charset=UTF-8");
		mHttpParam.setParams(createSendData(param));
		mHttpParam.setMothod(ConnectHelper.REQUESTMETHOD.POST);
		mHttpParam.setCallBack(resp);
		mHttpParam.setCacheKey(url + param.getApi() + param.getParamsList());
		mHttpParam.setmHeader(mHeader);
		mHttpParam.setContext(getContext());
		mHttpParam.setResHandler(new PipeResponseHandler());
		excute(mHttpParam);
	}

	@Override
	public void get(JfLicaiRequestParams param, PipeResponse resp) {
		doGet(param, resp);
	}

	private String createSendData(JfLicaiRequestParams param) {
		JSONObject request = new JSONObject();
		try {
			CryptoUtils cryptoUtils = CryptoUtils.getInstance();
			JSONObject reqHead = new JSONObject();
			reqHead.put("application", param.getApi());
			reqHead.put("phone", new SaveFileUtil(getContext()).getPhone());
			reqHead.put("transDate", cryptoUtils.getTransDate());
			reqHead.put("transTime", cryptoUtils.getTransTime());
			JSONObject reqBean = new JSONObject();
			for (BasicNameValuePair pair : param.getParamsList()) {
				reqBean.put(pair.getName(), pair.getValue());
			}
			request.put("reqHead", reqHead);
			request.put("reqBean", reqBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request.toString();
	}
}
