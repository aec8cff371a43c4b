/*
 * Reads an order query reply into five string fields. The fields are filled from the "resultBean"
 * object after the base class has accepted the header. When "resultBean" is missing, every field
 * stays null.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 订单查询接口.
 */
public class EnquiryOrder2ResponseMessage extends QZResponseMessage2 {
	private String feeCode = null;
	private String orderId = null;
	private String orderAmt = null;
	private String merchantId = null;
	private String orderStatus = null;

	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONObject bodyJson = (JSONObject) body.get("resultBean");
		if (bodyJson != null) {
			if (bodyJson.containsKey("feeCode")) {
				feeCode = (String) bodyJson.get("feeCode");
			}
			// Uses toString, so numeric order ids are accepted; "orderId" must be present in
			// resultBean.
			orderId = bodyJson.get("orderId").toString();

			if (bodyJson.containsKey("orderAmt")) {
				// A string amount is kept as is, and any other JSON value is converted, e.g. the
				// number 100 becomes "100".
				if (bodyJson.get("orderAmt") instanceof String) {
					orderAmt = (String) bodyJson.get("orderAmt");
				} else {
					orderAmt = String.valueOf(bodyJson.get("orderAmt"));
				}
			}

			merchantId = (String) bodyJson.get("merchantId");
			orderStatus = (String) bodyJson.get("orderStatus");
		}
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getFeeCode() {
		return feeCode;
	}

	@Override
	public String toString() {
		String s = "";

		return s;
	}
}
