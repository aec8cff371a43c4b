package com.dramevex.pipe.request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The api name (e.g. "UserBindCardInfo.Req") and the fields of one JFPay XML request; each put
 * becomes one child element of the request XML.
 */
public class JfXmlRequestParams extends PipeRequestParams {

	private String api;
	private ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<String, String>();

	public void setApi(String api) {
		this.api = api;
	}

	public String getApi() {
		return api;
	}

	public String getUrl() {
		return getSubUrl();
	}

	@Override
	public void put(String key, String value) {
		paramMap.put(key, value);
	}

	public ConcurrentHashMap<String, String> getParamMap() {
		return paramMap;
	}
}
