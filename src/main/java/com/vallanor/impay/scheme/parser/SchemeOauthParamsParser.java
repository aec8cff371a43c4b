/*
 * Turns the query part of an authorization link into a SchemeOauthParams: the text is split on &,
 * each pair on its first =, the value is URL-decoded, and the key picks the setter. The scope
 * value becomes a list of key/value maps filled from SchemeConfig's scope table. The result lives
 * in a field that each non-empty call replaces, and the action given to the constructor is set on
 * it last.
 */
package com.vallanor.impay.scheme.parser;

import android.util.Log;

import com.vallanor.impay.scheme.controller.SchemeConfig;
import com.vallanor.impay.scheme.data.SchemeOauthParams;
import com.vallanor.impay.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SchemeOauthParamsParser implements SchemeParamsParser {

	public SchemeOauthParamsParser(String action) {
		Log.e(TAG, "初始化SchemeOauthParams");
		this.action = action;

	}

	@Override
	public SchemeOauthParams paseParrams(String schemeData) {
		if (!"".equals(schemeData)) {
			Log.e(TAG, "需要解析的参数params为：" + schemeData);
			// 解析&符号，将参数分离
			String[] strdata = schemeData.split("&");
			schemeOauthParams = new SchemeOauthParams();
			for (int i = 0; i < strdata.length; i++) {
				// Limit 2 splits only at the first =, so "return_param=a=b" keeps "a=b" as the
				// value; decoding after the split keeps an encoded %26 or %3D inside its value
				// instead of splitting on it.
				String[] strParams = strdata[i].split("=", 2);
				if (strParams.length > 1) {
					strParams[1] = SchemeDataParse.decodeValue(strParams[1]);
				}
				// 如果为空则跳过
				if (!"".equals(strParams[0])) {

					// 获取客户端ID字段
					if (strParams[0].equals("client_id")) {
						schemeOauthParams.setClient_id(strParams[1]);
					}
					// 获取重定向地址
					if (strParams[0].equals("redirect_url")) {
						schemeOauthParams.setRedirect_url(strParams[1]);
					}

					// 获取重定向URL后的参数
					if (strParams[0].equals("return_param")) {
						schemeOauthParams.setReturn_param(strParams[1]);
					}

					// 获取授权范围
					if (strParams[0].equals("scope")) {
						// 分割字符串为数组
						String[] scopes = strParams[1].split(",");
						// 创建一个用于存储Map的ArrayList
						ArrayList<HashMap<String, String>> scopelist = new ArrayList<HashMap<String, String>>();
						// 循环
						for (int j = 0; j < scopes.length; j++) {
							HashMap<String, String> scopemap = new HashMap<String, String>();
							
							LogUtil.printInfo(TAG, "checkSchemeParams()->scope" + SchemeConfig.getInstance().getOauthScope(scopes[j]));
							// A scope name known to SchemeConfig fills scopeKey and scopeValue; an
							// unknown one leaves its map empty, yet that map is still added, so
							// "scope=a,x" with only a known gives two entries, the second empty.
							if(SchemeConfig.getInstance().containsOauthScope(scopes[j])){
								scopemap.put("scopeKey", scopes[j]);
								scopemap.put("scopeValue", SchemeConfig.getInstance().getOauthScope(scopes[j]));
							}else{
								LogUtil.printError(TAG, "checkSchemeParams()->scope " + "非法");
							}
							// 将scopemap添加到ArrayList
							scopelist.add(scopemap);
						}
						schemeOauthParams.setScope(scopelist);
					}
					// 获取scene值
					if (strParams[0].equals("scene")) {
						schemeOauthParams.setScene(strParams[1]);
					}
					// 获取session_id
					if (strParams[0].equals("session_id")) {
						schemeOauthParams.setSession_id(strParams[1]);
					}
					// 获取sign
					if (strParams[0].equals("sign")) {
						schemeOauthParams.setSign(strParams[1]);
					}

				}
			}
		} else {
			Log.e(TAG, "参数为空！");
			return null;
		}
		// Reached only for non-empty input, since the empty case returned null above; the action
		// comes from the constructor, not from the link.
		schemeOauthParams.setAction(action);
		return schemeOauthParams;
	}

	// 当前解析器对应的接口名称
	private String action = "";
	// 打印log的tag
	private String TAG = "SchemeOauthParams";

	private SchemeOauthParams schemeOauthParams;
	
}
