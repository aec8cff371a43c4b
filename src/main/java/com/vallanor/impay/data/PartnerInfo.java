/*
 * Carries the parameters a partner passes in for one payment: partner, product, order, merchant,
 * phone, amount, SDK user and signing key, plus a list of extra key-value maps and a fee code.
 * Setters store values unchanged, but getOrderRemark builds its result instead of reading its
 * field. clear resets the per-order fields for reuse, and clone gives a shallow copy that shares
 * the params list with the source.
 */
package com.vallanor.impay.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PartnerInfo implements Serializable , Cloneable{
	/**
	 * 接入方的实体类
	 */
	private static final long serialVersionUID = 1L; // 类的序列化ID  使用implement Serializable需要的 
	/**
	 * Defaults to "67" and clear does not touch it, so a cleared or cloned instance keeps whatever
	 * fee code was last set.
	 */
	private String feeCode = "67";   
	
	
	
	public String getFeeCode() {
		return feeCode;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	@Override
	public Object clone() {
		 PartnerInfo stu = null; 
	        try{  
	            // Object.clone copies field references, so the copy and the source share one
	            // params list and its maps, and a change through either shows in both. On
	            // CloneNotSupportedException the stack trace is printed and null is returned.
	            stu = (PartnerInfo)super.clone();   //浅复制 
	        }catch(CloneNotSupportedException e) {  
	            e.printStackTrace();  
	        }  
	        return stu;  
	}
	
	
	
	
	private String partner_id;   //合作id
	private String product_id;   //产品id
	private String sdk_method;   //操作方式
	private String order_id;   //订单编号
	private String merchant_id; //合作商ID
	private String user_phone_number; //用户手机号
	private String amount;   //费用
	private String orderURL; //订单查询url
	private String orderRemark; //预留字段
	private String sdk_user; //SDK入参的用户
	private String sdk_sign_key; //SDK入参做签名的key
	
	public String getSdk_user() {
		return sdk_user;
	}

	public void setSdk_user(String sdk_user) {
		this.sdk_user = sdk_user;
	}

	public String getSdk_sign_key() {
		return sdk_sign_key;
	}

	public void setSdk_sign_key(String sdk_sign_key) {
		this.sdk_sign_key = sdk_sign_key;
	}

	ArrayList<HashMap<String,Object>> params=new ArrayList<HashMap<String,Object>>(); //保存其他数据
	
	public String getOrderRemark() {
		// For order_id "A1" and partner_id "P9" this returns "A1#P9". String.valueOf turns a null
		// order_id into "null", and a null partner_id is also appended as "null".
		return new StringBuilder(String.valueOf(order_id)).append("#").append(partner_id).toString();
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getOrderURL() {
		return orderURL;
	}

	public void setOrderURL(String orderURL) {
		this.orderURL = orderURL;
	}

	public ArrayList<HashMap<String, Object>> getParams() {
		return params;
	}

	public void setParams(ArrayList<HashMap<String, Object>> params) {
		this.params = params;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public String getUser_phone_number() {
		return user_phone_number;
	}

	public void setUser_phone_number(String user_phone_number) {
		this.user_phone_number = user_phone_number;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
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

	public String getSdk_method() {
		return sdk_method;
	}

	public void setSdk_method(String sdk_method) {
		this.sdk_method = sdk_method;
	}

	
	/**
	 * 清空数据
	 */
	public void clear()
	{
		// feeCode, orderURL, orderRemark, sdk_user, sdk_sign_key and params are left as they were.
		partner_id = null;  
		product_id = null;
		sdk_method = null;
		amount = null;
		merchant_id = null;
		order_id = null;
		sdk_method = null;
		user_phone_number = null;
	}

    @Override
    public String toString() {
        // Lists every field, with params shown through the list's own toString.
        return "PartnerInfo [feeCode=" + feeCode + ", partner_id=" + partner_id + ", product_id=" + product_id
                + ", sdk_method=" + sdk_method + ", order_id=" + order_id + ", merchant_id=" + merchant_id
                + ", user_phone_number=" + user_phone_number + ", amount=" + amount + ", orderURL=" + orderURL
                + ", orderRemark=" + orderRemark + ", sdk_user=" + sdk_user + ", sdk_sign_key=" + sdk_sign_key
                + ", params=" + params + "]";
    }
	
}
