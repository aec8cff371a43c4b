/*
 * Passes the raw reply string and Volley errors straight to abstract callbacks, logging each one
 * first.
 */
package com.vallanor.impay.volleynetwork;

import com.android.volley.VolleyError;
import com.vallanor.impay.utils.LogUtil;
import com.rennemex.network.ResponseListener;

/**
 * 直接返回数据，不对返回数据作任何处理
 */
public abstract class SchemeResListener extends ResponseListener<String> {
	private static String TAG = "ResListener";
	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.printError("TAG", "error："+error);
		// The second argument is always the literal "error".
		onError(error,"error");
	}
	@Override
	public void onResponse(String strData) {
		LogUtil.printInfo("TAG", "返回数据："+strData);
		onSucceed(strData);
	}

	public abstract void onError(VolleyError volleyError, String error);
	public abstract void onSucceed(String strData);

}
