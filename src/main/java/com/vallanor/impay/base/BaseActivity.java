/*
 * Base screen that sends requests to the server through HttpsUtils on a worker thread and hands
 * the results back to the UI thread through a Handler. A subclass fills payInfo and params with
 * initNetwork and AddHashMap, then calls one of the startAction variants, which set the isXML and
 * isDirect flags, show a loading dialog and start actionThread. The thread stores the response in
 * mEXMLData and any error text in strException, saves the transaction log number, and posts
 * message 263 (XML) or 264 (JSON). The handler dismisses the dialog and routes by result code to
 * handleResult, onError, a plugin callback in callBackHashMap, or a login prompt, while isRunning
 * blocks overlapping requests. The class also offers shared UI helpers: notice bar, title, toasts,
 * dialogs, hiding the keyboard on outside taps, an SMS receiver and SDK result broadcasts.
 */
package com.vallanor.impay.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.UserInstructionActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.CommonResponse;
import com.vallanor.impay.protocol.CommonResponse2;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.receiver.SMSBroadcastReceiver;
import com.vallanor.impay.sdk.CommonPayResultCodeSDK;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;
import com.zalrinor.ext.NFCPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity { 
	
	/**
	 * Worker body for the main request flow. It relies on doAction having already attached params
	 * to payInfo and set isDirect, and it writes mEXMLData and strException for the handler to
	 * read later.
	 */
	public class actionThread implements Runnable { 

		public actionThread() { 
		} 

		public void run() { 
			// Empty strException is what the handler treats as "no network error", so it is reset
			// before every attempt.
			strException = ""; 
			try { 

				// Clears the cancel flag that the loading dialog's cancel listener sets, so an
				// earlier cancel does not abort this request.
				mHttpsUtil.setCanceled(false);
				mEXMLData = mHttpsUtil.HttpsPost(BaseActivity.this, isDirect, 
						payInfo.getDoAction(), payInfo);
				LogUtil.printInfo("网络请求"+payInfo.getDoAction()+  "获取数据成功！");
			} catch (Exception e) { 
				// On failure mEXMLData is not reassigned, and the HttpsUtils message becomes
				// strException, which the handler passes to onError with RESULTCODE_NET_ERROR.
				strException = mHttpsUtil.getExceptionMsg(); 
				e.printStackTrace(); 
			} 
			
			// The log number is saved only when it grew, and this runs whether or not the post
			// succeeded. For example, stored 41 and current 42 writes 42, while stored 42 and
			// current 42 writes nothing. onCreate reads this value back.
			long curLog = mSettings.getLong("TRANS_LOG_NO", 0); 
			if(Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog) {
				mSettings.edit().putLong("TRANS_LOG_NO", Long.parseLong(CryptoUtils.getInstance().getTransLogNo())).commit(); 
			}
			
			// If isRunning was cleared meanwhile by a dialog cancel or clear(), nothing is posted
			// and the response is dropped.
			if(isRunning) {
				Message msg = new Message(); 
				// The message carries a null obj so the handler takes the main path rather than
				// handleThreadResult. 263 selects XML handling and 264 selects JSON handling.
				if(isXML) {
					LogUtil.printInfo("isXML");
					sendHandlerMessage(263, null); 
				} else {
					LogUtil.printInfo("is not XML");
					sendHandlerMessage(264, null); 
				}
			}
		} 
	} 

	/**
	 * Forwards clicks to onHandleClick so subclasses can override one method. onCreate creates one
	 * instance as listener_v.
	 */
	public class ViewOnClickListener implements View.OnClickListener { 
		ViewOnClickListener() { 
		} 
		public void onClick(View v) {
			onHandleClick(v);
		} 

	} 

	/**
	 * With false, onResume no longer finishes this screen when the shared quit flag is set.
	 */
	public void setIsCheckStatus(boolean isNeedCheckStatus){
		isCheckStatus = isNeedCheckStatus;
	}
	
	/**
	 * Static, so every onCreate overwrites it and it holds the name of the most recently created
	 * activity.
	 */
	public static String TAG = "";  
	
	public CallbackContext callbackContext; 
	
	public static IpayXMLData saved_mEXMLData = null; 
	
	public ViewOnClickListener listener_v;
	
	public static PayInfo saved_payInfo;
	
	/**
	 * Each request parameter is stored as its own single-entry map. doAction attaches this list to
	 * payInfo, and initNetwork replaces it with a new list.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * Response of the latest main-flow request, written by actionThread and read by the handler.
	 */
	public IpayXMLData mEXMLData = null;
	
	public PayInfo payInfo = null;

	private Custom9LoadDialogBuilder loadDialog = null; 
	
	public String strException = "";
	
	/**
	 * Set by doAction, and cleared by the handler, by the dialog's cancel listener, or by clear().
	 * The two- and three-argument doAction variants return early while it is true.
	 */
	public boolean isRunning = false;
	
	/**
	 * Interrupted by the handler once the result arrives and by the dialog's cancel listener.
	 */
	public Thread actionThread = null;
	
	private HttpsUtils mHttpsUtil;  
	
	/**
	 * Chosen by the startAction variant. It decides whether the worker posts 263 or 264.
	 */
	private boolean isXML = true;
	
	/**
	 * Passed to HttpsPost. Only startActionForQZ sets it to false.
	 */
	private boolean isDirect = true;  
	 
	private boolean isCancel = false;
	
	/**
	 * Opened in onCreate, so none of the methods that read settings may run before it.
	 */
	public SharedPreferences mSettings = null;
	
	/**
	 * Maps a doAction name to the plugin callback waiting for it. Entries are removed once
	 * answered, and clear() empties the map without answering the callbacks.
	 */
	public HashMap<String, CallbackContext> callBackHashMap = new HashMap<String, CallbackContext>(); 
	/**
	 * Both parsers are created on first use and reused for later JSON responses.
	 */
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;
	// 设置是否需要关闭该页面
	private boolean isCheckStatus = true;
	
	/**
	 * Gates the loading dialog and the error toast. The four-argument startAction overwrites it,
	 * so the value persists into later requests.
	 */
	public boolean isShow = true;
	
	/**
	 * Kept so onDestroy can unregister the receiver that registerSMSBroadcastReceiver registered.
	 */
	SMSBroadcastReceiver smsReceiver;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		
		getScreenSize();

		LogUtil.printInfo("currentActivity:" + getLocalClassName());
		
		TAG = this.getLocalClassName();
		listener_v = new ViewOnClickListener(); 
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		mSettings = this.getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// Each new screen starts with the shared quit flag off. Another screen's onResume finishes
		// that screen only while the flag is true.
		mSettings.edit().putBoolean("quit_funtion", false).commit();//关闭公共退出的操作
		
		// 初始化交易流水号
		long log =Long.parseLong( CryptoUtils.getInstance().getTransLogNo());
		// The log number is restored only when the in-memory counter is still 0, so a higher value
		// already held in this process is kept.
		if(log==0)
			CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
	} 
	
	@Override 
	protected void onStart() { 
		super.onStart(); 
	} 

	@Override 
	protected void onStop() { 
		super.onStop(); 
	} 
	
	@Override
	protected void onResume() {
		// The quit check runs before super.onResume. When the flag is set the screen returns
		// result 128 and finishes.
		if (isCheckStatus) {
			if(mSettings.getBoolean("quit_funtion",false)){
				setResult(128);
				finish();
			}
		}
		super.onResume();
		// NFC dispatch is turned off for this screen on every resume.
		NFCPay.getInstance().disableNFC(this);
	}
	
	@Override 
	protected void onDestroy() { 
		
		// clear() sets isRunning to false, so a worker that finishes after destruction posts
		// nothing. It also drops the dialog, payInfo and pending callbacks.
		clear();
		
	 	System.gc();
		if(smsReceiver!=null){
			unregisterReceiver(smsReceiver);
		}
		super.onDestroy(); 
		
	} 
	
	/**
	 * Unregistering a receiver that is not registered throws, so the exception is printed instead
	 * of crashing the caller.
	 */
	public void unregisterBaseReceiver(BroadcastReceiver mReceiver){
		if(mReceiver!=null){
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * get screen size
	 */

	public void getScreenSize() {
		// Stores the display size in the global MVariable fields. onCreate calls this, so the
		// values reflect the latest screen created.
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		MVariable.SCREEN_WIDTH = mDisplayMetrics.widthPixels;
		MVariable.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;
	}
	
	

	
	/**
	 * Posts an "ICWriteBack" request on its own thread using a fresh PayInfo and parameter list,
	 * so it does not touch payInfo, params, isRunning or the handler. Its response is ignored and
	 * failures are only printed.
	 */
	public void sendICDataToService(final IpayXMLData ipayXMLData,final int result,final byte[] arg1, final byte[] arg2, final PayInfo payInfoOut){
		LogUtil.printInfo(TAG,"***********sendICDataToService**********");
		if (ipayXMLData == null) {
			LogUtil.printError("ipayXMLData is null");
		}else{
					
			Thread thread = new Thread(){
				@Override
				public void run(){
					PayInfo payInfo = new PayInfo();
					ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();;
					payInfo.setIMEI(mSettings.getString("imei", ""));
					payInfo.setIPAddress(mSettings.getString("ip_address", ""));
					// The card data goes as upper-case hex, e.g. bytes {0x9f, 0x26} become "9F26".
					AddHashMap(params, "icData", ByteUtils.byteArray2HexString(arg2).toUpperCase());
					// Order fields are added only when the response carries an order id. The
					// amount comes from payInfoOut, encoded by MoneyEncoder.
					if(ipayXMLData.getOrderId()!=null){
						AddHashMap(params, "orderId", ipayXMLData.getOrderId());
						AddHashMap(params, "mobileNo", mSettings.getString("BINDPHONENUM", ""));
						AddHashMap(params, "merchantId", "0000000000");
						AddHashMap(params, "orderAmt", MoneyEncoder.encodeToPost(payInfoOut.getTransactAmount()));
					}
					if(!payInfo.isFromSDK()){
						payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
					}

					payInfo.setParam(params);
					try {
						HttpsUtils.getInstance().HttpsPost(BaseActivity.this, true, "ICWriteBack", payInfo);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					
				}
			};
			
			thread.start();
						 
		}
		
			
			
	}
	
	/**
	 * 把IC卡返回的数据写回CSwiper
	 * @param csAdapter
	 * @param resultCode
	 * @param mEXMLData
	 */
	public void writeDataBackToIC(final CSwiperAdapter csAdapter, final int resultCode, final IpayXMLData mEXMLData){
		// Runs only when the adapter asks for a write-back. If getDeviceType throws, the type is
		// treated as 0, which skips the write.
		if(csAdapter!=null&&csAdapter.isNeedWriteBackIC()){
			int deviceType;
			try {
				deviceType = csAdapter.getDeviceType();
			} catch (Exception e) {
				e.printStackTrace();
				deviceType = 0;
			}

			if(deviceType>0){
				Thread writeThread = new Thread(){
					public void run(){
						super.run();
						if(mEXMLData!=null){
							String errorCode = mEXMLData.getResultValue();
							String icData = mEXMLData.getJSONData();
							// Nothing is written when the response has no JSON data.
							if(icData!=null&&!icData.equals("")){
								try {
									LogUtil.printError("writeDataBackToIC:"+errorCode.substring(2)+" "+mEXMLData.getJSONData());
									// The adapter receives the result value without its first two
									// characters (e.g. "0000" becomes "00") and the JSON data as
									// bytes. The write runs off the UI thread, and errors are
									// printed.
									csAdapter.writeBackICData(errorCode.substring(2), mEXMLData.getJSONData().getBytes());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				};
				writeThread.start();
		}
	}
	}

	/**
	 * Requires the current layout to contain iv_user_instruction_lay. The view is made visible,
	 * and a click opens UserInstructionActivity with the INTRO_CODE and type extras.
	 */
	public void showUserInsturctionByType(final String intructionCode,final boolean text){
		LinearLayout btn = (LinearLayout) findViewById(R.id.iv_user_instruction_lay);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, UserInstructionActivity.class);
				intent.putExtra("INTRO_CODE", intructionCode);
				intent.putExtra("type", text);
				
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Same as showUserInsturctionByType with type set to true.
	 */
	public void showUserInstructionBtn(final String intructionCode){
		showUserInsturctionByType(intructionCode,true);
	}
	
	/**
	 * Default does nothing. Subclasses override it to handle clicks routed through listener_v.
	 */
	protected void onHandleClick(View v){
		return;
	}

	/**
	 * 初始化公共提示条
	 * @param noticeCode
	 */
	public void initNotice(String noticeCode){
		// The whole lookup sits in a try, so a missing view or other error is printed rather than
		// thrown.
		try {
			tv_notice = (TextView)findViewById(R.id.tv_notice);
			
			if(tv_notice!=null){
				// Uses the "intro" string cached in settings. The bar is hidden when there is no
				// cache, when no notice code matches, or when parsing fails.
				if(StringUtils.isBlank(mSettings.getString("intro", ""))){
					tv_notice.setVisibility(View.GONE);
				}else{
					IntroduceResponse introResponse = new IntroduceResponse();
					try {
						introResponse.parseResponse(mSettings.getString("intro",""));
						ArrayList<NoticeInfo> introList = introResponse.getList();
						int i=0;
						for(i=0;i<introList.size();i++){
							if(introList.get(i).getCode().equals(noticeCode)){
								LogUtil.printInfo(introList.get(i).getContent());
								// Replaces the literal four-character text backslash-r-backslash-n
								// (not real control characters) with <br> so Html.fromHtml shows a
								// line break.
								String notice = introList.get(i).getContent().replace("\\r\\n", "<br>");
								tv_notice.setText(Html.fromHtml(notice));
								break;
							}
						}
						// i reaches the list size only when the loop ended without a break, which
						// means no notice matched.
						if(i==introList.size()){
							tv_notice.setVisibility(View.GONE);
						}
					} catch (ParseException e) {
						e.printStackTrace();
						tv_notice.setVisibility(View.GONE);
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as initNotice but returns plain text with real newlines for the web layer. It
	 * returns "" when there is no cache, no matching code, or a parse error.
	 */
	public String getCordovaNotice(String noticeCode){
		String str = "";
		if(StringUtils.isBlank(mSettings.getString("intro", ""))){
			str = "";
		}else{
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				introResponse.parseResponse(mSettings.getString("intro",""));
				ArrayList<NoticeInfo> introList = introResponse.getList();
				int i=0;
				for(i=0;i<introList.size();i++){
					if(introList.get(i).getCode().equals(noticeCode)){
						return introList.get(i).getContent().replace("\\r\\n", "\n");
					}
				}
				if(i==introList.size()){
					return "";
				}
				return "";
			} catch (ParseException e) {
				e.printStackTrace();
				return "";
			}
		}
		return str;
	}
	
	/**
	 * 初始化标题
	 * @param title
	 */
	public void initTitle(int title){
		// A resource id of 0 leaves the current title untouched.
		if(title != 0){
			TextView tv_title = (TextView)findViewById(R.id.tv_title);
			tv_title.setText(getString(title));
		}
	}
	public void initTitle(String szTitle){
		TextView tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(szTitle);
	}

	/**
	 * 初始化网络状态
	 */
	public void initNetwork() {
		// Must run before AddHashMap(key, value) and startAction. An existing payInfo is reused,
		// but params is replaced, so pairs added before this call are lost.
		mHttpsUtil = HttpsUtils.getInstance();
		if(payInfo==null){
			payInfo = new PayInfo();
		}
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		if(!payInfo.isFromSDK()){
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		}
		// A new list is created rather than clearing the old one, so a list already attached to
		// payInfo is not emptied.
		params = new ArrayList<HashMap<String, Object>>();  
	}

	/**
	 * 设置网络连接参数
	 * @param key
	 * @param value
	 */
	public void AddHashMap(ArrayList<HashMap<String, Object>> params,String key, String value) 
	{
		// Variant that appends to a caller-supplied list, as used by the worker in
		// sendICDataToService.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		params.add(map);
	}
	
	/**
	 * Appends to the activity's current params list, which the next doAction attaches to payInfo.
	 */
	public void AddHashMap(String key, Object value){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		params.add(map);
	}
	
	/**
	 * 清理网络连接参数
	 */
	public void cleanHashMap()
	{
		if(params != null)
			params.clear();
	}

	/**
	 * Returns without doing anything while a request is running. A hint that StringUtils counts as
	 * all lower case (e.g. "loading") shows no dialog. An empty hint is not all lower case, so it
	 * shows the dialog with the default text, and so does Chinese text.
	 */
	private void doAction(String hintString, boolean cancelable, boolean isShowLoading) {
		if (isRunning) 
			return;

		if(!payInfo.isFromSDK()){
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		}
		
		LogUtil.printInfo(mSettings.getString("BINDPHONENUM", ""));
		
		// For this one merchant id, orgOrderNo from payInfo is appended to the request parameters.
		if( params != null && !TextUtils.isEmpty( payInfo.getMerchantId()) && payInfo.getMerchantId().equals("0004000021")){
			AddHashMap(params, "orgOrderNo", payInfo.getOrgOrderNo());
		}
		payInfo.setParam(params);
		isCancel = cancelable;
		// Set before the thread starts, so a second call that arrives meanwhile returns at the
		// guard above.
		isRunning = true;  
		if(!StringUtils.isAllLowerCase(hintString)&&isShow&&isShowLoading) {
			showProgressDialog(hintString, cancelable);
		}
		actionThread = new Thread(new actionThread());
		actionThread.start();
	}
	
	/**
	 * Same as the three-argument variant but ignores isShowLoading. The empty branch below means
	 * "no dialog".
	 */
	private void doAction(String hintString, boolean cancelable) {
		if (isRunning ) 
			return;

		if(!payInfo.isFromSDK()){
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		}
		
		LogUtil.printInfo(mSettings.getString("BINDPHONENUM", ""));
		
		if( params != null && !TextUtils.isEmpty( payInfo.getMerchantId()) && payInfo.getMerchantId().equals("0004000021")){
			AddHashMap(params, "orgOrderNo", payInfo.getOrgOrderNo());
		}
		payInfo.setParam(params);
		isCancel = cancelable;
		isRunning = true;  
		if(StringUtils.isAllLowerCase(hintString)||!isShow) {
			
		} else{
			showProgressDialog(hintString, cancelable);
		}
		actionThread = new Thread(new actionThread());
		actionThread.start();
	}

	// 请求结果按XML方式处理
	public void startAction(String hintString, boolean cancelable) {
		// Any exception while starting, such as a null payInfo in the log line, is printed and not
		// rethrown.
		try {
			LogUtil.printInfo("doAction="+payInfo.getDoAction()); 
			isXML = true;
			isDirect = true;
			doAction(hintString, cancelable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 请求结果按XML方式处理
	public void startAction(String hintString, boolean cancelable,boolean isShowLoading) {
		try {
			LogUtil.printInfo("doAction="+payInfo.getDoAction()); 
			isXML = true;
			isDirect = true;
			doAction(hintString, cancelable,isShowLoading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 请求结果按JSON方式处理
	public void startActionForJson(String hintString, boolean cancelable) {
		// Unlike startAction this has no try, so exceptions reach the caller. The response goes
		// through the 264 (JSON) branch.
		isXML = false;
		isDirect = true;
		doAction(hintString, cancelable);
	}

	// 非直连方式请求
	public void startActionForQZ(String hintString) {
		// Non-direct request whose loading dialog can never be canceled by the user.
		isXML = true;
		isDirect = false;
		doAction(hintString, false); 
	}
	
	/**
	 * Registers callbackContext so a Cordova plugin receives the outcome of this request.
	 */
	public void startAction(String hintString,boolean cancelable,boolean showDialog,CallbackContext callbackContext){
		isXML = true;
		isDirect = true;
		doAction(hintString, cancelable,showDialog,callbackContext);
	}

	/**
	 * Unlike the other variants this does not return early while isRunning is true, and it does
	 * not add orgOrderNo. The showDialog value is kept in isShow for later requests.
	 */
	private void doAction(String hintString, boolean cancelable,boolean showDialog,CallbackContext callbackContext){
		isShow = showDialog;
		if(!payInfo.isFromSDK()){
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		}
		payInfo.setParam(params); 
		// The callback is keyed by action name, so a second request for the same action replaces
		// the earlier callback.
		callBackHashMap.put(payInfo.getDoAction(), callbackContext); 
		isCancel = cancelable;
		isRunning = true;
		if(!StringUtils.isAllLowerCase(hintString)&&isShow)
		{
			showProgressDialog(hintString, cancelable);
		}
		actionThread = new Thread(new actionThread());
		actionThread.start();
	}
	
	/**
	 * Runs a request for the given PayInfo without touching isRunning, the dialog or mEXMLData. It
	 * registers the activity's callbackContext field under that action name.
	 */
	public void startActionOnThread(PayInfo payInfo) {
		if(!payInfo.isFromSDK()){
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		}
		callBackHashMap.put(payInfo.getDoAction(), callbackContext); 
		new ActionOnThread(payInfo).start();
	}
	
	/**
	 * Side-channel request thread. Its response arrives as msg.obj, which the handler routes to
	 * handleThreadResult.
	 */
	private class ActionOnThread extends Thread{
		private volatile boolean flag = true;
		PayInfo payInfo;
		
		public ActionOnThread(PayInfo payInfo){
			this.payInfo=payInfo;
		}
		
		public void stopTask(){
			flag = false;
		}
		
		public void run(){
			strException = ""; 
			try { 

				mHttpsUtil = HttpsUtils.getInstance();
				// The result is kept local, so the main flow's mEXMLData is left alone.
				// mHttpsUtil, however, is the shared field.
				IpayXMLData result = mHttpsUtil.HttpsPost(BaseActivity.this, isDirect, 
						payInfo.getDoAction(), payInfo);
				
				// 更新交易流水号
				long curLog = mSettings.getLong("TRANS_LOG_NO", 0); 
				if(Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog) {
					mSettings.edit().putLong("TRANS_LOG_NO", Long.parseLong(CryptoUtils.getInstance().getTransLogNo())).commit(); 	
				}

				Message msg = new Message(); 
				// isXML is read when the request finishes, so it reflects the latest startAction
				// call rather than the one active when this thread began.
				if(isXML)
					sendHandlerMessage(263, result);
				else 
					sendHandlerMessage(264, result);
				
			} catch (Exception e) { 
				e.printStackTrace();
				// Copied into final locals so the error can be delivered on the handler's thread,
				// which removes the callback and reports the HttpsUtils message.
				final String action = payInfo.getDoAction();
				final String error = HttpsUtils.getInstance().getExceptionMsg();
				myMessageHandler.post(new Runnable() {
					public void run() {
						CallbackContext cb = callBackHashMap.remove(action);
						if (cb != null) {
							cb.error(error);
						}
					}
				});
			} 
			
			stopTask();
		}
	}
	
	public void cancleDialog()
	{
		// Only a dialog that is still showing is dismissed, and the reference is dropped so
		// showProgressDialog builds a new one.
		if(loadDialog != null && loadDialog.isShowing())
		{
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
	
	private void sendHandlerMessage(int what, IpayXMLData mEXMLData) {
		// Delivered after 700 ms on the handler's thread. A null obj selects the main result path,
		// and a non-null obj selects handleThreadResult.
		Message msg = myMessageHandler.obtainMessage();
		msg.obj = mEXMLData;
		msg.what = what;
		myMessageHandler.sendMessageDelayed(msg, 700);
	}
 
	// 处理多线程联网的结果
	protected void handleThreadResult(IpayXMLData mEXMLData) { 
		
	}
	
	/**
	 * Called on the UI thread with mEXMLData, both for successful responses and for the actions
	 * the handler passes through regardless of result code.
	 */
	protected abstract void handleResult(IpayXMLData mEXMLData); 
	
	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	public Handler myMessageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Side-channel results skip the dialog, isRunning and result-code handling.
			if (msg.obj != null) {
				IpayXMLData threadData = (IpayXMLData) msg.obj; 
				handleThreadResult(threadData); 
				msg.obj = null;
				return;
			}
			
			if(!isRunning) {
				LogUtil.printInfo("isRunning == false");
			}else {
				LogUtil.printInfo("isRunning == true");
			}
			
			// The loading dialog is dismissed for both message types before any checks.
			cancleDialog();
			switch (msg.what) {
			case 263:{
				if(actionThread != null)
					actionThread.interrupt();
				LogUtil.printInfo("GUI_STOP_NOTIFIER");
				// A result that arrives after a cancel or clear() has isRunning false and is only
				// logged.
				if(isRunning) {
					LogUtil.printInfo("isRunning=true");
					if(payInfo==null)
						LogUtil.printInfo( "payInfo==null"); 
					if (StringUtils.isBlank(payInfo.getDoAction())) 
						LogUtil.printInfo("doAction==null");

					isRunning = false;
					// In the SDK confirm screen the XML result gets no further handling here, and
					// isRunning is already cleared.
					if (payInfo.isFromSDK()&&getLocalClassName().contains("CommonPayConfirmSDKActivity")) {
						break;
					}
					// These actions go to handleResult without any result-code check, even on a
					// network error. Because && binds tighter than ||, the merchant test applies
					// only to RenneMexCardPay.
					if(payInfo.getDoAction().equals("QueryCreditInfo") ||
							payInfo.getDoAction().equals("MallqueryProductByBarCode") ||
							payInfo.getDoAction().equals("getPublicNotice") || 
							payInfo.getDoAction().equals("RenneMexCardPay")&&(payInfo.getMerchantId().equals("0017000001")||payInfo.getMerchantId().equals("0017000001")) ){
						handleResult(mEXMLData);
						break;
						
					}else if (payInfo.getDoAction().equals("RenneMexCardPay")&&payInfo.getMerchantId().equals("0004000019")){
						handleResult(mEXMLData);
						break;
					}
					
					// Success needs both a response object and an empty strException.
					if (mEXMLData != null && strException.equals("")) {
						if (mEXMLData.getResultValue() == null) {
							LogUtil.printInfo("mEXMLData.getResultValue() == null");
							onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
						} else if (mEXMLData.getResultValue().equals("0000")) {
							LogUtil.printInfo("NET_SUCCESS!!!!!!!!!!!!!!!!!!!!!!");
							// The callback key is the application name minus its last four
							// characters, e.g. "GetShopNameAbcd" looks up "GetShopName". The
							// callback is answered before handleResult runs.
							if (callBackHashMap.containsKey(mEXMLData.getApplication().substring(0, mEXMLData.getApplication().length() - 4))) {
								callBackHashMap.get(mEXMLData.getApplication().substring(0, mEXMLData.getApplication().length() - 4)).success(packagePlunginJSON(mEXMLData));
								callBackHashMap.remove(mEXMLData.getApplication().substring(0, mEXMLData.getApplication().length() - 4));
							}
							handleResult(mEXMLData);
						} else if (mEXMLData.getResultValue().equals("0002")
								|| mEXMLData.getResultValue().equals("0001")) {//用户登录过期
							// Unlike the JSON path, this shows the server's own message. Its OK
							// button opens LoginActivity and finishes this screen.
							String msgTmp=mEXMLData.getResultMessage();
							msgTmp += "";
							LogUtil.printInfo("22222222222____________________________________");
							AlertDialog.Builder builder=new AlertDialog.Builder(BaseActivity.this);
							builder.setTitle(R.string.hint_info1)
							.setIcon(R.drawable.icon_failed)
							.setMessage(msgTmp+"")
							.setCancelable(false)
							.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent it = new Intent(BaseActivity.this,
											LoginActivity.class);
									startActivity(it);
									finish();
								}
							}).show();
						} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0")&&
								payInfo.getDoAction().equals("QueryUserCash")){
							handleResult(mEXMLData);
						} else {
							LogUtil.printInfo("alert error");
							//二维码已过期或者不正确
							if(BaseActivity.this.getLocalClassName().contains("ScanActivity")){
								showToast("二维码已过期或不正确");
								finish();
							}else if(getLocalClassName().contains("SDKMangerActivity")){
								onError(mEXMLData, mEXMLData.getResultValue(), mEXMLData.getResultMessage());
								finish();
							}else {
								onError(mEXMLData, mEXMLData.getResultValue(), mEXMLData.getResultMessage());
							}
						}
						// Runs after every result-code branch above, so it happens after
						// handleResult or onError has returned.
						mEXMLData.cleanValue();
					} else {
						// Passes the network error text captured by the worker.
						onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, strException);
						LogUtil.printInfo("onerror");
					}
				} else {
					LogUtil.printInfo("isRunning=false");
				}
				break;
			}
			case 264:{

				if(actionThread != null)
					actionThread.interrupt();
				if (isRunning) {
					isRunning = false;
					if (mEXMLData != null && strException.equals("")) {

						// For the JSON path, "0000" means only that the envelope succeeded. Most
						// actions then have their inner JSON result code checked as well.
						if (mEXMLData.getResultValue() == null) {
							onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
							break;
						} else if (mEXMLData.getResultValue().equals("0000")) {
							if(mEXMLData.getJSONData() == null) {
								onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
								break;
							} else if("GetLotteryCurrentPeriod".equals(payInfo.getDoAction())||
									"GetLotteryAwardNumber".equals(payInfo.getDoAction())||
									"SaveLotteryBetOrder".equals(payInfo.getDoAction())||
									"GetUserLotteryInfo".equals(payInfo.getDoAction())||
									"GetUserLotteryBetRecord".equals(payInfo.getDoAction())||
									"GetAwardRecord".equals(payInfo.getDoAction())||
									"GetTrainNumberInfo".equals(payInfo.getDoAction())||
									"GetHistoryOrderList".equals(payInfo.getDoAction())||
									"DeleteLinkManInfo".equals(payInfo.getDoAction())||
									"SaveLinkManInfo".equals(payInfo.getDoAction())||
									"UpdateLinkManInfo".equals(payInfo.getDoAction())||
									"SaveTrainOrderInfo".equals(payInfo.getDoAction())||
									"GetHistoryLinkManInfo".equals(payInfo.getDoAction()) ||
									"GetShopName".equals(payInfo.getDoAction()) ||
									"GetStationHouseList".equals(payInfo.getDoAction()) ||
									"GetUserLotterySuperAdd".equals(payInfo.getDoAction())) {
								if (callBackHashMap.containsKey(payInfo.getDoAction())) {
									callBackHashMap.get(payInfo.getDoAction()).success(packagePlunginJSON(mEXMLData));
									callBackHashMap.remove(payInfo.getDoAction());
								}
							} else if ("GetPublicNotice".equals(payInfo.getDoAction()) ||
									"UserInfoQuery".equals(payInfo.getDoAction())) {
								//获取公告信息 直接处理该返回类型
								handleResult(mEXMLData);
							}else if ("EnquiryOrder".equals(payInfo.getDoAction())){
								// EnquiryOrder is parsed with CommonResponse2 and every other
								// action with CommonResponse. An inner "0000" calls handleResult,
								// and any other code goes to onError with the inner code and
								// message.
								if(commonResponse2 == null)
									commonResponse2 = new CommonResponse2();
								try {
									commonResponse2.parseResponse(mEXMLData.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
									// Returning here also skips cleanValue at the end of the
									// branch.
									return;
								}
									if(commonResponse2.getResultCode().equals("0000"))
										handleResult(mEXMLData);
									else
										onError(mEXMLData, commonResponse2.getResultCode(), commonResponse2.getMessage());
							}else {
								if (commonResponse == null) {
									commonResponse = new CommonResponse();
								}
								try {
									commonResponse.parseResponse(mEXMLData.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE, getResources().getString(R.string.msg_error_net_no_response));
									return;
								}
									if(commonResponse.getResultCode().equals("0000"))
										handleResult(mEXMLData);
									else
										onError(mEXMLData, commonResponse.getResultCode(), commonResponse.getMessage());
							}
						} else if (mEXMLData.getResultValue().equals("0002")||mEXMLData.getResultValue().equals("0001")) {
							LogUtil.printInfo("1111111111111____________________________________");
							// Shows a fixed expiry message rather than the server's message, which
							// differs from the XML path.
							loginTimeOut();
						}  else if (mEXMLData.getResultValue().toUpperCase().equals("00A0")&&
								payInfo.getDoAction().equals("QueryUserCash")){
							handleResult(mEXMLData);
						}else {
							onError(mEXMLData, mEXMLData.getResultValue(), mEXMLData.getResultMessage());
						}
						mEXMLData.cleanValue();
					} else {

						onError(mEXMLData, CommonPayResultCodeSDK.RESULTCODE_NET_ERROR, strException);
					}
				}
				break;
			}
			default:
				break;
			}

		}
		
		/**
		 * login time out
		 */
		public void loginTimeOut(){
			// Non-cancelable dialog. OK opens LoginActivity and finishes this screen.
			AlertDialog.Builder builder=new AlertDialog.Builder(BaseActivity.this);
			builder.setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_failed)
			.setMessage(R.string.hint_auth_is_expire)
			.setCancelable(false)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent it = new Intent(BaseActivity.this,
							LoginActivity.class);
					startActivity(it);
					finish();
				}
			}).show();
			return;
		}
	};

	public void sendSDKResult(IpayXMLData mEXMLData) {
		// The broadcast is limited to this app's package through setPackage. The payload is the
		// packaged response JSON as a string.
		String result = packagePlunginJSON(mEXMLData).toString();
		Intent it = new Intent("jfsdk_result");
		it.putExtra("result", result);
		it.setPackage(getPackageName());
		sendBroadcast(it);
	}
	
	/**
	 * Same broadcast, with a JSON string the caller has already built.
	 */
	public void sendSDKResult(String json) {
		Intent it = new Intent("jfsdk_result");
		it.putExtra("result", json);
		it.setPackage(getPackageName());
		sendBroadcast(it);
	}

	/**
	 * 请求失败时的处理：JSON请求返回给插件回调，否则提示错误信息
	 * @param mEXMLData
	 * @param respcode
	 * @param msgTmp
	 */
	public void onError(IpayXMLData mEXMLData, String respcode, String msgTmp) {
		
		// For JSON requests the response's own JSON, or one built from its header fields, goes to
		// the waiting callback: success when respCode is "0000", otherwise error. Any exception,
		// including a missing callback or respCode, falls back to error with msgTmp.
		if(payInfo.isRequestByJson()){
			JSONObject json = null;
			try {
				if(mEXMLData.getJSONData() == null) {
					json = new JSONObject();
					json.put("application", mEXMLData.getApplication());
					json.put("respCode", mEXMLData.getResultValue());
					json.put("respDesc", mEXMLData.getResultMessage());
				}else {
					json=new JSONObject(mEXMLData.getJSONData());
				}
				if(json.getString("respCode").equals("0000")){
					callBackHashMap.get(payInfo.getDoAction()).success(json);
				}else{
					callBackHashMap.get(payInfo.getDoAction()).error(json);
				}
				callBackHashMap.remove(payInfo.getDoAction());
				// clear() also drops every other pending callback and sets payInfo to null, so
				// callers must not read payInfo after onError returns on this path.
				clear();
			} catch (Exception e) {
				e.printStackTrace();
				CallbackContext cb = callBackHashMap.remove(payInfo.getDoAction());
				if (cb != null) {
					cb.error(msgTmp);
				}
			}
			
		}else{
			// A failed CreditCardIdentificationSave shows a blocking dialog unless its code is
			// "NT21". The actions in the next condition fail silently, and the rest show a toast
			// only while isShow is true.
			if(payInfo.getDoAction().equals("CreditCardIdentificationSave") && (mEXMLData == null || !"NT21".equals(mEXMLData.getResultValue()))
					){
				showCreditDialog(msgTmp);
			
			}else if(payInfo.getDoAction().equals("CreditCardIdentificationListQuery") ||
					payInfo.getDoAction().equals("GetBankCardList3") || 
					(payInfo.getDoAction().equals("CreditCardIdentificationSave") && "NT21".equals(mEXMLData.getResultValue())) ||
					payInfo.getDoAction().equals("BankCardBalance")){
			}else if(isShow){
				showToast(msgTmp);
			}
			
			// A failed GetUserMugshot resets the per-phone flag stored under "USERMUGSHOT" plus
			// the bound phone number.
			if("GetUserMugshot".equals(payInfo.getDoAction())){
				mSettings.edit().putBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""), false).commit();
			}
			
			// A waiting plugin callback receives an error JSON with the given code and message,
			// and is then removed.
			if (callBackHashMap.containsKey(payInfo.getDoAction())) { 
				LogUtil.printInfo("onError");
				JSONObject json= new JSONObject();
				try {
					json.put("application", mEXMLData == null ? "" : mEXMLData.getApplication());
					json.put("respCode", respcode);
					json.put("respDesc", msgTmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callBackHashMap.get(payInfo.getDoAction()).error(json);
				callBackHashMap.remove(payInfo.getDoAction());
			}
		}
	}
	
	private void showCreditDialog(String message){
		
		// Modal notice whose OK button only dismisses it, so the screen stays open.
		new AlertDialog.Builder(this)
		.setTitle(R.string.hint_info)
		.setCancelable(false)
		.setMessage(message)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() { 
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
		
	}
	
	public void clear() {

		// Pending callbacks are discarded without being answered. payInfo becomes null, so
		// initNetwork must run again before the next request.
		isRunning = false;	
		cancleDialog();
		if (payInfo!=null) {
			payInfo.clear();
		}
		
		if (callBackHashMap!=null&&!callBackHashMap.isEmpty()) {
			callBackHashMap.clear();
		}
		payInfo = null;
	}

	public void showProgressDialog(String hintString,boolean cancelable) {  
		// Any previous dialog is dismissed first, so at most one loading dialog is referenced. An
		// empty hint is replaced by the default loading text.
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog=null;
		}
		loadDialog = Custom9LoadDialogBuilder.getInstance(this);
		loadDialog.setAnimWithDuration(700);
        loadDialog.setStartAnim(Effectstype.Slidetop);
        loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(hintString.equals("") ? " 加载中..." : hintString);
		// Cancelable is set to true first and then turned off when the caller asks for a dialog
		// that cannot be canceled.
		loadDialog.isCancelable(true);
		if (!cancelable) {
			loadDialog.isCancelable(false);
		}
		
		loadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				// Canceling marks the HTTP call as canceled, clears isRunning so the worker posts
				// no result, and interrupts the thread.
				mHttpsUtil.setCanceled(true);
				isRunning = false;
				if(actionThread != null)
					actionThread.interrupt();
			}
		});
		loadDialog.show();
	}
	/**
	 * Like showProgressDialog but takes a string resource and sets no cancel listener, so
	 * canceling this dialog does not stop a request.
	 */
	protected void showLoadDialog(int hintString,boolean cancelable) {
		if (loadDialog != null) {
			loadDialog.dismiss();
			loadDialog = null;
		}  
		loadDialog = Custom9LoadDialogBuilder.getInstance(this);
		loadDialog.setAnimWithDuration(700);
        loadDialog.setStartAnim(Effectstype.Slidetop);
        loadDialog.setEndAnim(Effectstype.Slidetop1);
		loadDialog.setLoadMessage(getResources().getString(hintString).equals("") ? 
				" 加载中..." : getResources().getString(hintString));
		loadDialog.isCancelable(true);
		if (!cancelable) {
			loadDialog.isCancelable(false);
		}
		loadDialog.show();
	}
	protected void cancleLoadDialog() { 
		// Unlike cancleDialog, this keeps the reference and dismisses even when the dialog is not
		// showing.
		if (loadDialog!=null) { 
			loadDialog.dismiss();
		}
	} 

	public void showToast(String text) { 
		toast(text);
	} 

	
	
	public void showAlertDialog(String text) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle("提示");
		builder.setMessage(text);
		// Confirming finishes the current screen.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		builder.show();
	}
	
	private JSONObject packagePlunginJSON(
			IpayXMLData mEXMLData) {
		// Header fields are written first, then every top-level key of the JSON data is copied
		// over them, and the transaction and response fields are written last so they win. For
		// example, data {"respCode":"9","x":1} keeps x, but respCode ends as getResultValue(). On
		// an exception the partly filled object is returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("application", mEXMLData.getApplication());
			jsonObject.put("version", mEXMLData.getVersion());
			jsonObject.put("osType", mEXMLData.getOsType());
			jsonObject.put("appUser", mEXMLData.getAppUser());
			jsonObject.put("mobileSerialNum", mEXMLData.getIMEI());
			jsonObject.put("clientType", mEXMLData.getClientType());
			jsonObject.put("dataType", mEXMLData.getDataType());
			jsonObject.put("data", mEXMLData.getJSONData());
			if(mEXMLData.getJSONData()!=null&&!mEXMLData.getJSONData().equals("")){
				JSONObject resultJSON = new JSONObject(mEXMLData.getJSONData());
				for (@SuppressWarnings("unchecked")
				Iterator<String> keys = resultJSON.keys(); keys.hasNext();) {
					String key = keys.next();
					jsonObject.put(key, resultJSON.get(key));
				}
			}
			
			jsonObject.put("transDate", mEXMLData.getTransDate());
			jsonObject.put("transTime", mEXMLData.getTransTime());
			jsonObject.put("transLogNo", mEXMLData.getTransLogNo());
			jsonObject.put("respCode", mEXMLData.getResultValue());
			jsonObject.put("respDesc", mEXMLData.getResultMessage());
			jsonObject.put("sign", mEXMLData.getSign());
			
		} catch (Exception e) {
			e.printStackTrace();
			return jsonObject;
		}
		LogUtil.printInfo("result json = "+jsonObject.toString());
		return jsonObject;
	}
	
	protected void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard for the window of the given view.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void registerSMSBroadcastReceiver(){
		LogUtil.printInfo("初始化广播接收 ");
		smsReceiver = SMSBroadcastReceiver.getInstances();
		IntentFilter smsFilter = new IntentFilter();
		// Listens for incoming SMS at the highest priority. The instance is kept in smsReceiver so
		// onDestroy unregisters it.
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver,smsFilter);
	}
	
	public void sendPrintInfoToScheme(String SDKPrintInfo){
		if(SDKPrintInfo!=null){
			try {
				// The print text is appended to the scheme URI unencoded. If no app handles the
				// URI, the exception is printed.
				String	szScheme	=	"jfpalprint://printinfo=" + SDKPrintInfo;;
				Intent	intent		=	new	Intent(Intent.ACTION_VIEW, Uri.parse(szScheme));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looked up in initNotice. It stays null when the layout lacks tv_notice.
	 */
	private TextView tv_notice;//消息提示

	protected void toast(String strMsg) {
		// Appending "" turns a null message into the text "null" instead of throwing.
		Toast.makeText(this, strMsg+"", Toast.LENGTH_SHORT).show();
	}
	protected void toast(int idMsg) {
		Toast.makeText(this, getResources().getString(idMsg)+"", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev){
		// On a press outside the focused EditText the keyboard is hidden. The event is still
		// dispatched normally afterwards.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if (isShouldHideInput(getCurrentFocus(), ev)) {
				hideSoftInput(getCurrentFocus().getWindowToken());
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	private void hideSoftInput(IBinder token) {
		if(token!=null){
			InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}		
	}
	/**
	 * Compares the touch point with the view's bounds in window coordinates, using strict
	 * comparisons. For an EditText at (100,200) that is 300x50, a touch counts as inside only when
	 * 100<x<400 and 200<y<250, so a touch at x=100 exactly returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event){
		if(v!=null && (v instanceof EditText)){
			int[] location = new int[2];
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], right = left + v.getWidth(),bottom = top + v.getHeight();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
}
