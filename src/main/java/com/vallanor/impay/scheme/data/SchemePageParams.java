/*
 * Scheme data for opening a page, adding the page type to the shared action.
 */
package com.vallanor.impay.scheme.data;

/**
 * 页面跳转参数：type为SchemeConfig中配置的页面编号
 */
public class SchemePageParams extends SchemeBaseData {

	private static final long serialVersionUID = 1L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
