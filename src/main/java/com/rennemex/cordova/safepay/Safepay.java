/*
 * A Cordova plugin that starts a payment from the web page. "doPay" parses its argument as a JSON
 * order and fills the shared PayInfo with merchant, product, amount and description. It stores the
 * callback on the application object and then opens CommonPayMethodActivity for a result. When a
 * result comes back with code 128 or 130, the page's JavaScript success() or failed() is called,
 * depending on whether the result carried an Intent.
 */
package com.rennemex.cordova.safepay;

import android.content.Intent;
import android.content.SharedPreferences;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.activity.RennemexApplication;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Safepay extends CordovaPlugin {
	public static final String TAG = "Connection";

	private BaseActivity baseActivity;
	private PayInfo payInfo;
	private SharedPreferences mSettings;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// Reads the activity from the cordova parameter before super.initialize, so these lines
		// don't depend on the fields the base class sets there.
		this.baseActivity=((BaseActivity)cordova.getActivity());
		baseActivity.initNetwork();
		payInfo = baseActivity.payInfo;
		mSettings=baseActivity.mSettings;
		super.initialize(cordova, webView);		
		cordova.getThreadPool();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.printInfo("onActivityResult");
		// The request code is not checked. Any result code other than 128 or 130 triggers no
		// JavaScript call.
		if (resultCode == 128
				|| resultCode == 130) {
			// A null Intent counts as error or cancel. Any non-null Intent, whatever it holds,
			// counts as success.
			if (data == null) {
				LogUtil.printInfo("error or cancel");
				webView.loadUrl("javascript: failed()");				
			} else {
				LogUtil.printInfo("success");
				webView.loadUrl("javascript: success()");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		if (action.equals("doPay")) {
			final String requestUrl = args.getString(0);
			doPay(requestUrl, callbackContext);
		} else if (action.equals("doService")) {
			String requestUrl = args.getString(0);
			doService(requestUrl, callbackContext);
		}
		return true;
	}

	private void doPay(String requestUrl, CallbackContext callbackContext) {
		LogUtil.printInfo("doPay,requestUrl="+requestUrl);


		JSONObject obj;
		try {
			payInfo.setDoAction("SubmitOrder");
			obj = new JSONObject(requestUrl);

			if (obj != null) {
				payInfo.setProductType(obj.getString("merchantName"));
				String money = obj.getString("orderAmt");
				// The fraction is cut off, not rounded. "12.99" becomes "12", and "1200" passes
				// through unchanged before decodeFormat.
				if(money.indexOf(".")==-1){
					payInfo.setTransactAmount(MoneyEncoder
							.decodeFormat(obj.getString("orderAmt")));
				}
				else{
					money = money.substring(0,money.indexOf("."));
					payInfo.setTransactAmount(MoneyEncoder
							.decodeFormat(money));
				}
				payInfo.setMerchantId(obj.getString("merchantId"));
				payInfo.setProductId(obj.getString("productId"));
				payInfo.setOrderDesc(obj.getString("orderDesc"));
				payInfo.setOrderRemark(obj.getString("orderRemark"));
				
				// The callback is stored on the application object, where code outside this plugin
				// can reach it. No success path in this method answers it.
				RennemexApplication rennemexApplication = (RennemexApplication) cordova.getActivity().getApplication();
				rennemexApplication.setCallbackContext(callbackContext);

				Intent intent = new Intent();
				intent.setClass(cordova.getActivity(),
						CommonPayMethodActivity.class);
				intent.putExtra("payInfo", payInfo);
				// Request code 1 routes the result back to this plugin's onActivityResult.
				cordova.startActivityForResult((CordovaPlugin) this, intent, 1);

			}
		} catch (Exception e1) {
			e1.printStackTrace();
			// Any failure, such as a missing key or invalid JSON, is reported through success with
			// the string "failed", so the page must check the value rather than rely on the error
			// callback.
			callbackContext.success("failed");
		}
	}

	private void doService(String requestUrl, CallbackContext callbackContext) {



	}

	/**
	 * Differs from doPay in three ways: it passes orderAmt to decodeFormat without cutting off a
	 * fraction, it does not store the callback on the application, and it does not log the
	 * exception.
	 */
	private void doService(JSONObject obj, CallbackContext callbackContext) {
	
		try {
			payInfo.setDoAction("SubmitOrder");

			payInfo.setProductType(obj.getString("merchantName"));
			payInfo.setTransactAmount(MoneyEncoder
					.decodeFormat(obj.getString("orderAmt")));

			payInfo.setMerchantId(obj.getString("merchantId"));
			payInfo.setProductId(obj.getString("productId"));
			payInfo.setOrderDesc(obj.getString("orderDesc"));
			payInfo.setOrderRemark(obj.getString("orderRemark"));
			
			Intent intent = new Intent();
			intent.setClass(cordova.getActivity(),
					CommonPayMethodActivity.class);
			intent.putExtra("payInfo", payInfo);
			cordova.startActivityForResult((CordovaPlugin) this, intent, 1);

		} catch (Exception e1) {
			callbackContext.success("failed");
		}
	
	}

	private void callSafepayService(String message,
			CallbackContext callbackContext) {
		// A null or empty message, such as "", is sent to the error callback instead of success.
		if (message != null && message.length() > 0) {
			callbackContext.success(message);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}
}
