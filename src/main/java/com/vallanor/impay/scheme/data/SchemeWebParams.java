/*
 * Holds the single web address a scheme jump should open, through a plain getter and setter.
 */
package com.vallanor.impay.scheme.data;

/**
 * WEB跳转参数：要打开的网页地址
 */
public class SchemeWebParams extends SchemeBaseData {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
