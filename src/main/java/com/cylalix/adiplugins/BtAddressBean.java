/*
 * Holds one range entry from btdevice.xml as raw strings; ADIPlugin parses from and to with
 * Long.parseLong(…, 16) as an inclusive range and returns type as the PN on a match.
 */
package com.cylalix.adiplugins;

/**
 * Title: 蓝牙范围bean.
 * 
 * 此类是解析btdevice.xml文档得来的中间类，主要包括from地址、to地址、type类别
 */
public class BtAddressBean {	
	/**
	 * 蓝牙范围的起始地址(from)
	 */
	private String from;

	/**
	 * 蓝牙范围的结束地址(to)
	 */
	private String to;
	
	/**
	 * device的类型（type）
	 */
	private String type;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	@Override
	public String toString() {
		return "BtAdressBean [from=" + from + ", to=" + to + ", type=" + type + "]";
	}
}
