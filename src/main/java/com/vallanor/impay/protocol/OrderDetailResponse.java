/*
 * Reads an order query reply into a single OrderInfo built from the resultBean object.
 */
package com.vallanor.impay.protocol;

import com.vallanor.impay.data.OrderInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 订单查询解析类.
 * 格式: {"result":{"resultCode","message"},"resultBean":{"merchantId","productId","orderId","orderDesc","realAmt","orderStatus"}}
 */
public class OrderDetailResponse extends QZResponseMessage2 {
	/**
	 * Null until a body that contains resultBean has been parsed.
	 */
	private OrderInfo order;

	public OrderInfo getOrder() {
		return order;
	}

	/**
	 * A missing "resultBean" is a parse error.
	 */
	@Override
	protected void parseBody(JSONObject body) throws ParseException {
		JSONObject obj = (JSONObject) body.get("resultBean");
		if (obj == null) {
			// Thrown before order is touched, so an order from an earlier parse stays in place.
			throw new ParseException(ParseException.ERROR_UNEXPECTED_EXCEPTION);
		}
		order = new OrderInfo();
		// All six fields are cast to String, so an amount or status sent as a JSON number would
		// fail the cast. A missing field stays null.
		order.setMerchantId((String) obj.get("merchantId"));
		order.setProductId((String) obj.get("productId"));
		order.setOrderId((String) obj.get("orderId"));
		order.setOrderDesc((String) obj.get("orderDesc"));
		order.setRealAmt((String) obj.get("realAmt"));
		order.setOrderStatus((String) obj.get("orderStatus"));
	}
}
