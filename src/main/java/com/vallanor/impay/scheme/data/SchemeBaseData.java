/*
 * Serializable base for the data parsed from a scheme link, holding the action name that every
 * subclass shares.
 */
package com.vallanor.impay.scheme.data;

import java.io.Serializable;

/**
 * scheme数据基类：action为scheme中//与?之间的接口名称
 */
public class SchemeBaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String action;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
