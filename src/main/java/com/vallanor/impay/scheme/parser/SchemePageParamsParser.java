/*
 * Parses the query part of a page link into a SchemePageParams: pairs are split on & and =, values
 * URL-decoded, only the type key is kept, and the constructor's action is set on the result.
 */
package com.vallanor.impay.scheme.parser;

import android.util.Log;

import com.vallanor.impay.scheme.data.SchemePageParams;

public class SchemePageParamsParser implements SchemeParamsParser {
	
	public SchemePageParamsParser(String action) {
		Log.e(TAG, "初始化SchemePageParamsParser");
		this.action = action;
	}
	
	@Override
	public SchemePageParams paseParrams(String schemeData) {
		if(!"".equals(schemeData)){
			Log.e(TAG, "需要解析的参数params为：" + schemeData);
			//解析&符号，将参数分离
			String[] strArray = schemeData.split("&");
			schemePageParams = new SchemePageParams();
			for(int i=0;i<strArray.length;i++){
				// Limit -1 splits at every = and keeps empty trailing parts, so "type=a=b" gives
				// three parts and only "a" becomes the type.
				String[] strParams = strArray[i].split("=", -1);
				if (strParams.length > 1) {
					strParams[1] = SchemeDataParse.decodeValue(strParams[1]);
				}
				//如果为空则跳过
				if("".equals(strParams[0])){
					continue;
				}
				//判断是否为页面类型
				if(strParams[0].equals("type")){
					schemePageParams.setType(strParams[1]);
				}
			}
		}else{
			Log.e(TAG, "参数为空！");
			return null;
		}
		schemePageParams.setAction(action);
		return schemePageParams;
	}	
	
	//当前解析器对应的接口名称
	private String action = "";
	//打印log的tag
	private String TAG = "SchemePageParamsParser";
	
	private SchemePageParams schemePageParams;
	
}
