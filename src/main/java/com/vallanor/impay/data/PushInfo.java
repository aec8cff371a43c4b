/*
 * A mutable id/value/state triple with getters and setters; this class does not itself parse or
 * build the stored string form.
 */
package com.vallanor.impay.data;

/**
 * 一条推送消息, 本地存为 "id|value|state;": state "1" 为已读.
 */
public class PushInfo {
	private String id;
	private String value;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
