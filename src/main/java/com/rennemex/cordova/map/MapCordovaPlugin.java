/*
 * Logs its initialization and each execute call, keeps the hosting activity as a
 * BaseCordovaActivity, and leaves every action, including "getAddress", to the base class.
 */
package com.rennemex.cordova.map;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.utils.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MapCordovaPlugin extends CordovaPlugin{


	BaseCordovaActivity baseCordovaActivity;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LogUtil.printInfo("MapCordovaPlugin execute");
		if(action.equals("getAddress")){
			LogUtil.printInfo("MapCordovaPlugin getAddress");
		}
		// "getAddress" is only logged; the result comes from CordovaPlugin's default handling.
		return super.execute(action, args, callbackContext);
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		LogUtil.printInfo("MapCordovaPlugin initialize");
		// Throws ClassCastException unless the hosting activity is a BaseCordovaActivity.
		baseCordovaActivity = (BaseCordovaActivity) cordova.getActivity();
	}
}
