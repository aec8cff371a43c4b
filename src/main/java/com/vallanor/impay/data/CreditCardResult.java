/*
 * Two private string fields, result code and message, and no methods.
 */
package com.vallanor.impay.data;

/**
 * 返回码: "result":{"resultCode","message"}.
 */
public class CreditCardResult {
	private String resultCode;
	private String message;
}
