/*
 * Builds the parameter text and the text to sign for the MallgetExchangeRate action from a bank
 * name. Any other action makes both methods return an empty string.
 */
package com.vallanor.impay.data;

import com.vallanor.impay.utils.LogUtil;

import java.io.Serializable;

/**实时汇率*/
public class NetRateEx implements Serializable{
	private String bankName;
	private String reqStr;
	private String reqStrToSign;
	/**
	 * 请求的参数
	 */
	public String  getRequestStr(String action){
		reqStr="";
		if("MallgetExchangeRate".equals(action)){
			// If bankName was never set, it is concatenated as the text "null".
			reqStr ="&amp;bankName=" + bankName;
		}
		LogUtil.printInfo(reqStr);
		return reqStr;
	}
	
	public String  getRequestStrToSign(String action){
		reqStrToSign="";
		if("MallgetExchangeRate".equals(action)){
			reqStrToSign = bankName;
		}
		LogUtil.printInfo(reqStrToSign);
		return reqStrToSign;
	} 
	
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
