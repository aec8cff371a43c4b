/*
 * Root of a cascade: a title plus the first-level KVBean list, which starts empty rather than
 * null.
 */
package com.vallanor.impay.data;

import java.util.ArrayList;

/**
 * 级联选择的数据：标题与第一级的各项
 */
public class SelectBean {

	private String title;
	private ArrayList<KVBean> data = new ArrayList<KVBean>();

	public String getTitle() {
		return title;
	}

	public ArrayList<KVBean> getData() {
		return data;
	}
}
