package com.vallanor.impay.scheme.parser;

import android.util.Log;

import com.vallanor.impay.scheme.controller.SchemeConfig;
import com.vallanor.impay.scheme.data.SchemeBaseData;
import com.vallanor.impay.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 
 * 功能：scheme数据解析类
 */
public class SchemeDataParse {
	
	private String getSchemeAction(String schemeData){
		//截取?之前的scheme头部
		int queryIndex = schemeData.indexOf("?");
		String schemeHead = queryIndex < 0 ? schemeData : schemeData.substring(0, queryIndex);
		LogUtil.printInfo(TAG, "获取到的头部信息为：" + schemeHead);
		//截取action
		String[] headParts = schemeHead.split("//");
		String action = headParts.length < 2 ? "" : headParts[1];
		LogUtil.printInfo(TAG, "获取到的action：" + action);
		return action;
	}

	public SchemeBaseData getSchemeData(String schemeData) {
		SchemeBaseData data = null;
		// 判断是否为空
		if(schemeData==null){
			return data;
		}
		// Only the head is read from the decoded link; the parameters are split first and each
		// value is decoded by its parser, so an encoded & or = stays inside its value.
		// 获取到action
		String action = getSchemeAction(decodeValue(schemeData));
		// 判断action是否为空
		if("".equals(action)){
			Log.e(TAG, "getSchemeData - >action is null");
			throw new IllegalArgumentException("action is null");
		}
		if(!SchemeConfig.getInstance().containsSchemeAction(action)){
			Log.e(TAG, "getSchemeData - >SchemeService is not support this action");
			throw new IllegalArgumentException("SchemeService is not support this action");
		}
		// 获取到params
		String strParams = schemeData.indexOf("?") < 0 ? "" : schemeData.substring(schemeData.indexOf("?") + 1);
		// 判断params是否为空
		if("".equals(strParams)){
			Log.e(TAG, "getSchemeData - >params is null");
			throw new IllegalArgumentException("params is null");
		}
		// 验证完参数以后判空
		if (!"".equals(action) && !"".equals(strParams)) {
			// 获取到对应的解析器
			SchemeParamsParser sPaser = SchemeParserFactory.getInstance()
					.getParser(action);
			// 解析参数
			data = sPaser.paseParrams(strParams);
		}

		return data;
	}
	
	/** Decodes the link's head, and each parameter value after the parameters are split. */
	static String decodeValue(String value) {
		try {
			return URLDecoder.decode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return value;
		}
	}

	// 打印log的tag
		private static  String TAG = "SchemeDataParse";
}
