/*
 * A tree node: name, code and a list of child nodes. The child list starts empty rather than null,
 * so a leaf has an empty list.
 */
package com.vallanor.impay.data;

import java.util.ArrayList;

/**
 * 级联选择的一项：名称、编码和下一级的各项（raw/city 里省、市、区的一层）
 */
public class KVBean {

	private String name;
	private String code;
	private ArrayList<KVBean> value = new ArrayList<KVBean>();

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public ArrayList<KVBean> getValue() {
		return value;
	}
}
