/*
 * Parses the query part of a payment link into a SchemePayParams: the text is split on &, each
 * pair on its first =, the value URL-decoded after splitting, and the key is matched against a
 * fixed set of names, each calling one setter. Unmatched keys are ignored, and a key that repeats
 * calls its setter again in link order. The constructor's action is set on the result, which is
 * kept in a field that each non-empty call replaces.
 */
package com.vallanor.impay.scheme.parser;

import android.util.Log;

import com.vallanor.impay.scheme.data.SchemePayParams;

/**
 * 
 * 功能：支付的scheme参数解析类 
 */
public class SchemePayParamsParser implements SchemeParamsParser {
	
	public SchemePayParamsParser(String action) {
		this.action = action;
	}
	
	@Override
	public SchemePayParams paseParrams(String schemeData) {
		if(!"".equals(schemeData)){
			Log.e(TAG, "需要解析的参数params为：" + schemeData);
			//解析&符号，将参数分离
			String[] strArray = schemeData.split("&");
			schemePayParams = new SchemePayParams();
			for(int i=0;i<strArray.length;i++){
				String[] strParams = strArray[i].split("=", 2);
				if (strParams.length > 1) {
					strParams[1] = SchemeDataParse.decodeValue(strParams[1]);
				}
				//如果为空则跳过
				if("".equals(strParams[0])){
					// An empty element, such as the middle one from "a=1&&b=2", splits to one
					// empty part and is skipped here.
					continue;
				}
				//判断是否为商家id
				if(strParams[0].equals("partnerId")){
					schemePayParams.setPartnerId(strParams[1]);
				}
				//商家名称
				if(strParams[0].equals("partnerName")){
					schemePayParams.setPartnerName(strParams[1]);
				}
				//商家单号id
				if(strParams[0].equals("orderId")){
					schemePayParams.setOrderId(strParams[1]);
				}
				//商品名称
				if(strParams[0].equals("productName")){
					schemePayParams.setProductName(strParams[1]);
				}
				//支付类型
				if(strParams[0].equals("payMethods")){
					schemePayParams.setPayMethods(strParams[1]);
				}
				//支付金额
				if(strParams[0].equals("amount")){
					schemePayParams.setAmount(strParams[1]);
				}
				//支付手机号码
				if(strParams[0].equals("phone")){
					schemePayParams.setPhone(strParams[1]);
				}
				//支付场景号码
				if(strParams[0].equals("sence")){
					schemePayParams.setSence(strParams[1]);
				}
				//时间戳
				if(strParams[0].equals("timestramp")){
					schemePayParams.setTimestramp(strParams[1]);
				}
				//商家通知URL
				if(strParams[0].equals("notifyUrl")){
					schemePayParams.setNotifyUrl(strParams[1]);
				}
				//支付结果回调接口
				if(strParams[0].equals("notifyServer")){
					schemePayParams.setNotifyServer(strParams[1]);
				}
				//sign
				if(strParams[0].equals("sign")){
					schemePayParams.setSign(strParams[1]);
				}
				//子商家id
				if(strParams[0].equals("subpartnerId")){
					schemePayParams.setSubPartnerId(strParams[1]);
				}
				//params
				if(strParams[0].equals("params")){
					schemePayParams.setParams(strParams[1]);
				}
				//productId
				if(strParams[0].equals("productId")){
					schemePayParams.setProductId(strParams[1]);
				}
				
			}
		}else{
			Log.e(TAG, "参数为空！");
			return null;
		}
		// The action comes from the constructor, not from the link; empty input returned null
		// above and never gets here.
		schemePayParams.setAction(action);
		return schemePayParams;
	}	
	
	//当前解析器对应的接口名称
	private String action = "";
	//打印log的tag
	private String TAG = "SchemePayParamsParser";
	
	private SchemePayParams schemePayParams;
	
}
