/*
 * Receives the payment result broadcast and answers the JavaScript call whose callback doPay
 * stored on the application object.
 */
package com.vallanor.impay.cordova;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vallanor.impay.activity.RennemexApplication;
import com.vallanor.impay.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CordovaReceiveBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String result = intent.getStringExtra("result");
		LogUtil.printInfo("result:" + result);
		RennemexApplication application =(RennemexApplication)context.getApplicationContext();//得到应用实例
		// A respCode of 0000 replies success with the parsed JSON, anything else error; the stored
		// callback is then cleared so a later broadcast cannot answer it again.
		if(application.getCallbackContext()!=null){
			try {
				JSONObject jsonObj=new JSONObject(result);
				if( jsonObj.optString("respCode").equals("0000"))
				{
					
					LogUtil.printInfo("广播成功接收到支付成功数据");
					
					application.getCallbackContext().success(jsonObj);
					
				}
				else{
					application.getCallbackContext().error(jsonObj);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			application.setCallbackContext(null);
		}
	}
}
