/*
 * Holds a payment result as strings and turns it into JSON with Gson. Callers fill the fields
 * through the setters, then call getResultJson.
 */
package com.vallanor.impay.sdk;

import com.google.gson.JsonObject;

public class SDKResult {
	
	/**
	 * Fields start as empty strings rather than null, so an unset field appears as "" in the JSON.
	 */
	String result_status = "";
	String partner_id = "";
	String remark = "";
	String product_id = "";
	String out_order_id = "";
	String total_fee = "";
	String phone = "";
	String pay_fee = "";
	String sign = "";
	
	/**
	 * None of the getters or setters check their input, so any string, null included, is stored
	 * and returned exactly as given.
	 */
	public String getResult_status() {
		return result_status;
	}
	public void setResult_status(String result_status) {
		this.result_status = result_status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getPartner_id() {
		return partner_id;
	}
	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getOut_order_id() {
		return out_order_id;
	}
	public void setOut_order_id(String out_order_id) {
		this.out_order_id = out_order_id;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPay_fee() {
		return pay_fee;
	}
	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	
	/**
	 * Writes each field under a key spelled like the field name. Gson keeps insertion order, so
	 * the output always runs from result_status to sign; a fresh object gives
	 * {"result_status":"","remark":"",...,"sign":""}.
	 */
	public String getResultJson()
	{
		JsonObject result = new JsonObject();
		result.addProperty("result_status", this.result_status);
		result.addProperty("remark", this.remark);
		result.addProperty("partner_id", this.partner_id);
		result.addProperty("product_id", this.product_id);
		result.addProperty("out_order_id", this.out_order_id);
		result.addProperty("total_fee", this.total_fee);
		result.addProperty("phone", this.phone);
		result.addProperty("pay_fee", this.pay_fee);
		result.addProperty("sign", this.sign);
		return result.toString();
	}
}
