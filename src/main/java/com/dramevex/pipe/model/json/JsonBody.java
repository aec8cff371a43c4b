/*
 * Carries the fields of a payment request body: organization, merchant and order ids, a pay method
 * code, amount, timestamp, a JSONArray of extra params, encoding, card info, a system order id, a
 * transaction log number and a coordinate pair. Every value except params is kept as a String with
 * no parsing or checks, so the format of amount or timestamp is whatever the caller sets. All
 * getters and setters are plain field accesses.
 */
package com.dramevex.pipe.model.json;

import org.json.JSONArray;

public class JsonBody {
	private String org_id;
	private String merchent_id;
	private String order_id;
	//30（联联扫码支付）、 31（微信公众号支付）、 32（微信扫码支付）、
	//20（支付宝扫码支付）、24（现金买单缘协议支付）、 21（PAYPAL支付）、 22（万卓支付）、
	//25（手机绑定银行卡支付）5W2E 35微电网
	private String pay_method;
	private String amount;
	private String timestamp;
	/**
	 * Stored by reference: getParams returns the same JSONArray that was passed to setParams, so a
	 * change made through either reference shows in the other.
	 */
	private JSONArray params;
	private String encoding;
	private String card_info;
	/**
	 * sys_orderid and translog_no are stored apart from order_id, and none of the three is derived
	 * from another here.
	 */
	private String sys_orderid;
	private String translog_no;
	// 纬度坐标
	private String lat;
	// 经度坐标
	private String let;

	public String getOrg_id() {
		return org_id;
	}

	public void setOrg_id(String org_id) {
		this.org_id = org_id;
	}

	public String getMerchent_id() {
		return merchent_id;
	}

	public void setMerchent_id(String merchent_id) {
		this.merchent_id = merchent_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getPay_method() {
		return pay_method;
	}

	public void setPay_method(String pay_method) {
		this.pay_method = pay_method;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public JSONArray getParams() {
		return params;
	}

	public void setParams(JSONArray params) {
		this.params = params;
	}

	public String getCard_info() {
		return card_info;
	}

	public void setCard_info(String card_info) {
		this.card_info = card_info;
	}

	public String getSys_orderid() {
		return sys_orderid;
	}

	public void setSys_orderid(String sys_orderid) {
		this.sys_orderid = sys_orderid;
	}


	public String getTranslog_no() {
		return translog_no;
	}


	public void setTranslog_no(String translog_no) {
		this.translog_no = translog_no;
	}


	public String getLat() {
		return lat;
	}


	public void setLat(String lat) {
		this.lat = lat;
	}


	public String getLet() {
		return let;
	}


	public void setLet(String let) {
		this.let = let;
	}

}
