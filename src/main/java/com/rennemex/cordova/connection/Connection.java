/*
 * A Cordova plugin that takes "safeAjax" and "proxyAjax" calls from the web page. Each call
 * carries a URL and a JSON object. proxyAjax turns request-by-JSON on and then goes through
 * safeAjax, while the safeAjax action turns it off first. safeAjax then moves to the UI thread.
 * There it sets the "application" value as the PayInfo action and copies the fields that action
 * needs into the host BaseActivity through AddHashMap. Last, it calls startAction with the
 * caller's callback. The plugin shares the host activity's PayInfo, and the url and data fields
 * are overwritten on every call.
 */
package com.rennemex.cordova.connection;

import android.content.SharedPreferences;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Connection extends CordovaPlugin{



	private BaseActivity baseActivity;
	/**
	 * Holds the JSON payload of the latest call; a later call replaces it, which is why safeAjax
	 * works from a local copy.
	 */
	JSONObject data;
	private PayInfo payInfo;
	private SharedPreferences mSettings;
	String url;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Assumes the Cordova host activity is a BaseActivity; any other activity throws
		// ClassCastException here.
		baseActivity=(BaseActivity) cordova.getActivity();
		baseActivity.initNetwork();
		payInfo = baseActivity.payInfo;
		mSettings=baseActivity.mSettings;
	}

	/**
	 * Returns true for every action name, so an unknown action gets no error and its callback is
	 * never answered.
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		/**
		 * 如果没有连接，则连接
		 */
		if(baseActivity.payInfo==null){
			baseActivity.initNetwork();
		}
		if (action.equals("safeAjax")) {
			baseActivity.payInfo.setRequestByJson(false);
			safeAjax(args,callbackContext);
			this.callback=callbackContext;
		} else if (action.equals("proxyAjax")) {
			proxyAjax(args,callbackContext);
			this.callback=callbackContext;
		}
		return true;
	}

	private void proxyAjax(JSONArray json,CallbackContext callbackContext) {
		LogUtil.printError("proxyAjax");
		baseActivity.payInfo.setRequestByJson(true);
		try {
			safeAjax(json,callbackContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private CallbackContext callback;
	private void safeAjax(JSONArray json,CallbackContext callbackContext) throws JSONException {
		url = json.getString(0);
		data=json.getJSONObject(1);
		// The Runnable must capture an effectively final variable, and this snapshot also keeps it
		// reading this call's payload even if another call replaces the field before it runs.
		final JSONObject data = this.data;
		cordova.getActivity().runOnUiThread(new Runnable() {

			public void run() {
				// Calls initNetwork again on the UI thread and reads payInfo from the activity
				// again, rather than using the plugin's own payInfo field.
				baseActivity.initNetwork();
				final PayInfo payInfo = baseActivity.payInfo;
				try {

					// A missing "application" key throws JSONException, and a non-string value
					// throws ClassCastException. Both are caught below, so no action or parameters
					// are set, but startAction still runs.
					String application =  (String) data.get("application");
					LogUtil.printInfo("plungin application:"+application);
					if (!StringUtils.isBlank(application)) {
						payInfo.setDoAction(application);
						// This action, like GetUserLotteryInfo, sets only the action name and adds
						// no parameters.
						if (application.equals("GetLotteryCurrentPeriod")) {
						} else if (application.equals("GetLotteryAwardNumber")) {
							baseActivity.AddHashMap("lotteryId", data.getString("lotteryId"));
							baseActivity.AddHashMap("queryFlag", data.getString("queryFlag"));
							baseActivity.AddHashMap("offset", data.getString("offset"));
						}else if (application.equals("SaveLotteryBetOrder")){
							baseActivity.AddHashMap("realName", data.getString("realName"));
							baseActivity.AddHashMap("certType", data.getString("certType"));
							baseActivity.AddHashMap("certPid", data.getString("certPid"));
							baseActivity.AddHashMap("periodId", data.getString("periodId"));
							baseActivity.AddHashMap("lotteryId", data.getString("lotteryId"));
							baseActivity.AddHashMap("bookPeriods", data.getString("bookPeriods"));
							baseActivity.AddHashMap("totalAmt", data.getString("totalAmt"));
							baseActivity.AddHashMap("betData", data.getString("betData"));
							// Here a cast is used instead of getString, so a numeric mobileNo
							// throws ClassCastException, while getString would turn 5 into "5".
							// Any such throw stops the copying part-way, so earlier keys stay
							// added and later ones are skipped.
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
						}else if (application.equals("GetUserLotteryInfo")){
						}else if(application.equals("GetUserLotteryBetRecord")||application.equals("GetAwardRecord") ||application.equals("GetUserLotterySuperAdd")){
							baseActivity.AddHashMap("offset", data.getString("offset"));
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
						}else if(application.equals("GetTrainNumberInfo")){ //火车票查询信息
							baseActivity.AddHashMap("outCity", (String) data.get("outCity"));
							baseActivity.AddHashMap("arrCity", (String) data.get("arrCity"));
							baseActivity.AddHashMap("timeQuantum", (String) data.get("timeQuantum"));
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("outDate", (String) data.get("outDate"));
							baseActivity.AddHashMap("trainType", (String) data.get("trainType"));
							baseActivity.AddHashMap("page", (String) data.get("page"));
							baseActivity.AddHashMap("trainNo", (String) data.get("trainNo"));
						}else if(application.equals("GetHistoryOrderList")){ // 火车票历史订单列表
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("beginDate", (String) data.get("beginDate"));
							baseActivity.AddHashMap("endDate", (String) data.get("endDate"));
							baseActivity.AddHashMap("page", (String) data.get("page"));
							baseActivity.AddHashMap("pageSize", (String) data.get("pageSize"));
						}else if(application.equals("GetStationHouseList")){ // 车站候车室查询
							baseActivity.AddHashMap("houseFlag", (String) data.get("houseFlag"));
						}else if(application.equals("GetHistoryLinkManInfo")){
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
						}else if(application.equals("SaveTrainOrderInfo")){ // 保存火车票订单历史
							baseActivity.AddHashMap("trainInfo", (String) data.get("trainInfo"));
							baseActivity.AddHashMap("passenageInfo", (String) data.get("passenageInfo"));
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("contactInfo", (String) data.get("contactInfo"));
							baseActivity.AddHashMap("expInfo", (String) data.get("expInfo"));
						}else if(application.equals("SaveLinkManInfo")){ // 保存联系人信息
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("linkManName", (String) data.get("linkManName"));
							baseActivity.AddHashMap("linkManSex", (String) data.get("linkManSex"));
							baseActivity.AddHashMap("cardType", (String) data.get("cardType"));
							baseActivity.AddHashMap("linkManPhone", (String) data.get("linkManPhone"));
							baseActivity.AddHashMap("cardNum", (String) data.get("cardNum"));
							baseActivity.AddHashMap("linkManType", (String) data.get("linkManType"));
							baseActivity.AddHashMap("sequenceNum", (String) data.get("sequenceNum"));
						}else if(application.equals("UpdateLinkManInfo")){ // 修改联系人信息
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("linkManNum", (String) data.get("linkManNum"));
							baseActivity.AddHashMap("linkManName", (String) data.get("linkManName"));
							baseActivity.AddHashMap("linkManSex", (String) data.get("linkManSex"));
							baseActivity.AddHashMap("cardType", (String) data.get("cardType"));
							baseActivity.AddHashMap("linkManPhone", (String) data.get("linkManPhone"));
							baseActivity.AddHashMap("cardNum", (String) data.get("cardNum"));
							baseActivity.AddHashMap("linkManType", (String) data.get("linkManType"));
							baseActivity.AddHashMap("sequenceNum", (String) data.get("sequenceNum"));
						}else if(application.equals("DeleteLinkManInfo")){ // 删除联系人信息
							baseActivity.AddHashMap("mobileNo", (String) data.get("mobileNo"));
							baseActivity.AddHashMap("linkManNum", (String) data.get("linkManNum"));
						}else{
							// Any action not named above forwards every key of the payload except
							// "application". Each value goes through getString, so {"page":2} is
							// added as "page" -> "2".
							for (@SuppressWarnings("unchecked")
								 Iterator<String> iter = data.keys(); iter.hasNext();) {
								String key = iter.next();
								String value = data.getString(key);
								LogUtil.printInfo(key+":"+value);
								if (!key.equals("application")) {
									baseActivity.AddHashMap(key, value);
								}
							}
						}
					}
				} catch (Exception e) {
					// Swallows any failure while reading the payload. Execution then falls through
					// to startAction with whatever parameters were added before the error.
					e.printStackTrace();
				}
				// Runs for every payload, including a blank application or one that failed
				// part-way. The callbackContext is handed on here, and no other path in this class
				// answers it.
				baseActivity.startAction(baseActivity.getResources().getString(R.string.msg_wait_to_query),true, false,callbackContext);
			}
		});

	}

}
