/*
 * Serves the actions that the Cordova web page calls. execute runs each action on the Cordova
 * thread pool and hands it to a helper that reads or writes the shared preferences, builds header
 * or token JSON, hashes or encrypts a password, starts an activity, requests a location or starts
 * a payment. Payment keeps state across calls: doPay stores mCallbackContext and jsonResult here
 * and the callback on the application object, then onActivityResult answers through the stored
 * callback according to the result code. The credit list flow saves the request string and
 * callback, opens a web page, and answers later from EventBus events, received between initialize
 * and onDestroy.
 */
package com.vallanor.impay.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import cn.lansatec.libproject.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.vallanor.impay.activity.BundWxActivity;
import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.activity.CreditCardCertListActivity;
import com.vallanor.impay.activity.RennemexApplication;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.LocationInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.AESDecrypt;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.DateUtil;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.syvano.android.sdk.facerecognition.fppactivity.WebActivity;
import com.syvano.android.sdk.facerecognition.fppmodel.EventUI;
import com.syvano.android.sdk.facerecognition.fpputil.JsonUtil;
import com.syvano.android.sdk.facerecognition.fpputil.UIUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaJFService extends CordovaPlugin {
	/**
	 * Host activity taken from Cordova; initialize requires it to be a BaseActivity, and
	 * doXmlRequest sends its requests through it.
	 */
	private BaseActivity activity;
	public SharedPreferences mSettings;

	private PayInfo payInfo;
	private Context context;

	/**
	 * Created by doPay holding the order number; onActivityResult adds respCode to it and sends no
	 * reply while it is still null.
	 */
	private JSONObject jsonResult = null;

	/**
	 * Set only for the doPay action, before the worker runs, so onActivityResult can answer that
	 * same JavaScript call.
	 */
	private CallbackContext mCallbackContext = null;

	/**
	 * Keys of the header JSON built by getPhoneBaseMessage1.
	 */
	private final String TRANSLOG = "transLog";
	private final String TRANSDATE = "transDate";
	private final String TRANSTIME = "transTime";
	private final String OSTYPE = "osType";
	private long transLog;

	CryptoUtils cryptoUtils;

	/**
	 * Kept by the enterTheCreditList action and answered by onEvent for statuses 0 and 1.
	 */
	private CallbackContext zhangZhongCallBack;

	/**
	 * Query string appended to the credit list page address.
	 */
	private String urlStr;

	/**
	 * Appended to the URL-encoded password before hashing in onMD5Pwd.
	 */
	public static final String MD5KEY = "YOUR_MD5_KEY";

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		context = cordova.getActivity();
		LogUtil.printError("CordovaJFService");
		LogUtil.printInfo("CordovaJFService initialize");
		activity = (BaseActivity) cordova.getActivity();
		activity.initNetwork();
		payInfo = activity.payInfo;
		mSettings = activity.mSettings;
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with the register call in initialize.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		LogUtil.printInfo("onActivityResult");
		// Branches on resultCode, not requestCode. Codes 128, 130 and 133 count as success only
		// when a result Intent came back, for example 130 with a null intent calls error with
		// respCode false; 129 is always success; any other code sends no reply.
		switch (resultCode) {
		case 128:
		case 130:
		case 133:
			if (intent == null) {
				LogUtil.printInfo("error or cancel");
				if (jsonResult != null) {
					try {
						jsonResult.put("respCode", false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCallbackContext.error(jsonResult);
				}
			} else {
				LogUtil.printInfo("success");
				if (jsonResult != null) {
					try {
						jsonResult.put("respCode", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCallbackContext.success(jsonResult);
				}
			}
			break;
		case 129:// 成功返回
			LogUtil.printInfo("success");
			if (jsonResult != null) {
				try {
					jsonResult.put("respCode", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCallbackContext.success(jsonResult);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean execute(final String action, final JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		LogUtil.printInfo("CordovaJFService execute:" + args.toString());
		// Only doPay stores its callback in the field; other actions use the callbackContext
		// captured by the runnable.
		if ("doPay".equals(action)) {
			this.mCallbackContext = callbackContext;
		}
		// Every action runs off the UI thread and execute returns true at once; results reach the
		// page later through the callback, and work that needs the UI thread is posted back with
		// runOnUiThread.
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					LogUtil.printError("web调用插件action：", action + "devmark");

					// Runs before every action and closes the main menu's loading dialog when that
					// activity exists.
					closeWXLicaiLoadDialog();
					if (action.equals("getEnv")) {

						callbackContext.success(getPhoneBaseMessage1());
					} else if (action.equals("RSAEncode")) {

						// Expects args[0] to be an object; a missing password or account becomes
						// an empty string through optString.
						JSONObject ja = args.getJSONObject(0);
						callbackContext.success(onRSAPwd(
								ja.optString("password"),
								ja.optString("account")));

					} else if (action.equals("MD5Encode")) {

						callbackContext.success(onMD5Pwd(args.getString(0)));

					} else if (action.equals("getPerference")) {
						callbackContext
								.success(onGetPreferenceValuesToKey(args));
					} else if (action.equals("setPerference")) {
						// Saves the keys of args[0] without sending any callback reply.
						onSavaParams(args);
					} else if (action.equals("getTokenData")) {

						callbackContext.success(getPhoneBaseMessage());

					} else if (action.equals("pushToAddWithdrawAccountView")) {
						startActivity();
					} else if ("isHiddenTabBar".equals(action)) {
						
						String msg = args.getString(0).toString();
						isShowTabBar(msg);
					} else if ("shareToSMS".equals(action)) {
						String smsBody = args.getString(0).toString();
						startSharedForSMS(smsBody);
					}else if("OpenSignPanelWhenSessionExpired".equals(action)){
						sessionExpired();
					} else if ("doPay".equals(action)) {
						// args[0] is the order JSON as a string, parsed in doPay.
						doPay(args.getString(0), callbackContext);
					} else if ("doPaySdk".equals(action)
							|| "getAppInfoSdk".equals(action)) {
						// 这两个动作在此不做处理
					} else if (action.equals("getBankParams")) {
						getBankParams(callbackContext);
					} else if ("bindWX".equals(action)) {
						bindWeiXin(callbackContext);
					} else if ("creditCardValidate".equals(action)) {
						// Starts the activity from the worker thread and replies with an empty
						// success at once.
						Intent it = new Intent(context,
								CreditCardCertListActivity.class);
						context.startActivity(it);
						callbackContext.success();
					} else if(action.equals("jfPreXmlRequest")){
						doXmlRequest(args.getString(0),callbackContext);
						/**
						 * 获取GPS坐标
						 */
					} else if ("getLocation".equals(action)) {
						// Kept for MyListener; a second request before the first fix replaces it.
						locationCallBack = callbackContext;
						cordova.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getLocation(cordova.getActivity());
							}
						});

					} else if ("enterTheCreditList".equals(action)) {
						LogUtil.printError("args is:" + String.valueOf(args));
						// Expects args[0] to be an array whose first element is an object holding
						// a req string.
						JSONArray ja = args.getJSONArray(0);
						JSONObject jo = ja.getJSONObject(0);
						urlStr = jo.getString("req");
						LogUtil.printError("urlStr is:" + urlStr);
						zhangZhongCallBack = callbackContext;
						enterTheCreditList(context);
					} else if ("dismissTheCreditList".equals(action)) {
						dismissTheCreditList(context);
					}
				} catch (Exception ex) {
					LogUtil.printError("App Exception- CordovaJFService");
					callbackContext.error(String.valueOf(ex));
				}
			}
		});
		return true;
	}

	private CallbackContext locationCallBack;
	private LocationClient mLocationClient = null;
	MyListener locationListener;
	private LocationInfo locationInfo = null;

	private double longitude;
	private double latitude;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;// 高精度
	private String tempcoor = "gcj02";

	/*** 得到gps坐标 */
	private void getLocation(Context context1) {

		// Stops and drops the client of an earlier request so it does not keep running beside the
		// new one.
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(context1.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// Asks for a fix every 1000 ms; MyListener stops the client after the first non-null fix.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		locationListener = new MyListener();
		mLocationClient.registerLocationListener(locationListener);
		mLocationClient.start();
	}

	// 进入查看信用列表
	private void enterTheCreditList(final Context context1) {

		// The page address ends with urlStr, so the enterTheCreditList action must set urlStr
		// before this runs.
		cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(cordova.getActivity(),
								WebActivity.class);
						intent.putExtra(
								"url",
								"https://c2auth.syvano.com.cn/iridium/html/newlist.html?"
										+ urlStr);
						cordova.getActivity().startActivity(intent);
					}
				});
	};

	private void dismissTheCreditList(final Context context2) {

		// Finishes the whole host activity, not only the credit list page.
		cordova.getActivity().finish();
	};

	@Subscribe
	public void onEvent(EventUI event) {

		// Status 107 with a data status of 0 only shows a toast; statuses 0 and 1 answer the
		// credit list caller with that status as a string.
		if (event.getStaus() == 107) {
			if (JsonUtil.getInt(JsonUtil.loadJSON(event.getData()), "status") == 0) {
				UIUtils.showToastShort("成功授权了");
			}
		}
		if (event.getStaus() == 0) {
			LogUtil.printError("status = "
					+ JsonUtil
							.getInt(JsonUtil.loadJSON(event.getData()), "status")
					+ "返回eventUI.getData() = " + event.getData());
			// zhangZhongCallBack must have been set by an enterTheCreditList call before such an
			// event arrives.
			zhangZhongCallBack.success("0");
		}
		if (event.getStaus() == 1) {

			LogUtil.printError("status = "
					+ JsonUtil
							.getInt(JsonUtil.loadJSON(event.getData()), "status")
					+ "提交eventUI.getData() = " + event.getData());
			zhangZhongCallBack.success("1");
		}
	}

	/**
	 * Receives fixes from the client started in getLocation and answers locationCallBack.
	 */
	class MyListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A non-null fix replies with longitude and latitude, then the finally block stops and
			// drops the client, so one request gets one reply.
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				JSONObject jo = new JSONObject();
				try {
					jo.put("longitude", longitude);
					jo.put("latitude", latitude);
					locationCallBack.success(jo);
				} catch (JSONException e) {
					locationCallBack.error("获取GPS失败");
					e.printStackTrace();
				} finally {
					// 关闭定位
					mLocationClient.unRegisterLocationListener(locationListener);
					mLocationClient.stop();
					locationListener = null;
					mLocationClient = null;
				}
			} else {
				// A null fix resets both coordinates to zero and reports an error; the client is
				// not stopped in this branch.
				longitude = 0.0f;
				latitude = 0.0f;
				locationCallBack.error("获取GPS失败");
			}
		}

	}

	/**
	 * Reads the name, identity and phone number from preferences, leaves the card fields empty,
	 * adds fixed company values, and returns the string that AESDecrypt.encryption builds from
	 * these ten values.
	 */
	protected void getBankParams(CallbackContext mCallbackContext) {

		String realName = mSettings.getString("realName", "");
		String usrIdentity = mSettings.getString("usrIdentity", "");
		// Filled from the saved phone number key.
		String bankCardNum = mSettings.getString("BINDPHONENUM", "");
		String cardtype = "";
		String cardNo = "";
		String bankShort = "";
		String bankNo = "";
		String sCompanyShortID = "示例科技";
		String sCompanyID = "31151";
		String sURL = "http://www.baidu.com/";

		String msgBody = AESDecrypt.encryption(realName, usrIdentity,
				bankCardNum, cardtype, cardNo, bankShort, bankNo,
				sCompanyShortID, sCompanyID, sURL);

		mCallbackContext.success(msgBody);

	}

	/**
	 * Parses the JSON string into a map: the application value becomes payInfo's action, each
	 * other entry becomes a request parameter on the activity, then startAction sends the request
	 * and answers through the callback.
	 */
	protected void doXmlRequest(String string, CallbackContext callbackContext) {
		HashMap<String, String> params = new HashMap<String, String>();
		Map<String,Object> parmas_map =com.vallanor.impay.utils.JsonUtil.getMapForJson(string);
    	// The first pass only looks for application, so the action is set before the second pass
    	// adds the other entries.
    	for(Map.Entry<String,Object> entry : parmas_map.entrySet()){
    		if(entry.getKey().equals("application"))
			{
				payInfo.setDoAction(entry.getValue().toString());
				break;
			}
    	}
    	for(Map.Entry<String,Object> entry : parmas_map.entrySet()){
    		if(!entry.getKey().equals("application"))
			{					
    			activity.AddHashMap(entry.getKey(), entry.getValue().toString());
			}
    	}
    	activity.startAction("正在获取数据", false, false, callbackContext);
	}

	/**
	 * 支付的时候接口
	 * 
	 * @param requestUrl
	 */

	protected void doPay(String requestUrl, CallbackContext callbackContext) {
		LogUtil.printInfo("doPay,requestUrl=" + requestUrl);
		try {
			// Sets the action before the order fields are copied into the shared payInfo.
			payInfo.setDoAction("SubmitOrder");
			// 支付
			jsonResult = new JSONObject();
			JSONObject json = new JSONObject(requestUrl);
			if (json != null) {
				String orgOrderNo;
				payInfo.setProductType(json.getString("merchantName"));

				// An amount with a decimal point is cut there before decoding, for example 12.50
				// becomes 12; a whole amount passes unchanged.
				String money = json.getString("orderAmt");
				if (money.indexOf(".") == -1)
					payInfo.setTransactAmount(MoneyEncoder.decodeFormat(json
							.getString("orderAmt")));
				else {
					money = money.substring(0, money.indexOf("."));
					payInfo.setTransactAmount(MoneyEncoder.decodeFormat(money));
				}

				payInfo.setMerchantId(json.getString("merchantId"));
				payInfo.setProductId(json.getString("productId"));

				// getString throws when any of these fields is missing, which is caught below.
				orgOrderNo = json.getString("orgOrderNo");
				LogUtil.printError("no is ===>" + orgOrderNo);
				payInfo.setOrgOrderNo(orgOrderNo);
				payInfo.setOrderDesc(json.getString("orderDesc"));
				payInfo.setOrderRemark(json.getString("orderRemark"));
				jsonResult.put("orgOrderNo", orgOrderNo);// 接受结果
				
				// The callback is also stored on the application object so the payment broadcast
				// receiver can answer the same call.
				RennemexApplication application =(RennemexApplication)this.cordova.getActivity().getApplication();
				application.setCallbackContext(callbackContext);
				Intent intent = new Intent();
				intent.setClass(this.cordova.getActivity(),
						CommonPayMethodActivity.class);

				intent.putExtra("payInfo", payInfo);
				// Passing this plugin makes Cordova route the result to onActivityResult; request
				// code 1 is not checked there.
				this.cordova.startActivityForResult((CordovaPlugin)this, intent, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse or missing-field failure still replies through success with the text failed,
			// not through error.
			callbackContext.success("failed");
		}

	}
	/**
	 * Opens the login screen and finishes the host; context must be an Activity for the cast.
	 */
	private void sessionExpired(){
    	Intent intent = new Intent(context, LoginActivity.class);
    	context.startActivity(intent);          
        ((Activity)context).finish();  
	}

	/**
	 * Opens the SMS composer with msg as the body; a null msg becomes the text null through the
	 * string concatenation.
	 */
	private void startSharedForSMS(String msg) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", "" + msg);
		sendIntent.setType("vnd.android-dir/mms-sms");
		context.startActivity(sendIntent);
	}

	/**
	 * Opens the receiving bank list with fixed extras and the saved real name.
	 */
	private void startActivity() {
		Intent intent = new Intent(context, RecvBankListActivity.class);
		intent.putExtra("bindType", "01");
		intent.putExtra("realName", mSettings.getString("realName", ""));
		intent.putExtra("cashAmt", "");
		intent.putExtra("itemFailure", true);
		intent.putExtra("flag", "wangxin");
		context.startActivity(intent);
	}

	private void closeWXLicaiLoadDialog() {
		// The call is skipped while the static mainAct is null.
		MainMenuActivity mainAct = MainMenuActivity.mainAct;
		if (mainAct != null) mainAct.closeWXLicaiLoadDialog();
	}

	private void isShowTabBar(String flag) {
		boolean hasShowBtn = false;

		// Only the exact string show gives true; any other value, null included, passes false.
		if ("show".equals(flag)) {
			hasShowBtn = true;
		}
		MainMenuActivity mainAct = MainMenuActivity.mainAct;
		if (mainAct != null) mainAct.isShowmMainBottom(hasShowBtn);
	}

	/**
	 * Stores each key of args[0] as a string, committing after each key; non-string values are
	 * converted by getString.
	 */
	private void onSavaParams(JSONArray jsonArray) throws JSONException {
		LogUtil.printError("jsonArray.length()===" + jsonArray.length());
		JSONObject json = jsonArray.getJSONObject(0);
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next(); // 获得key
			String value = json.getString(key);
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(key, value).commit();
		}
	}

	/**
	 * Returns the value saved under the key in args[0], or an empty string when there is none.
	 */
	private String onGetPreferenceValuesToKey(JSONArray jsonArray)
			throws JSONException {
		return mSettings.getString(jsonArray.getString(0), "");
	}

	/**
	 * Encrypts the password together with the account through CryptoUtils.pwdRSA, using the fixed
	 * key string below.
	 */
	public String onRSAPwd(String pwd, String account) {

		String str = CryptoUtils
				.pwdRSA(
						pwd,
						account,
						"D9BB61E418730023EDD72DA6E37183468239E19D837390CC762D9BDE9C4BCA658F50973C1E036F2F645A35338128AAB407144E7806B4E8550031830CB5E3CE5F164D5050B0A1BC94CAAFBF3ED6037AF2BD417C2120814667EC2B011AF278152A83C1022DDE89A0B4B2DE2DF0B5C4D2E17F0B4D71AE6B7CFCA4465E2216C95129");
		return str;

	}

	/**
	 * URL-encodes the password as UTF-8, appends MD5KEY, hashes and upper-cases the hash; if
	 * encoding fails it returns an empty string.
	 */
	public String onMD5Pwd(String psw) {
		String result = "";
		try {
			psw = URLEncoder.encode(psw, "utf-8") + MD5KEY;
			result = CryptoUtils.MD5(psw).toUpperCase(Locale.getDefault());
			return result;
		} catch (UnsupportedEncodingException e) {
			LogUtil.printError("MD5加密失败。");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds the token payload from the saved phone, device serial, token and auth flag plus fixed
	 * client values and app resources; missing preferences become empty strings and authflag
	 * defaults to 0.
	 */
	private JSONObject getPhoneBaseMessage() throws JSONException {
		String authFlag = mSettings.getString("authFlag", "0");
		JSONObject jsonObject = new JSONObject();
		jsonObject.putOpt("appUser", "rennemex");
		jsonObject.putOpt("clientType", "02");
		jsonObject.putOpt("phone", mSettings.getString("BINDPHONENUM", ""));
		jsonObject.putOpt("rennemexVersion", "3.8.2");
		jsonObject.putOpt("mobileSerialNum", mSettings.getString("imei", ""));
		jsonObject.putOpt("token", mSettings.getString("token", ""));
		jsonObject.putOpt("appname",
				context.getResources().getString(R.string.app_name));
		jsonObject.putOpt("hotline", Constants.SERVICE_TEL);
		jsonObject.putOpt("company", context
				.getResources().getString(com.vallanor.impay.ui.rennemex.R.string.text_copyright));
		jsonObject.putOpt("authflag", authFlag);

		return jsonObject;

	}

	/**
	 * Marks the transaction log for update, saves its current number from CryptoUtils under
	 * TRANS_LOG_NO, and reads it back into a header with the OS type, date and time.
	 */
	private JSONObject getPhoneBaseMessage1() throws JSONException {

		cryptoUtils = CryptoUtils.getInstance();
		cryptoUtils.setTransLogUpdate(true);
		// Long.parseLong throws on a non-numeric number, which execute sends back as an error.
		mSettings.edit()
				.putLong("TRANS_LOG_NO",
						Long.parseLong(CryptoUtils.getInstance().getTransLogNo()))
				.commit();
		long translog = mSettings.getLong("TRANS_LOG_NO", 0);
		LogUtil.printError("==这是translog的值如下：==", translog + "devmark");
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(OSTYPE, "android" + android.os.Build.VERSION.RELEASE);
		jsonObject.putOpt(TRANSLOG, translog + "");
		jsonObject.putOpt(TRANSDATE, DateUtil.getCurrentTimeFormType1() + "");
		jsonObject.putOpt(TRANSTIME, DateUtil.getCurrentTimeFormType2() + "");
		LogUtil.printError("获取参数头的值如下：", jsonObject.toString() + "devmark");
		return jsonObject;

	}

	/**
	 * Any wx_user_code other than 0, an empty one included, counts as unbound. Either way the
	 * reply succeeds only when wx_agents_code is 0 and a QR code address is saved, with status
	 * false and the binding screen opened when unbound, status true when bound; otherwise it
	 * errors and shows a toast on the UI thread.
	 */
	private void bindWeiXin(CallbackContext callbackContext) {
		String FWHStatus = mSettings.getString("wx_user_code", "");// 服务号是否绑定的状态
		String agentStatus = mSettings.getString("wx_agents_code", "");
		String qrcodeUrl = mSettings.getString("qrcode_url", "");
		if (!FWHStatus.equals("0")) {
			// 未绑定
			Intent intent = new Intent(context, BundWxActivity.class);
			intent.putExtra("bundFlag", "1");
			if (agentStatus.equals("0") && !qrcodeUrl.equals("")) {
				JSONObject json = new JSONObject();
				try {
					json.put("status", false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("bundFlag", "1");
				context.startActivity(intent);
				callbackContext.success(json);
			} else {
				callbackContext.error("暂未开通微信号！");
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "暂未开通微信号！", Toast.LENGTH_LONG).show();
					}
				});
			}
		} else {
			// 已经绑定
			if (agentStatus.equals("0") && !qrcodeUrl.equals("")) {
				JSONObject json = new JSONObject();
				try {
					json.put("status", true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(json);
			} else {
				callbackContext.error("暂未开通微信号！");
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "暂未开通微信号！", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

}
