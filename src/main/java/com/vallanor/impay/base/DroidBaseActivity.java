/*
 * Base Cordova activity that sends one server request at a time on a worker thread and delivers
 * the reply on the UI thread. Callers fill params with AddHashMap and call initNetwork, then call
 * a start method. doAction attaches params to payInfo, shows a progress dialog and starts the
 * worker, which calls HttpsPost, saves the transaction log number and posts code 263 (XML) or 264
 * (JSON). myMessageHandler branches on the result code and routes the reply to the Cordova
 * callback, handleResult, a toast or a re-login dialog. Both threads share isRunning, mEXMLData
 * and strException, and the SETTINGINFOS "quit_funtion" flag makes onResume finish the activity.
 */
package com.vallanor.impay.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.CommonResponse;
import com.vallanor.impay.protocol.CommonResponse2;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.view.Toast;
import com.vallanor.impay.xml.IpayXMLData;
import com.zalrinor.ext.NFCPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public abstract class DroidBaseActivity extends CordovaActivity {
	/**
	 * Each entry holds the keys "key" and "value", written by AddHashMap; doAction appends
	 * "mobileNo" and hands the whole list to payInfo.
	 */
	public ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>(); // 发送参数

	/**
	 * Written by the worker thread and read by myMessageHandler after the worker posts its
	 * message.
	 */
	public IpayXMLData mEXMLData = null; // 收到的交易结果数据
	public PayInfo payInfo = null;

	private ProgressDialog mProDialog = null;
	public SharedPreferences mSettings;
	public String strException = "";
	/**
	 * Set true in doAction; set false by the handler, by clear() or by cancelling the dialog. The
	 * worker posts its result only while this is still true, and the handler also ignores results
	 * once it is false.
	 */
	public boolean isRunning = false;
	public Thread actionThread = null;

	/**
	 * Chooses the message code the worker posts: 263 for XML handling, 264 for JSON handling.
	 */
	private boolean isXML = true; // 是否XML接口
	/**
	 * Passed to HttpsPost as its isDirect argument; only startActionForQZ sets it to false.
	 */
	private boolean isDirect = true; // 连接MPUBLIC或QZEIC
	private boolean isCancel = false; // true-对话框可取消，false-不可取消
	
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;

	private TextView tv_notice;
	private ButtonOnClickListener listener = null;
	private BroadcastReceiver headsetPlugReceiver;
	private RadioButton rdbtn_device;
	private Button rightBtn;
	
	/**
	 * Cordova callback captured by the start methods; the handler calls success() on it for some
	 * successful replies.
	 */
	private CallbackContext callbackCtx;

	/**
	 * When true, onResume finishes this activity with result 128 once the shared "quit_funtion"
	 * preference is set.
	 */
	private boolean isCheckStatus = true;	

	// 不需要进行全局变量判断quit_funtion为true的Activty可以设置false
	 public void setIsCheckStatus(boolean isNeedCheckStatus) {
		isCheckStatus = isNeedCheckStatus;
	}

	private HttpsUtils mHttpsUtil;

	/**
	 * Sends taps on btn_add to the JavaScript NavigationBar plugin's rightButtonTapped(); taps on
	 * any other view id do nothing.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_add:

				LogUtil.printInfo("callJavaScript");
				DroidBaseActivity.this
						.callJavaScript("javascript: cordova.require('cordova/plugin/NavigationBar').rightButtonTapped();");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * listener is created in onCreate, so calling this earlier would attach a null listener.
	 */
	public void setButtonListener(Button btn) {
		btn.setOnClickListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.printInfo("DroidBaseActivity onCreate");
		mSettings = this.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);

		// Reset on every creation so that a new activity is not closed at once by the quit check
		// in onResume.
		mSettings.edit().putBoolean("quit_funtion", false).commit();

		listener = new ButtonOnClickListener();

		// CryptoUtils keeps the current transaction log number as a string. When it reads 0, the
		// value saved under TRANS_LOG_NO is loaded back; parseLong throws if the string is not
		// numeric.
		long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());

		if (transLog == 0) {
			CryptoUtils.getInstance().setTransLogNo(mSettings.getLong("TRANS_LOG_NO", 0));
		}
	}

	@Override
	protected void onResume() {
		// Checked before super.onResume; result code 128 tells the caller that this activity
		// closed because of the quit flag.
		if (isCheckStatus && mSettings.getBoolean("quit_funtion", false)) {
			setResult(128);
			finish();
		}
		super.onResume();
		// 关闭NFC支付
		NFCPay.getInstance().disableNFC(this);
	}

	/**
	 * The headset broadcast's "state" extra checks rdbtn_device for 1 and unchecks it for 0; any
	 * other value leaves it as it is.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0)
						rdbtn_device.setChecked(false);
					else if (intent.getIntExtra("state", 0) == 1)
						rdbtn_device.setChecked(true);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
	}

	public void onDestroy() {
		// clear() runs first so that a late result from a running worker is dropped; the receiver
		// is unregistered only if initTitle registered it.
		clear();
		if (headsetPlugReceiver != null) {
			this.unregisterReceiver(headsetPlugReceiver);
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Shows the first cached notice whose code equals noticeCode. The TextView is hidden when
	 * nothing is cached, when no entry matches, or when parsing or comparison throws.
	 */
	public void initNotice(String noticeCode) {
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		if (tv_notice != null) {
			mSettings = this.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
			String str = mSettings.getString("intro", "");
			if (StringUtils.isBlank(str)) {
				tv_notice.setVisibility(View.GONE);
			} else {
				IntroduceResponse introResponse = new IntroduceResponse();
				try {
					introResponse.parseResponse(mSettings.getString("intro", ""));

					ArrayList<NoticeInfo> introList = introResponse.getList();
					int i = 0;
					while (i < introList.size()) {
						if (introList.get(i).getCode().equals(noticeCode)) {
							LogUtil.printInfo(introList.get(i).getContent());
							// The pattern is the literal four characters backslash, r, backslash,
							// n stored in the text; each one becomes a real line break under the
							// heading line.
							tv_notice.setText("用户须知\n"+introList.get(i).getContent().replace("\\r\\n", "\n"));
							break;
						}
						i++;
					}
					// break leaves i below the list size, so i equals the size only when no entry
					// matched, and that includes an empty list.
					if (i == introList.size()) {
						tv_notice.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					tv_notice.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 标题栏右侧显示文字或图标(子类重写)
	 * 
	 * @param title
	 */
	public void initRightBtn(int title) {
	}

	public void initRightBtn(String szTitle) {
		LogUtil.printInfo("initRightBtn:" + szTitle);
	}

	/**
	 * 标题的初始化
	 */
	public void initTitle(int title) {
		// The headset receiver is registered only when rdbtn_device is non-null.
		if (rdbtn_device != null) {
			registerHeadsetPlugReceiver();
		}

		// A title of 0 leaves the title view untouched. Otherwise the text gets a vertical
		// gradient from white to light gray over its top 20 pixels, and CLAMP keeps it light gray
		// below that.
		if (title != 0) {
			Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.getPaint().setShader(shader);
			tv_title.setText(title);
		}
	}

	public void initTitle(String szTitle) {
		LogUtil.printInfo("call initTitle" + szTitle);

		// Same gradient as the int overload, but with no zero or empty check, so the title is
		// always replaced.
		Shader shader = new LinearGradient(0, 0, 0, 20, Color.WHITE, Color.LTGRAY, Shader.TileMode.CLAMP);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setShader(shader);
		tv_title.setText(szTitle);
	}

	/**
	 * Must run before any start method, because doAction uses payInfo and the worker uses
	 * mHttpsUtil. clear() sets payInfo to null, so this must run again after it.
	 */
	public void initNetwork() {
		mHttpsUtil = HttpsUtils.getInstance();
		if (payInfo == null) {
			payInfo = new PayInfo();
		}
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	/**
	 * Does nothing while a request is in flight. Every call appends another "mobileNo" entry to
	 * params before the list is handed to payInfo.
	 */
	private void doAction(String hintString, boolean cancelable) {
		if (!isRunning) {
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));  //添加绑定手机号	
			payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			payInfo.setParam(params);
			isCancel = cancelable;
			isRunning = true;
			// commons-lang isAllLowerCase is false for null, empty or mixed text, so the dialog is
			// skipped only for all-lowercase letters. For example "none" shows no dialog, while
			// "Loading" or Chinese text does.
			if (!StringUtils.isAllLowerCase(hintString)) {
				showProgressDialog(hintString, cancelable);
			}
			
			// The worker is kept in actionThread so that cancelling the dialog can interrupt it.
			actionThread = new Thread(new actionThread());
			actionThread.start();
		}
	}

	/**
	 * The early return stops a second call from overwriting callbackCtx while a request is still
	 * in flight.
	 */
	public void startAction(String hintString, boolean cancelable,CallbackContext callbackContext) {
		if (isRunning) {
			return;
		}
		callbackCtx = callbackContext;
		isXML = true;
		isDirect = true;
		doAction(hintString, cancelable);
	}

	public void startActionForJson(String hintString, boolean cancelable,CallbackContext callbackContext) {
		if (isRunning) {
			return;
		}
		callbackCtx = callbackContext;
		isXML = false;
		isDirect = true;
		doAction(hintString, cancelable);
	}

	/**
	 * QZ requests use XML, the non-direct connection, and a progress dialog that cannot be
	 * cancelled.
	 */
	public void startActionForQZ(String hintString,CallbackContext callbackContext) {
		if (isRunning) {
			return;
		}
		callbackCtx = callbackContext;
		isXML = true;
		isDirect = false;
		doAction(hintString, false);
	}

	
	public void sendMsg() {
		
	}

	class actionThread implements Runnable {
		@Override
		public void run() {
			// Reset first so that the handler reads an empty string as no network error; on
			// failure the message comes from HttpsUtils, not from the exception.
			strException = "";
			try {
				mHttpsUtil.setCanceled(false);
				mEXMLData = mHttpsUtil.HttpsPost(DroidBaseActivity.this, isDirect, payInfo.getDoAction(),
						payInfo);
			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
			}
			
			final long curLog = mSettings.getLong("TRANS_LOG_NO", 0);
			final long transLog = Long.parseLong(CryptoUtils.getInstance().getTransLogNo());
			// The saved counter is written only when it grows. For example, a stored 120 and a
			// current 121 save 121, while a current 0 keeps 120.
			if (transLog > curLog)
				mSettings.edit().putLong("TRANS_LOG_NO", Long.parseLong(CryptoUtils.getInstance().getTransLogNo()))
						.commit();

			// After a cancel or clear() no message is posted, so neither the handler nor
			// handleResult sees this reply.
			if (isRunning) {
				Message m = new Message();
				if (isXML) {
					m.what = 263;
				} else {
					m.what = 264;
				}
				myMessageHandler.sendMessage(m);
			}
		}
	}

	public void clear() {
		isRunning = false;

		if (mProDialog != null) {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
				mProDialog = null;
			}
		}

		if (payInfo != null) {
			payInfo.clear();
		}
		
		payInfo = null;
	}

	/**
	 * The Handler binds to the looper of the thread that builds the activity, so handleMessage and
	 * every dispatch below run on the UI thread.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isRunning) {
				LogUtil.printInfo("isRunning == false");
			} else {
				LogUtil.printInfo("isRunning == true");
			}
			switch (msg.what) {
			case 263: {
				// The dialog is dismissed before the isRunning check, so it also closes for a
				// result that is then ignored.
				if (null != mProDialog) {
					if (mProDialog.isShowing()) {
						mProDialog.dismiss();
						mProDialog = null;
					}
				}
				if (!isRunning) {
					return;
				}
				isRunning = false;

				// These actions skip every result-code check and reach handleResult even on
				// failure, and mEXMLData may be null there.
				if (payInfo.getDoAction().equals("QueryCreditInfo") || payInfo.getDoAction().equals("MallqueryProductByBarCode")
						|| payInfo.getDoAction().equals("getPublicNotice")
						|| (payInfo.getDoAction().equals("RenneMexCardPay") && (payInfo.getMerchantId().equals("0017000001") || payInfo.getMerchantId().equals("0017000001")))) {
					handleResult(mEXMLData);
				} else {
					// The normal path needs both a reply object and an empty error message;
					// otherwise the stored exception text is shown.
					if (mEXMLData != null && strException.equals("")) {
						if (mEXMLData.getResultValue() == null) {
							showToast(getResources().getString(R.string.msg_error_net_no_response));
						} else if (mEXMLData.getResultValue().equals("0000")) {
							if (callbackCtx != null) {
								callbackCtx.success(packagePlunginJSON(mEXMLData));
							}
							handleResult(mEXMLData);
						} else if (mEXMLData.getResultValue().equals("0002") || mEXMLData.getResultValue().equals("0001")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(DroidBaseActivity.this);
							builder.setTitle(R.string.hint_info).setIcon(R.drawable.icon_failed)
									.setMessage(R.string.hint_auth_is_expire)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent it = new Intent(DroidBaseActivity.this, LoginActivity.class);
											startActivityForResult(it, 0);
										}
									}).show();
						} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
							handleResult(mEXMLData);
						} else {
							String error = getResources().getString(R.string.msg_error);
							showToast(error + mEXMLData.getResultMessage());
						}
						// Values are cleared right after dispatch, so handleResult must read
						// mEXMLData before it returns.
						mEXMLData.cleanValue();
					} else {
						showToast(strException);
					}
				}
				break;
			}

			case 264: {
				if (null != mProDialog) {
					if (mProDialog.isShowing()) {
						mProDialog.dismiss();
						mProDialog = null;
					}
				}
				if (!isRunning) {
					return;
				}
				isRunning = false;

				if (mEXMLData != null && strException.equals("")) {
					if (mEXMLData.getResultValue() == null) {
						showToast(getResources().getString(R.string.msg_error_net_no_response));
						return;
					}
					// A 0000 code with no JSON body is reported as no response.
					if (mEXMLData.getResultValue().equals("0000")) {
						if (mEXMLData.getJSONData() == null) {
							showToast(getResources().getString(R.string.msg_error_net_no_response));
							return;
						}
						// Lottery replies go to JavaScript through packagePlunginJSON without
						// parsing, and handleResult is not called.
						if ("GetLotteryCurrentPeriod".equals(payInfo.getDoAction())//彩票相关请求响应接收到的数据格式不进行转化，直接发送给Js
								|| "GetLotteryAwardNumber".equals(payInfo.getDoAction()) 
								|| "SaveLotteryBetOrder".equals(payInfo.getDoAction())
								|| "GetUserLotteryInfo".equals(payInfo.getDoAction())
								|| "GetUserLotteryBetRecord".equals(payInfo.getDoAction())
								|| "GetAwardRecord".equals(payInfo.getDoAction())
								|| "GetUserLotterySuperAdd".equals(payInfo.getDoAction())) {
							if (callbackCtx != null) {
								callbackCtx.success(packagePlunginJSON(mEXMLData));
							}
						} else if ("GetPublicNotice".equals(payInfo.getDoAction()) 
										|| "UserInfoQuery".equals(payInfo.getDoAction())) {
								handleResult(mEXMLData);
						} else if ("EnquiryOrder".equals(payInfo.getDoAction())) {
							if (commonResponse2 == null) {
								commonResponse2 = new CommonResponse2();
							}
							try {
								commonResponse2.parseResponse(mEXMLData.getJSONData());
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.msg_error_net_no_response));
								return;
							}

							if (mEXMLData.getResultValue().equals("0000")) {
								if (callbackCtx != null) {
									callbackCtx.success(mEXMLData.getJSONData());
								}
								handleResult(mEXMLData);
							} else {
								String error = getResources().getString(R.string.msg_error);
								showToast(error + mEXMLData.getResultMessage());
							}
						} else {
							// Other actions decide success by the result code inside the JSON body
							// and show the body's message when it fails.
							if (commonResponse == null) {
								commonResponse = new CommonResponse();
							}
							try {
								commonResponse.parseResponse(mEXMLData.getJSONData());
							} catch (Exception e) {
								e.printStackTrace();
								showToast(getResources().getString(R.string.msg_error_net_no_response));
								return;
							}
							if (commonResponse.getResultCode().equals("0000")) {
								handleResult(mEXMLData);
							} else {
								String error = getResources().getString(R.string.msg_error);
								showToast(error + commonResponse.getMessage());
							}
						}
					} else if (mEXMLData.getResultValue().equals("0002") || mEXMLData.getResultValue().equals("0001")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DroidBaseActivity.this);
						builder.setTitle(R.string.hint_info).setIcon(R.drawable.icon_failed)
								.setMessage(R.string.hint_auth_is_expire)
								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent it = new Intent(DroidBaseActivity.this, LoginActivity.class);
										startActivityForResult(it, 0);
									}
								}).show();
					} else if (mEXMLData.getResultValue().toUpperCase().equals("00A0") && payInfo.getDoAction().equals("QueryUserCash")) {
						handleResult(mEXMLData);
					} else {
						String error = getResources().getString(R.string.msg_error);
						showToast(error + mEXMLData.getResultMessage());
					}
					// Not reached after the early returns above, so values from those replies stay
					// in mEXMLData.
					mEXMLData.cleanValue();
				} else {
					// Uses a plain toast with no failure icon, unlike showToast.
					Toast.makeText(DroidBaseActivity.this, strException, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Cancelling sets HttpsUtils' cancel flag, clears isRunning so the worker posts nothing, and
	 * interrupts the worker thread.
	 */
	private void showProgressDialog(String hintString, boolean cancelable) {
		if (cancelable) {
			mProDialog = ProgressDialog.show(DroidBaseActivity.this, null, hintString, true, cancelable,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LogUtil.printInfo("thread canceled!!");
							mHttpsUtil.setCanceled(true);
							isRunning = false;
							actionThread.interrupt();
						}
					});
		} else {
			mProDialog = ProgressDialog.show(DroidBaseActivity.this, null, hintString);
		}
	}

	/**
	 * Called on the UI thread. In the bypass path of the 263 branch the argument may be null or
	 * hold a failure code.
	 */
	protected abstract void handleResult(IpayXMLData mEXMLData);

	public void showToast(String text) {
		// A vertical, centred layout with the failure icon at index 0 is passed to the view
		// package's Toast together with the text.
		LinearLayout toastView = new LinearLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toastView.setOrientation(LinearLayout.VERTICAL);
		toastView.setLayoutParams(params);
		toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		ImageView imageCodeProject = new ImageView(getApplicationContext());
		imageCodeProject.setImageResource(R.drawable.icon_failed);
		toastView.addView(imageCodeProject, 0);

		com.vallanor.impay.view.Toast.showToast(this, toastView, text, Toast.LENGTH_LONG);
	}

	/**
	 * 在Cordova的WebView中执行JavaScript
	 */
	public void callJavaScript(String link) {
		// Loading a "javascript:" URL runs the script in the Cordova WebView.
		appView.loadUrl(link);
	}

	/**
	 * Builds the JSON object sent to the Cordova callback from the envelope fields of the reply.
	 * For lottery actions every top-level key of the JSON body is also copied in.
	 */
	private JSONObject packagePlunginJSON(IpayXMLData mEXMLData) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("application", mEXMLData.getApplication());
			jsonObject.put("version", mEXMLData.getVersion());
			jsonObject.put("osType", mEXMLData.getOsType());
			jsonObject.put("appUser", mEXMLData.getAppUser());
			jsonObject.put("mobileSerialNum", mEXMLData.getIMEI());
			jsonObject.put("clientType", mEXMLData.getClientType());

			if (payInfo.getDoAction().equals("GetLotteryCurrentPeriod")//彩票相关请求响应接收到的数据格式不进行转化，直接发送给Js
					||payInfo.getDoAction().equals("GetLotteryAwardNumber") 
					||payInfo.getDoAction().equals("SaveLotteryBetOrder")
					||payInfo.getDoAction().equals("GetUserLotteryInfo")
					||payInfo.getDoAction().equals("GetUserLotteryBetRecord")
					||payInfo.getDoAction().equals("GetAwardRecord")
					||payInfo.getDoAction().equals("GetUserLotterySuperAdd")) {
				jsonObject.put("dataType", mEXMLData.getDataType());
				jsonObject.put("data", mEXMLData.getJSONData());	
				JSONObject resultJSON = new JSONObject(mEXMLData.getJSONData());
				@SuppressWarnings("rawtypes")
				Iterator keys = resultJSON.keys();
				// Body keys can overwrite envelope keys set above. For example, a body
				// {"period":"5","version":"x"} adds period and replaces version with "x". The
				// transaction fields are put afterwards, so they win over body keys of the same
				// name.
				while(keys.hasNext()) {
					String key = (String) keys.next();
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
			LogUtil.printError(e.getMessage());
			// On any error the partly filled object is returned without the transaction fields.
			return jsonObject;
		}

		LogUtil.printInfo("result json = " + jsonObject.toString());

		return jsonObject;
	}
}
