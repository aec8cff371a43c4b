/*
 * A mutable key/value pair of strings with getters and setters; both start null.
 */
package com.vallanor.impay.data;

/**
 * 参与签名的一个参数: key 与 value.
 */
public class MessageInfo {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
