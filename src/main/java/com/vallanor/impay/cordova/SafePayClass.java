package com.vallanor.impay.cordova;

import android.content.Intent;

import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.StringUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafePayClass extends CordovaPlugin {



	/**
	 * Only result codes 128 and 130 reach the page, and both are handled alike. The outcome
	 * depends only on whether an Intent came back: with none the page's failed() runs, and with
	 * one its success() runs. Any request code is accepted, and super is called for every result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.printInfo("onActivityResult");
		if ((resultCode == 128) || (resultCode == 130)) {
			// 返回状态码
			if (intent == null) {
				LogUtil.printInfo("error or cancel");
				((BaseCordovaActivity) (cordova.getActivity()))
						.callJavaScript("javascript: failed()");
			} else {
				LogUtil.printInfo("success");
				((BaseCordovaActivity) (cordova.getActivity()))
						.callJavaScript("javascript: success()");
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Only the JSONArray form of execute handles callSafepayService; the raw-string form
		// handles doPay and doService and hands other actions to the superclass.
		boolean succeed=true;
		LogUtil.printInfo(action);
		if (action.equals("callSafepayService")) {

			String echo = args.getString(0);
			// callSafepayService only echoes its string, without starting any payment.
			callSafepayService(echo, callbackContext);
		} else if (action.equals("doService")) {
			JSONObject echo = args.getJSONObject(0);
			doService(echo, callbackContext);
		}else {
			succeed=false;
		}
		return succeed;
	}

	private void callSafepayService(String echo, CallbackContext callbackContext) {
		// Echoes a non-empty string to the success callback; an empty one gets the error message.
		if (echo != null && echo.length() > 0) {
			callbackContext.success(echo);
		} else {
			callbackContext.error("Expected one non-empty string argument.");
		}
	}

	/**
	 * Fields are set one after another on the PayInfo shared with the activity. If a key is
	 * missing, JSONException stops the copy part way, and fields set before it stay set. The catch
	 * then answers success("failed"), so the page sees the failure through its success callback.
	 * On the normal path the callback is not answered here; the outcome reaches the page through
	 * onActivityResult instead.
	 */
	private void doService(JSONObject echo, CallbackContext callbackContext) {

		try {

			BaseCordovaActivity  activity=(BaseCordovaActivity) (cordova
					.getActivity());
			activity.initNetwork();
			PayInfo payInfo = activity.getPayInfo();
			payInfo.setDoAction("SubmitOrder");

			payInfo.setProductType(echo.getString("merchantName"));
			// orderAmt passes through MoneyEncoder.decodeFormat before it is stored. Any exception
			// from that call is caught in the same way as a missing key.
			payInfo.setTransactAmount(MoneyEncoder.decodeFormat(echo.getString("orderAmt")));
			payInfo.setMerchantId(echo.getString("merchantId"));
			payInfo.setProductId(echo.getString("productId"));
			payInfo.setOrderDesc(echo.getString("orderDesc"));
			payInfo.setOrderRemark(echo.getString("orderRemark"));
			
			Intent _intent = new Intent();
			_intent.setClass(cordova.getActivity(),
					CommonPayMethodActivity.class);
			
			_intent.putExtra("payInfo", payInfo);
			// Request code 1, with this plugin as receiver, routes the payment screen's result to
			// onActivityResult here.
			cordova.startActivityForResult((CordovaPlugin) this, _intent, 1);

		} catch (Exception e) {
			callbackContext.success("failed");
		}

	}

	private boolean ParseRequestUrl(String sNewUrl, PayInfo payInfo) {

		boolean result = false;
		String temp = "=";
		int nSear = -1;
		int nSearStart = -1;

		if (StringUtils.isBlank(sNewUrl) || sNewUrl.indexOf("rennemex://") != 0) {
			return result;
		}

		nSear = sNewUrl.indexOf("merchantId");
		if (-1 != nSear) {
			temp = "merchantId=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"merchantId="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setMerchantId(sNewUrl.substring(nSearStart,
						sNewUrl.length()));
			} else {
				LogUtil.printInfo("merchantId="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setMerchantId(sNewUrl.substring(nSearStart, nSear));
			}

		} else {
			return result;
		}

		nSear = sNewUrl.indexOf("merchantName");
		if (-1 != nSear) {
			temp = "merchantName=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"merchantName="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setProductType(sNewUrl.substring(nSearStart,
						sNewUrl.length()));
			} else {
				LogUtil.printInfo("merchantName="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setProductType(sNewUrl
						.substring(nSearStart, nSear));
			}

		} else {
			return result;
		}

		
		nSear = sNewUrl.indexOf("orderAmt");
		if (-1 != nSear) {
			temp = "orderAmt=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"orderAmt="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(sNewUrl
						.substring(nSearStart, sNewUrl.length())));
			} else {
				LogUtil.printInfo("orderAmt="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setTransactAmount(MoneyEncoder.decodeFormat(sNewUrl
						.substring(nSearStart, nSear)));
			}

		} else {
			return result;
		}
		
		nSear = sNewUrl.indexOf("productId");
		if (-1 != nSear) {
			temp = "productId=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"productId="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setProductId(sNewUrl.substring(nSearStart,
						sNewUrl.length()));
			} else {
				LogUtil.printInfo("productId="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setProductId(sNewUrl.substring(nSearStart, nSear));
			}

		} else {
			return result;
		}
		nSear = sNewUrl.indexOf("orderDesc");
		if (-1 != nSear) {
			temp = "orderDesc=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"orderDesc="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setOrderDesc(sNewUrl.substring(nSearStart,
						sNewUrl.length()));
			} else {
				LogUtil.printInfo("orderDesc="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setOrderDesc(sNewUrl.substring(nSearStart, nSear));
			}

		} else {
			return result;
		}
		nSear = sNewUrl.indexOf("orderRemark");
		if (-1 != nSear) {
			temp = "orderRemark=";

			nSearStart = nSear + temp.length();
			nSear = sNewUrl.indexOf("&", nSearStart);
			if (-1 == nSear) {
				LogUtil.printInfo(
						"orderRemark="
								+ sNewUrl.substring(nSearStart, sNewUrl.length()));
				payInfo.setOrderRemark(sNewUrl.substring(nSearStart,
						sNewUrl.length()));
			} else {
				LogUtil.printInfo("orderRemark="
						+ sNewUrl.substring(nSearStart, nSear));
				payInfo.setOrderRemark(sNewUrl.substring(nSearStart, nSear));
			}

		} else {
			return result;
		}

		// Reached only when all six keys were found.
		result = true;

		return result;
	}
	
	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {
		boolean succeed = true;
		LogUtil.printInfo(action);
		if (action.equals("doPay")) {
			doPay(rawArgs, callbackContext);
		} else if (action.equals("doService")) {
			doService(rawArgs, callbackContext);
		} else {
			// Cordova calls this raw-string form first. The super call parses rawArgs into a
			// JSONArray and passes it to the JSONArray form of execute.
			succeed = super.execute(action, rawArgs, callbackContext);
		}
		return succeed;
	}
	
	private void doService(String requestUrl,
			CallbackContext callbackContext){
		// Expects the raw arguments as a JSON array whose first element is the order object. A
		// parse error or a missing element is answered with success("failed").
		try {
			doService(new JSONArray(requestUrl).getJSONObject(0), callbackContext);
		} catch (JSONException e) {
			callbackContext.success("failed");
		}
	}
	
	/**
	 * WebSDK请求客户端支付
	 */
	private void doPay(String requestUrl,
			CallbackContext callbackContext){
		JSONArray arr=null;
		LogUtil.printInfo("doPay,requestUrl=" + requestUrl);
		try {

			// Uses the same field mapping as doService(JSONObject). Any exception, including a
			// failed cast of the activity or a missing key, answers success("failed"). Fields
			// already copied stay on the shared PayInfo.
			BaseCordovaActivity  activity=((BaseCordovaActivity)cordova.getActivity());
			activity.initNetwork();
			PayInfo payInfo = activity.getPayInfo();
			payInfo.setDoAction("SubmitOrder");
			
			arr=new JSONArray(requestUrl);
			if (arr!=null) {
				JSONObject echo=arr.getJSONObject(0);
				if (echo!=null) {
					payInfo.setProductType(echo.getString("merchantName"));
					payInfo.setTransactAmount(MoneyEncoder.decodeFormat(echo.getString("orderAmt")));
					payInfo.setMerchantId(echo.getString("merchantId"));
					payInfo.setProductId(echo.getString("productId"));
					payInfo.setOrderDesc(echo.getString("orderDesc"));
					payInfo.setOrderRemark(echo.getString("orderRemark"));
					
					Intent _intent = new Intent();
					_intent.setClass(cordova.getActivity(),CommonPayMethodActivity.class);
					_intent.putExtra("payInfo", payInfo);
					cordova.startActivityForResult((CordovaPlugin) this, _intent, 1);
				}else {
					callbackContext.success("failed");
				}	
			}	
		} catch (Exception e) {
			callbackContext.success("failed");
		}
	
	}
}
