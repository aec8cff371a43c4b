/*
 * Serializable holder for one order's merchant, product, description, id, amount and status, all
 * stored as Strings.
 */
package com.vallanor.impay.data;

import java.io.Serializable;

/**
 * 对接的类、保存一些易变数据
 *
 */
public class OrderInfo implements Serializable {
	
	private String merchantId;  //合作ID
	private String productId = null;   //产品id
	private String orderDesc = null;   //描述信息
	private String orderId = null;   //订单id
	private String realAmt = null;  // 订单费用
	/**
	 * Stored as the raw code string; no method here checks it against the listed codes.
	 */
	private String orderStatus = null; // 0未支付， 1支付中， 2已完成，3 支付失败
	
	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * 清空数据
	 */
	public void clear()
	{
		// Only the product id, description and order id are reset. merchantId, realAmt and
		// orderStatus keep their values, so a reused instance still carries them.
		productId = null;
		orderDesc = null;
		orderId = null;
		
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getRealAmt() {
		return realAmt;
	}

	public void setRealAmt(String realAmt) {
		this.realAmt = realAmt;
	}

}
