package com.dramevex.pipe.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * The sub url (added to the request's baseUrl; "" sends to baseUrl itself) and the form pairs of
 * one request, in the order they were put.
 */
public class PipeRequestParams {

	private String subUrl = "";
	private List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();

	public void setUrl(String url) {
		subUrl = url;
	}

	public String getSubUrl() {
		return subUrl;
	}

	public void put(String key, String value) {
		paramsList.add(new BasicNameValuePair(key, value));
	}

	public List<BasicNameValuePair> getParamsList() {
		return paramsList;
	}
}
