/*
 * Answers the getInfo action with a JSON object holding the bound phone number; other actions
 * return false, which Cordova reports as invalid.
 */
package com.vallanor.impay.cordova;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.utils.LogUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoClass extends CordovaPlugin {


	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean succeed=true;
		LogUtil.printInfo("UserInfo called");
		LogUtil.printInfo(action);
		if (action.equals("getInfo")) {
			LogUtil.printInfo("called");
			getInfo(callbackContext);
		}else {
			succeed=false;
		}
		return succeed;		
	}
	
	private void getInfo(CallbackContext callbackContext) throws JSONException {
		
		LogUtil.printInfo("UserInfo called2");		
			
		JSONObject info=new JSONObject();		
		BaseActivity  activity=(BaseActivity) (cordova
				.getActivity());
		// Both mobileNo and id are read from the BINDPHONENUM setting with an empty default, so an
		// unbound user gets empty strings rather than missing keys.
		info.put("mobileNo", activity
				.mSettings
				.getString("BINDPHONENUM",""));
		info.put("id", activity
				.mSettings
				.getString("BINDPHONENUM",""));		
		LogUtil.printInfo(info.toString());												
		callbackContext.success(info);
		
	}
	
	
}
