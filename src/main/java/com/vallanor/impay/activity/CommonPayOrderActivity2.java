/*
 * Runs a confirm-and-pay screen for the PayInfo passed in the launching intent. The user requests
 * a verification code, by SMS or by the service-account route, then enters it with a payment
 * password and submits; each request goes out through the base activity's AddHashMap and
 * startAction calls. Replies arrive in handleResult, which either starts a 30-second countdown
 * that hides the code buttons or shows a success dialog that returns result 128. Every click, on
 * the page and in the popup keyboard built by showKeyboard and switchView, goes through the one
 * ButtonOnClickListener, which dispatches on view id.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.view.ViewCompat;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * Implementing ISmsReceiver lets onAuthCodeResult drop a received code straight into the code
 * field.
 */
public class CommonPayOrderActivity2 extends BaseActivity implements ISmsReceiver{

	private TextView tv_param1, tv_param2, tv_param3,tv_btc_balance,tv_notice1;
	private EditText et_code, et_pay_pwd,et_password;
	private Button btn_clear, btn_shift;
	private RelativeLayout relativeLayout33;
	
	private Button btn_ok, btn_number,btn_character,btn_symbol;
	private ImageButton btn_getCode;
	
	private ImageButton btn_wx_get_validate_code;
	public Context context;
	private ButtonOnClickListener btn_clickListener = null;
	private LinearLayout ll_wait_layout;//倒计时
	private Thread waitThread = null;
	/**
	 * Counts countdown ticks; handleResult resets it to 0 and each 0x106 message adds one.
	 */
	private int mCount = 0; // 倒计时用到的参数
	private boolean isRunningWait = false;// 子线程是否正在计时
	/**
	 * Set to 31 so the first tick (mCount 1) shows 30 and tick 30 shows 01. On tick 31 the
	 * countdown view is hidden and both code buttons come back.
	 */
	public final int WAIT_TIMEOUT_30 = 30 + 1;// 获取验证码按钮点击一次后的时间及倒计时刷新UI操作,号段表示倒计时数字
	/**
	 * Set only by a GetMobileMac reply and cleared after a successful payment; the OK path refuses
	 * to submit while it is false.
	 */
	private boolean haveGetValidate = false;
	/**
	 * Tracks whether the popup keyboard should be open; the touch handler builds a new popup
	 * whenever this is false.
	 */
	private boolean isShowing = false;
	/**
	 * Read from the intent only for the phone-withdrawal product type and sent as the cashType
	 * request field.
	 */
	private String cashType = null;
	
	private PopupWindow popup;
	private LayoutInflater layoutInflater;
	private View popView;
	private ViewFlipper viewFilpper;
	private LinearLayout container;
	private View keyboardsView;
	// 记录键盘状态
	private int keyboardIndex = 0;
	private boolean isCapital = false;
	// 验证码有效时间倒数的textview
	private TextView tv_wait_notice_time,tv_wait_notice_info;
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds the
	 * activity and runs the UI updates there.
	 */
	Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Each tick keeps both code buttons hidden and disabled while the countdown text is
			// visible.
			case 0x106:
				ll_wait_layout.setVisibility(View.VISIBLE);
				tv_wait_notice_time.setVisibility(View.VISIBLE);
				tv_wait_notice_info.setVisibility(View.VISIBLE);
				btn_wx_get_validate_code.setVisibility(View.GONE);
				btn_wx_get_validate_code.setEnabled(false);
				btn_getCode.setVisibility(View.GONE);
				btn_getCode.setEnabled(false);
				mCount++;// 每次刷新计数加一
				// waitThread sets isRunningWait to true before posting, so ticks from it always
				// reach this branch.
				if (isRunningWait) {
					if (mCount < WAIT_TIMEOUT_30) {
						String count = Integer.toString(WAIT_TIMEOUT_30 - mCount);
						// Pads to two digits, e.g. 31 - 25 = 6 is shown as "06".
						if(count.length()==1)
						{
							count ="0"+Integer.toString(WAIT_TIMEOUT_30 - mCount);
						}
						tv_wait_notice_time.setText(count);
						// Chains the next one-second tick; the countdown continues only because
						// each message starts a new runnable.
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						ll_wait_layout.setVisibility(View.GONE);
						tv_wait_notice_time.setVisibility(View.GONE);
						tv_wait_notice_info.setVisibility(View.GONE);
						btn_wx_get_validate_code.setVisibility(View.VISIBLE);
						btn_wx_get_validate_code.setEnabled(true);
						btn_getCode.setVisibility(View.VISIBLE);
						btn_getCode.setEnabled(true);
						isRunningWait = false;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 from a child screen closes this one too and passes 128 up, the same code the
		// success dialog returns.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_order2);
		((RennemexApplication) getApplication()).addClass(CommonPayOrderActivity2.class);
		this.context = this;
		initTitle(R.string.title_common_pay_order);
		btn_clickListener = new ButtonOnClickListener();
		tv_param3 = (TextView) findViewById(R.id.tv_param03);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);

		TextWatcher watcher = new textChange();
		tv_btc_balance = (TextView)findViewById(R.id.tv_btc_balance_order);
		et_code = (EditText) findViewById(R.id.et_validate_code);
		et_code.addTextChangedListener(watcher);
		btn_getCode = (ImageButton) findViewById(R.id.btn_get_validate_code);
		btn_getCode.setOnClickListener(btn_clickListener);
		
		// payInfo is not declared here, so it comes from BaseActivity; a null value skips the
		// amount and password setup below.
		payInfo = (PayInfo) this.getIntent().getSerializableExtra("payInfo");
		initNetwork();
		if (payInfo != null) {
			if (this.getIntent().getStringExtra("realAmount") != null) {
				tv_param3.setText(this.getIntent().getStringExtra("realAmount"));
			}
			
			// et_pay_pwd and cashType are assigned only in this branch, so the keyboard, the
			// watcher and the submit path read the password field as set up here.
			if (payInfo.getProductType().equals("手机号提款")) {
				cashType = this.getIntent().getStringExtra("cashType");
				relativeLayout33 = (RelativeLayout) findViewById(R.id.relativeLayout33);
				et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
				et_pay_pwd.addTextChangedListener(watcher);
				relativeLayout33.setVisibility(View.VISIBLE);
			}
		}

		new KeyboardUtil(
				CommonPayOrderActivity2.this, et_pay_pwd);
		ll_wait_layout = (LinearLayout) findViewById(R.id.ll_wait_layout);
		ll_wait_layout.setVisibility(View.GONE);
		tv_wait_notice_time = (TextView) findViewById(R.id.tv_wait_notice_time);
		tv_wait_notice_time.setVisibility(View.GONE);
		tv_wait_notice_info = (TextView) findViewById(R.id.tv_wait_notice_info);
		tv_wait_notice_time.setVisibility(View.GONE);
		btn_wx_get_validate_code = (ImageButton) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);
		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		// The notice names the app from the library's app_name string so the user knows which
		// service account sends codes.
		tv_notice1.setText("在短信无法获取验证码的情况下"
				+"，"+"可以关注“"+ getResources().getString(cn.lansatec.libproject.R.string.app_name)+"”服务号来获取验证码");

	}
	 /**
	  * Swaps the system input method for the popup keyboard. The field is made non-focusable so a
	  * touch must go through the touch handler first.
	  */
	 private void showPwKey() {
			et_pay_pwd.setText("");
			et_pay_pwd.setFocusable(false);
			et_pay_pwd.setOnClickListener(btn_clickListener);
			et_pay_pwd.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean back = false;
					// Hides any open system keyboard using the decor window's token before
					// deciding whether to show the popup.
					View view = CommonPayOrderActivity2.this.getWindow().peekDecorView();
					if (view != null && view.getWindowToken() != null) {
						InputMethodManager imm = (InputMethodManager) CommonPayOrderActivity2.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					CommonPayOrderActivity2.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setFocusableInTouchMode(true);
						v.setFocusable(true);
						v.requestFocus();
						// A new popup is built only on ACTION_UP, and only when none is showing or
						// isShowing is false; returning true then consumes the event.
						if (popup == null || !popup.isShowing() || isShowing == false) {
							LogUtil.printInfo("onTouch");
							clearViews();
							isCapital = false;
							isShowing = true;

							// Sets the input type to TYPE_NULL while the touch is replayed, so the
							// EditText takes focus and places the cursor without opening the
							// system soft keyboard. The original type is then put back.
							int inputback = ((EditText) v).getInputType();
							((EditText) v).setInputType(InputType.TYPE_NULL);
							showKeyboard();
							((EditText) v).onTouchEvent(event);
							((EditText) v).setInputType(inputback);
							back = true;
						}
					}
					return back;
				}

			});
			et_pay_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					EditText et = (EditText) v;
					// On focus loss the popup is torn down and the field made non-focusable again,
					// so the next touch reopens the keyboard through onTouch.
					if (!hasFocus) {
						LogUtil.printInfo("失去焦点");
						et_pay_pwd.setFocusable(false);
						clearViews();
						isShowing = false;
						System.gc();
					} 

				}
			});
			
			
		}
	 
	 /**
	  * Inflates a fresh popup and ViewFlipper on every call and always starts on the digit page.
	  * Earlier references should be released by clearViews first.
	  */
	 void showKeyboard() {
			LogUtil.printError("show");
			// 重置键盘状态，使得每次打开都默认为数字键盘
			keyboardIndex = 0;
			layoutInflater = getLayoutInflater();
			popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
			popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);

			viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
			// 加载进入的动画
			viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.drawable.animation_in_from_bottom));
			// 设置切换的时间间隔，事实上没有实际用途
			viewFilpper.setFlipInterval(600000);

			// 使其具有焦点，才能获取点击事件
			popup.setFocusable(true);
			// These replace the MATCH_PARENT size given to the constructor, so the popup is full
			// width but only as tall as the keyboard.
			popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new BitmapDrawable());
			// Anchored to linearLayout1 at the bottom, so that view must exist in
			// common_pay_order2.
			popup.showAtLocation(
					(View) this.findViewById(R.id.linearLayout1),
					Gravity.BOTTOM, 0, 0);
			viewFilpper.startFlipping();

			Button btn_pre = (Button) popView.findViewById(R.id.btn_pre);
			btn_pre.setOnClickListener(btn_clickListener);

			Button btn_next = (Button) popView.findViewById(R.id.btn_next);
			btn_next.setOnClickListener(btn_clickListener);

			Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
			btn_finish.setOnClickListener(btn_clickListener);

			btn_number = (Button) popView.findViewById(R.id.btn_number);
			btn_number.setOnClickListener(btn_clickListener);

			btn_character = (Button) popView.findViewById(R.id.btn_character);
			btn_character.setOnClickListener(btn_clickListener);

			btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
			btn_symbol.setOnClickListener(btn_clickListener);

			container = (LinearLayout) popView.findViewById(R.id.llkeyboard);

			popView.findViewById(R.id.btn_keyboard_ok).setOnClickListener(btn_clickListener);
			// Must run after container is found above, because switchView empties and fills it.
			switchView(0);
		}


		/**
		 * Drops the popup and its view references and dismisses it if showing. After this,
		 * container, btn_character and btn_symbol are null until showKeyboard runs again.
		 */
		private void clearViews() {
			keyboardsView = null;
			if (container != null) {
				container.removeAllViews();
			}

			container = null;
			btn_character = null;
			btn_symbol = null;
			btn_clear = null;
			btn_shift = null;
			viewFilpper = null;
			popView = null;
			// The null and isShowing checks let this be called twice in a row, as the OK path and
			// focus loss can both do.
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			popup = null;

			System.gc();
		}
		@Override
		protected void onDestroy() {
			clear();
			btn_clickListener=null;
			super.onDestroy();
		}
	/**
	 * Builds the withdrawal request from payInfo and the two fields. The password is stored on
	 * payInfo and then copied into the request map.
	 */
	private void sentRequest() {
		payInfo.setDoAction("RenneMexCash");
		payInfo.setPwd(et_pay_pwd.getText().toString());

		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("cardIdx", payInfo.getCardIdx());
		AddHashMap("cashType", cashType);
		// Sends only the last four characters of the card id, e.g. "6222020012345678" gives
		// "5678"; an id shorter than four characters makes substring throw.
		AddHashMap("cardTag", payInfo.getCardId().substring(
				payInfo.getCardId().length() - 4, payInfo.getCardId().length()));
		AddHashMap("cashAmt",
				MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
		AddHashMap("password", payInfo.getPwd());
		AddHashMap("mobileMac",et_code.getText().toString());
		startAction(
				getResources().getString(R.string.msg_wait_to_pay),false);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate = true;
			btn_getCode.setEnabled(false);
			// Resetting the count before the first runnable starts makes the display begin at 30
			// again on a repeated request.
			mCount = 0;
			isRunningWait = true;
			waitThread = new Thread(new waitThread());
			waitThread.start();
		} else {
			// Each flag goes through its own edit and is committed synchronously before the dialog
			// appears.
			mSettings.edit().putBoolean("needFlush", true).commit();
			mSettings.edit().putBoolean("ACTION_REFRESH_ACCOUNT", true).commit();
			AlertDialog.Builder dialog = new AlertDialog.Builder(CommonPayOrderActivity2.this);
			dialog.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_pay)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									setResult(128);
									CommonPayOrderActivity2.this.finish();
								}
							}).show();
			haveGetValidate = false;
		}
	}

	/**
	 * Rebuilds the keyboard page for index 0, 1 or any other value (symbols). The locals named
	 * keyboardsView, btn_clear and btn_shift shadow the fields, which stay unset.
	 */
	private void switchView(int index) {
		container.removeAllViews();
		if (index == 0) {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_digitals, null);
			OrderEncoder re = new OrderEncoder();
			// The digit labels come from this array in its own order, so at least ten entries are
			// needed; each button's tag holds the digit shown on it.
			int[] digital = re.reOrder();
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString(i + 1));
				// Buttons are found by name, e.g. i = 0 gives "btn_digital1"; a name missing from
				// the layout gives id 0 and no button.
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_digital = (Button) keyboardsView.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));

				btn_digital.setTag(Integer.valueOf(digital[i]));
				btn_digital.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else if (index == 1) {
			View keyboardsView;
			if (isCapital) {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character_capital, null);
			} else {
				keyboardsView = getLayoutInflater().inflate(
						R.layout.keyboard_character, null);
			}
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			Button btn_shift = (Button) keyboardsView
					.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 26; i++) {
				String btnStr = MessageFormat.format("btn_character{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_character = (Button) keyboardsView
						.findViewById(id);
				// Tags run from 65 for the first button to 90 for the 26th, the character codes of
				// A to Z. The click handler appends the button text, not this tag.
				btn_character.setTag(Integer.valueOf(65 + i));
				btn_character.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		} else {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_symbol, null);
			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_symbol{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_symbol = (Button) keyboardsView.findViewById(id);
				// Symbol tags are 0 to 9; as with the letters, the handler uses the label text.
				btn_symbol.setTag(Integer.valueOf(i));
				btn_symbol.setOnClickListener(btn_clickListener);
			}
			container.addView(keyboardsView);
		}
	}
	@Override
	public void onAuthCodeResult(String authCode) {
		// Setting the text fires the textChange watcher, so the OK button can become active
		// without typing.
		et_code.setText(authCode);
		
	}
	
	/**
	 * Hides the system keyboard on every click, then dispatches on the view id. Any id not listed
	 * falls to the last branch and is treated as a key press.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if(v.getId() == R.id.btn_wx_get_validate_code){
				// The code is requested this way only when the stored value is "0"; otherwise the
				// user is offered the binding dialog.
				if(mSettings.getString("wx_user_code","").equals("0")){
					payInfo.setDoAction("GetMobileMac");
					payInfo.setSysType("wxAcctPay");
					AddHashMap("appType", "wxAcctPay");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(
							R.string.msg_wait_to_get_code),false);
				}else{
					showMyDialog(context);
				}
			}else if(v.getId() == R.id.btn_get_validate_code){
				payInfo.setDoAction("GetMobileMac");
				payInfo.setSysType("RenneMexCash");
				// The SMS receiver is registered before the request is sent.
				registerSMSBroadcastReceiver();
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("appType", "RenneMexCash");
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(
						R.string.msg_wait_to_get_code),false);
			}else if (v.getId() == R.id.btn_ok || v.getId() == R.id.btn_keyboard_ok) {
				// Submission requires a password, then a code, then a code requested in this
				// screen, checked in that order.
				if (et_pay_pwd.getText().toString().length() == 0) {
					Toast.makeText(
							CommonPayOrderActivity2.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.text_pay_pw)), Toast.LENGTH_SHORT).show();
					return;
				} else if (et_code.getText().toString().length() == 0) {
					Toast.makeText(
							CommonPayOrderActivity2.this,
							MessageFormat.format(
									getResources().getString(R.string.hint_sth_is_null),
									getResources().getString(R.string.hint_validate_code)), Toast.LENGTH_SHORT).show();
				} else {
					if (!haveGetValidate) {
						Toast.makeText(
								CommonPayOrderActivity2.this,
								getResources().getString(
										R.string.hint_get_validate_code_first),
								Toast.LENGTH_SHORT).show();
					} else {
						String authFlag = mSettings.getString("authFlag", "0");
						// A stored flag of "B" blocks payment and closes the screen once the
						// dialog is confirmed; a missing value defaults to "0" and is allowed.
						if ("B".equals(authFlag)) {
							new AlertDialog.Builder(CommonPayOrderActivity2.this)
							.setMessage(
									"暂无此权限，请联系客服："
											+ Constants.SERVICE_TEL)
											.setCancelable(false)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int which) {
															CommonPayOrderActivity2.this.finish();
														}
													}).show();
						} else {
							// The popup is closed before the request so it does not cover the
							// progress message from startAction.
							isShowing = false;
							clearViews();
						    sentRequest();
						}
					}
				}
			} else if (v.getId() == R.id.btn_finish) {
				isShowing = false;
				clearViews();
			} else if (v.getId() == R.id.btn_number) {
				// btn_character and btn_symbol exist only while the popup is open, so this branch
				// relies on a click coming from the popup.
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setTextColor(Color.BLACK);
				// Choosing the page already shown only resets the other two buttons' look and
				// leaves the keys in place.
				if (keyboardIndex != 0) {
					keyboardIndex = 0;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_number);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_character) {
				btn_number.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_number.setTextColor(Color.BLACK);
				btn_symbol.setTextColor(Color.BLACK);
				if (keyboardIndex != 1) {
					keyboardIndex = 1;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_character);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_symbol) {
				btn_number.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_number.setTextColor(Color.BLACK);
				btn_character.setTextColor(Color.BLACK);
				if (keyboardIndex != 2) {
					keyboardIndex = 2;
					switchView(keyboardIndex);
					v.setBackgroundResource(R.drawable.keyboard_symbol);
					((Button) v).setTextColor(Color.WHITE);
				}
			} else if (v.getId() == R.id.btn_clear) {
				et_pay_pwd.setText("");
			} else if (v.getId() == R.id.btn_shift) {
				// Shift toggles case and rebuilds the letter page from the capital or the
				// lower-case layout.
				if (isCapital) {
					isCapital = false;
				} else {
					isCapital = true;
				}
				switchView(1);
			} else if (v.getId() == R.id.btn_confirm) {
				// Dismisses without a null check, so this branch expects the popup to be showing.
				popup.dismiss();
				popup = null;
				System.gc();

				int len = et_pay_pwd.getText().toString().length();
				// Only an empty password is checked here before the request is built and sent.
				if (len == 0) {
					Toast.makeText(
							CommonPayOrderActivity2.this,
							getResources().getString(R.string.msg_error_password_is_null), Toast.LENGTH_SHORT)
							.show();
				} else {
					payInfo.setDoAction("RenneMexCash");
					payInfo.setPwd(et_pay_pwd.getText().toString());

					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardIdx", payInfo.getCardIdx());
					AddHashMap("cardTag", payInfo.getCardId().substring(
							payInfo.getCardId().length() - 4, payInfo.getCardId().length()));
					AddHashMap("cashAmt",
							MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("password", payInfo.getPwd());
					AddHashMap("mobileMac",et_code.getText().toString());
					startAction(getResources().getString(R.string.msg_wait_to_pay),false);
				}
			} else {
				// Key press: the password is rebuilt from its old text plus the key label. Digit
				// and symbol labels have spaces removed; letters are upper-cased while shift is
				// on.
				String str = et_pay_pwd.getText().toString();
				et_pay_pwd.setText("");
				if (keyboardIndex == 0 || keyboardIndex == 2) {
					str = str
							+ ((TextView) v).getText().toString()
									.replaceAll(" ", "");
				} else {
					if (isCapital) {
						str = str
								+ ((Button) v).getText().toString()
										.toUpperCase();
					} else {
						str = str + ((Button) v).getText().toString();
					}
				}
				et_pay_pwd.setText(str);
				// Keeps the cursor at the end, e.g. "12" plus key "7" gives "127" with the cursor
				// at 3.
				et_pay_pwd.setSelection(str.length());
			}
		}

	}

	/**
	 * Keeps btn_ok active only while both the code and the password fields have text.
	 */
	class textChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			boolean hasCode;
			if(et_code.getText().toString().length()>0){
				hasCode =true;
			}else{
				hasCode =false;
			}
			boolean hasPayPwd;
			if(et_pay_pwd.getText().toString().length()>0){
				hasPayPwd=true;
			}else{
				hasPayPwd=false;
			}
			// With either field empty the button turns gray and unclickable, e.g. after btn_clear
			// empties the password.
			if (hasCode&hasPayPwd) {
				if(btn_ok != null){
					btn_ok.setClickable(true);
					btn_ok.setTextColor(getResources().getColor(R.color.WHITE));
					ViewCompat.setBackground(btn_ok, getResources().getDrawable(
							R.drawable.selector_bule_btn));
				}
				
			} else {
				if(btn_ok != null){
					btn_ok.setClickable(false);
					btn_ok.setTextColor(getResources().getColor(R.color.app_gray_efeff4));
					ViewCompat.setBackground(btn_ok, getResources().getDrawable(					
							R.drawable.selector_gray_btn));
				}
			}
		}
	}
	/**
	 * One countdown tick: waits one second, then posts 0x106. If interrupted, the stack trace is
	 * printed and the message is sent early.
	 */
	class waitThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1 * 1000);
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(0x106);
		}
	}
	/**
	 * Offers to bind the service account. The bind button opens BundWxActivity for a result only
	 * when the stored agent value is "0"; otherwise it shows a toast asking the user to use SMS
	 * verification.
	 */
	private void showMyDialog(Context context) {
		final BandWxNotice bandWxNotice = new BandWxNotice(context, R.style.dialog);
		bandWxNotice.show();
		bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				bandWxNotice.dismiss();
			}
		});
		bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSettings.getString("wx_agents_code","").equals("0")){
					Intent intent_wxnotice = new Intent(CommonPayOrderActivity2.this, BundWxActivity.class);
					intent_wxnotice.putExtra("bundFlag","1");
					// Request code 0 is not checked; onActivityResult reacts only to result code
					// 128.
					startActivityForResult(intent_wxnotice,0);
					bandWxNotice.dismiss();
				}else{
					bandWxNotice.dismiss();
					Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
