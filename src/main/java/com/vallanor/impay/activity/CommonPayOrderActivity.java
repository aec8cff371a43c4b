/*
 * Runs a payment order screen that shows the order carried in the "payInfo" extra, collects a
 * verification code and a payment password, and submits the payment through the base activity's
 * request helpers. The password is typed only on a pop-up keyboard built here: touching the
 * password field opens a PopupWindow holding one of three key layouts (digits, letters or
 * symbols). Every key press goes through the single ButtonOnClickListener, which appends the key
 * text to the field. Requesting a code, by SMS or by the WeChat service account, sets payInfo's
 * doAction to "GetMobileMac", and handleResult reads that doAction to tell a code reply from a
 * payment reply. A code reply starts a one-second tick chain between waitThread and
 * myMessageHandler that hides both code buttons for 40 ticks.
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
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * Implements ISmsReceiver so that a received code can be written into the code field through
 * onAuthCodeResult.
 */
public class CommonPayOrderActivity extends BaseActivity implements ISmsReceiver{

	/**
	 * Holds the key layouts inside the pop-up; each showKeyboard creates a new one and clearViews
	 * sets it to null.
	 */
	private ViewFlipper viewFilpper;
	private LayoutInflater layoutInflater;
	/**
	 * Null after clearViews; the touch listener opens a new keyboard when this is null or not
	 * showing.
	 */
	private PopupWindow popup;
	private TextView tv_param1;
	private TextView tv_param2;
	private TextView tv_param3;
	private TextView tv_btc_balance;
	private Button btn_getCode;
	private Button btn_ok;
	private Button btn_clear;
	private Button btn_shift;
	private LinearLayout container;
	private View popView;
	/**
	 * One listener shared by the screen buttons and by every key created in switchView; onDestroy
	 * sets it to null.
	 */
	private ButtonOnClickListener btn_clickListener = null;
	private Button btn_number;
	private Button btn_character;
	private Button btn_symbol;
	private EditText et_pay_pwd;
	private EditText et_code;
	private View keyboardsView;
	private RelativeLayout relativeLayout33;//手机号提款时显示的支付密码布局
	private LinearLayout ll_wait_layout;
	private TextView tv_wait_notice_time;
	private TextView tv_wait_notice_info;
	private Thread waitThread = null;
	/**
	 * Counts countdown ticks upward from 0 to 40 and is reset to 0 by each code reply in
	 * handleResult.
	 */
	private int mCount = 0;
	/**
	 * The handler advances the countdown only while this is true, and sets it false once the count
	 * reaches 40.
	 */
	private boolean isRunningWait = false;
	/**
	 * A payment is refused until a code reply has arrived; it is reset to false after a successful
	 * payment.
	 */
	private boolean haveGetValidate = false;//是否已经获取了验证码
	private TextView tv_notice1;
	private Button btn_wx_get_validate_code;//公众微信号获取验证码

	
	/**
	 * 0 means digits, 1 letters and 2 symbols, the same values switchView takes; it also decides
	 * how a key's text is appended.
	 */
	private int keyboardIndex = 0;//当前显示的键盘
	/**
	 * Selects the capital letter layout and upper-cases letter keys; it is reset to false each
	 * time the keyboard opens.
	 */
	private boolean isCapital = false;//是否大写
	private boolean isShowing = false;//密码键盘是否处于显示状态

	/**
	 * Read from the intent only for the phone withdrawal product type; otherwise it stays null,
	 * and sentRequest still sends it as "cashType".
	 */
	private String cashType = null;//钞汇类型
    public Context context;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 from an activity started here is passed up with the same code and closes this
		// screen too; the same code is set after a successful payment.
		if (resultCode == 128) {
			setResult(128);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_order);
		((RennemexApplication) getApplication()).addClass(CommonPayOrderActivity.class);
        context = this;
		initTitle(R.string.title_common_pay_order);
		
		btn_clickListener = new ButtonOnClickListener();
		
		tv_param1 = (TextView) findViewById(R.id.tv_param01);
		tv_param2 = (TextView) findViewById(R.id.tv_param02);
		tv_param3 = (TextView) findViewById(R.id.tv_param03);
		tv_btc_balance = (TextView) findViewById(R.id.tv_btc_balance_order);
		et_code = (EditText) findViewById(R.id.et_validate_code);
		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		
		btn_getCode = (Button) findViewById(R.id.btn_get_validate_code);
		btn_getCode.setOnClickListener(btn_clickListener);
	
		// payInfo is inherited from BaseActivity; it carries the order shown below and gets its
		// action and parameters before every request.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		initNetwork();
		if (null != payInfo) {
			tv_param1.setText(payInfo.getProductType());
			tv_param2.setText(payInfo.getOrderDesc());
			tv_param3.setText(payInfo.getTransactAmount());

			//手机号提款独立出来
			if(payInfo.getProductType().equals("手机号提款")){
				cashType = getIntent().getStringExtra("cashType");
				relativeLayout33 = (RelativeLayout) findViewById(R.id.relativeLayout33);
				et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
			    relativeLayout33.setVisibility(View.VISIBLE);

			}
		}

		// The prefix is added only when the decoded text lacks it, so it never appears twice:
		// "账户余额:12.00" is shown as is, and "12.00" becomes "账户余额:12.00".
		String balance = MoneyEncoder.decodeFormat(getIntent().getStringExtra("cashAmt"));
		if(balance.startsWith("账户余额:")){
			tv_btc_balance.setText(balance);
		}else{
	        tv_btc_balance.setText("账户余额:" + balance);
		}
		
		// Must run after et_pay_pwd is found and btn_clickListener is created, because it attaches
		// that listener to the field.
		showPwKey();
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		
		// The waiting layout stays hidden until the first countdown tick makes it visible.
		ll_wait_layout = (LinearLayout) findViewById(R.id.ll_wait_layout);
		ll_wait_layout.setVisibility(View.GONE);
		tv_wait_notice_time = (TextView) findViewById(R.id.tv_wait_notice_time);
		tv_wait_notice_time.setVisibility(View.GONE);
		tv_wait_notice_info = (TextView) findViewById(R.id.tv_wait_notice_info);
		tv_wait_notice_time.setVisibility(View.GONE);
		
		btn_wx_get_validate_code = (Button) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);
		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“" +
				getResources().getString(R.string.app_name) + "服务号”来获取验证码");
		
	}
	
	/**
	 * Wires the password field so that it opens the pop-up keyboard instead of the system
	 * keyboard, and closes the pop-up when the field loses focus.
	 */
	private void showPwKey(){

		// 清空
		et_pay_pwd.setText("");
		// The field cannot take focus until a touch-up makes it focusable, and the focus-loss
		// listener makes it non-focusable again.
		et_pay_pwd.setFocusable(false);
		

		et_pay_pwd.setOnClickListener(btn_clickListener);

		et_pay_pwd.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event hides any open input method and keeps the window's soft input
				// hidden.
				View view = getWindow().peekDecorView();
				if (view != null && view.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				boolean flag = false;
				// Only ACTION_UP can open the keyboard; down and move events return false.
				if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起
					v.setFocusableInTouchMode(true);
					v.setFocusable(true);
					v.requestFocus();
					// Opens a fresh keyboard when none exists, the current one is not showing, or
					// isShowing was cleared; clearViews first drops any earlier popup, so at most
					// one is kept.
					if (popup == null || !popup.isShowing()
							|| !isShowing) {
						LogUtil.printInfo("onTouch");
						clearViews();
						isCapital = false;
						isShowing = true;
						// The input type is set to TYPE_NULL while the touch is passed to the
						// field, so the field's own handling runs without raising the system
						// keyboard, and it is restored afterwards.
						final int inputback = ((EditText) v).getInputType();
						((EditText) v).setInputType(InputType.TYPE_NULL);
						showKeyboard();
						((EditText) v).onTouchEvent(event);
						((EditText) v).setInputType(inputback);
						flag = true;
					}
				}
				// Returns true after opening the keyboard, because the event was already handed to
				// the field above.
				return flag;
			}
		});
         	
		et_pay_pwd.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				EditText et = (EditText) v;
				
				// Losing focus closes the keyboard and makes the field non-focusable, so the next
				// touch goes through the ACTION_UP path again.
				if (!hasFocus) { // 失去焦点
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
	 * Builds a new popup on each call and always starts on the digit layout.
	 */
	void showKeyboard() {

		LogUtil.printError("show");
		keyboardIndex = 0;
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		// Created at full size, then its height is changed to WRAP_CONTENT below, so the popup
		// sits at the bottom of linearLayout1 sized to its keys.
		popup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);

		viewFilpper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.drawable.animation_in_from_bottom));

		// 600000 ms, ten minutes, between automatic flips once startFlipping runs.
		viewFilpper.setFlipInterval(600000);

		popup.setFocusable(true);
		popup.setWidth(LayoutParams.MATCH_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM,
				0, 0);

		viewFilpper.startFlipping();

		Button btn_pre = (Button) popView.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(btn_clickListener);

		Button btn_item_next = (Button) popView.findViewById(R.id.btn_next);
		btn_item_next.setOnClickListener(btn_clickListener);

		Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(btn_clickListener);

		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(btn_clickListener);
		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(btn_clickListener);
		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(btn_clickListener);
		// switchView puts the key layouts into this container, so switchView can run only after
		// this assignment.
		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);
		popView.findViewById(R.id.btn_keyboard_ok).setOnClickListener(
				btn_clickListener);

		switchView(0);
	}
	
	/**
	 * Every step tolerates null, so this can be called when no keyboard is open; it dismisses the
	 * popup and drops the keyboard views.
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

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		popup = null;

		System.gc();

	}
	
	/**
	 * Branches on the clicked view's id, and any id that matches no branch is taken as a character
	 * key whose text is appended to the password.
	 */
	class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Every click first hides the system input method.
			View view = getWindow().peekDecorView();
			if (view != null && view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			if(v.getId() == R.id.btn_wx_get_validate_code){
				// Any other stored value, including a missing key, which yields an empty string,
				// opens the binding dialog instead of requesting a code.
				if(mSettings.getString("wx_user_code", "").equals("0")){	
					//已绑定微信号的用户获取验证码
					payInfo.setDoAction("GetMobileMac");
					payInfo.setSysType("wxAcctPay");
					
					AddHashMap("appType", "wxAcctPay");//wxAcctPay:微信公众号支付
					AddHashMap("mobileNo", payInfo.getPhoneNum());//手机号，发送验证码的手机号
					AddHashMap("orderId", payInfo.getOrderId());
					startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
				}else{
					showMyDialog(context);
				}
			} else if (v.getId() == R.id.btn_get_validate_code) {// 获取验证码
				//短信获取验证码
				payInfo.setDoAction("GetMobileMac");
				payInfo.setSysType("RenneMexCash");

				// The SMS receiver is registered before the request is sent, so a code that
				// arrives can reach onAuthCodeResult.
				registerSMSBroadcastReceiver();

				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("appType", "RenneMexCash");
				AddHashMap("orderId", payInfo.getOrderId());
				startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
				
			} else if (v.getId() == R.id.btn_ok || v.getId() == R.id.btn_keyboard_ok) { // 确定

				// The checks run in order: password, then code, then whether a code was requested.
				// For example, a filled password and a typed code with haveGetValidate still false
				// gives the "get code first" hint.
				if (et_pay_pwd.getText().toString().length() == 0) {
					Toast.makeText(CommonPayOrderActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_pay_pw)), Toast.LENGTH_SHORT).show();
				} else if (et_code.getText().toString().length() == 0) {
					Toast.makeText(CommonPayOrderActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_validate_code)), Toast.LENGTH_SHORT).show();
				} else if (!haveGetValidate) {
					Toast.makeText(CommonPayOrderActivity.this, getResources().getString(R.string.hint_get_validate_code_first), Toast.LENGTH_SHORT).show();
				} else {
					// A missing flag counts as "0"; only "B" blocks the payment, with a dialog
					// that cannot be cancelled and whose button closes the screen.
					String flag = mSettings.getString("authFlag", "0");//鉴权标识
					if ("B".equals(flag)) {
						new AlertDialog.Builder(CommonPayOrderActivity.this).setMessage("暂无此权限，请联系客服："+ Constants.SERVICE_TEL).setCancelable(false)//对话框不能被取消
			        	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        		public void onClick(DialogInterface dialog, int which) {
			        			finish();
			               	 }
			           	}).show();
					} else {
						// The keyboard is closed before the payment request is sent.
						isShowing = false;
						clearViews();
						sentRequest();
					}
				}
			} else if (v.getId() == R.id.btn_finish) {
				isShowing = false;
				clearViews();
			} else if (v.getId() == R.id.btn_number) {
				// Each tab click resets the other two tabs to the normal style; the pressed tab is
				// restyled and the layout swapped only when the index changes.
				btn_character.setBackgroundResource(R.drawable.key_btn_normal);
				btn_character.setTextColor(Color.BLACK);
				btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
				btn_symbol.setTextColor(Color.BLACK);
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
				// Shift flips the case and rebuilds the letter layout, while keyboardIndex stays
				// 1.
				if (isCapital) {
					isCapital = false;
				} else {
					isCapital = true;
				}
				switchView(1);
			} else if (v.getId() == R.id.btn_confirm) {

				// Builds the same payment request as sentRequest, except that cashType is not
				// sent.
				popup.dismiss();
				popup = null;
				System.gc();

				int len = et_pay_pwd.getText().toString().length();
				if (len == 0) {
					Toast.makeText(CommonPayOrderActivity.this,
							getResources().getString(R.string.msg_error_password_is_null),
							Toast.LENGTH_SHORT).show();
				} else {
					payInfo.setDoAction("RenneMexCash");
					payInfo.setPwd(et_pay_pwd.getText().toString());

					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardIdx", payInfo.getCardIdx());
					// cardTag is the last four characters of the card id; for example,
					// "6222020212345678" gives "5678".
					AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length()-4, payInfo.getCardId().length()));
					AddHashMap("cashAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("password", payInfo.getPwd());
					AddHashMap("mobileMac", et_code.getText().toString());
					startAction(getResources().getString(R.string.msg_wait_to_pay), false);
				}
			} else {

				// The new text is the old text plus the key label: digit and symbol labels have
				// spaces removed, and letters are upper-cased when isCapital is set. For example,
				// "ab" plus key "c" with isCapital gives "abC", and the cursor moves to the end.
				String pwd = et_pay_pwd.getText().toString();

				et_pay_pwd.setText("");
				String s = "";

				if (keyboardIndex == 0 || keyboardIndex == 2) {
					s = pwd
							+ ((TextView) v).getText().toString()
									.replaceAll(" ", "");

				} else if (isCapital) {
					s = pwd + ((Button) v).getText().toString().toUpperCase();
				} else {
					s = pwd + ((Button) v).getText().toString();
				}

				et_pay_pwd.setText(s);
				et_pay_pwd.setSelection(s.length());
			}

		}
	}
	/**
	 * Sends the payment with the typed password and code; the card tag and the amount are taken
	 * from payInfo as in the btn_confirm branch.
	 */
	private void sentRequest() {
		// 提交付款请求
		payInfo.setDoAction("RenneMexCash");
		payInfo.setPwd(et_pay_pwd.getText().toString());

		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("cardIdx", payInfo.getCardIdx());
		AddHashMap("cashType", cashType);
		AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length()-4, payInfo.getCardId().length()));
		// The amount shown on screen is converted with MoneyEncoder.encodeToPost before it is
		// sent.
		AddHashMap("cashAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
		AddHashMap("password", payInfo.getPwd());
		AddHashMap("mobileMac", et_code.getText().toString());
		startAction(getResources().getString(R.string.msg_wait_to_pay), false);
		
	}
	/**
	 * Tells the two kinds of reply apart by the doAction set before the request: a code reply
	 * starts the countdown, and any other reply is treated as a finished payment.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {

		if (payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate = true;
			// After a code reply the SMS button is disabled and the count restarts from 0; the
			// first tick comes one second later.
			btn_getCode.setEnabled(false);
			mCount = 0;
			isRunningWait = true;
			waitThread = new Thread(new waitThread());
			waitThread.start();
		} else {
			// needFlush is written with commit, which saves it synchronously, before the success
			// dialog appears.
			mSettings.edit().putBoolean("needFlush", true).commit();
			new AlertDialog.Builder(CommonPayOrderActivity.this)
					.setTitle(R.string.hint_info)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_pay)
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The OK button returns 128, the code onActivityResult also
									// passes up.
									setResult(128);
									finish();
								}
							}).show();

			// A new code must be requested before another payment.
			haveGetValidate = false;
		}
		

	}
	/**
	 * Replaces the container's content with one layout: 0 gives digits, 1 gives letters (capital
	 * or not), and any other value gives symbols.
	 */
	private void switchView(int viewIndex) {
		container.removeAllViews();
		if (viewIndex == 0) {
			View keyboardsView = getLayoutInflater().inflate(
					R.layout.keyboard_digitals, null);

			// Each digit key's label and tag come from reOrder's array in its order, so
			// btn_digital1 shows digital[0] and btn_digital10 shows digital[9].
			OrderEncoder o = new OrderEncoder();
			int[] digital = o.reOrder();

			Button btn_clear = (Button) keyboardsView
					.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);

			for (int i = 0; i < 10; i++) {
				// Key ids are looked up by name, btn_digital1 to btn_digital10, so the layout must
				// define all ten.
				String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						getPackageName());
				Button btn_digital = (Button) keyboardsView.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);
				btn_digital.setOnClickListener(btn_clickListener);
			}

			container.addView(keyboardsView);
		} else if (viewIndex == 1) {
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
				// Letter tags run from 'A' + 0 = 65 to 'A' + 25 = 90; the click path appends the
				// button text, not the tag.
				btn_character.setTag(i + (int) 'A');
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
				// Symbol keys are tagged 0 to 9 by position.
				btn_symbol.setTag(i);
				btn_symbol.setOnClickListener(btn_clickListener);
			}

			container.addView(keyboardsView);
		}
	}
	
	@Override
	protected void onDestroy() {
		clear();

		// Cleared after the base cleanup, before super.onDestroy.
		btn_clickListener = null;
		
		super.onDestroy();
	}
	
	/**
	 * Created with the activity on the main thread, so it may update views. Each 262 message is
	 * one tick: it hides the code buttons, and while the count is below 40 it shows the remaining
	 * seconds padded to two digits and starts the next one-second thread. For example, mCount 31
	 * shows "09"; at 40 the buttons come back and the countdown stops.
	 */
	Handler myMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 262:
				ll_wait_layout.setVisibility(View.VISIBLE);
				tv_wait_notice_time.setVisibility(View.VISIBLE);
				tv_wait_notice_info.setVisibility(View.VISIBLE);
				btn_wx_get_validate_code.setVisibility(View.GONE);
				btn_wx_get_validate_code.setEnabled(false);
				btn_getCode.setVisibility(View.GONE);
				btn_getCode.setEnabled(false);
				
				mCount++;
				if (isRunningWait) {
					if(mCount < 40) {
						String s = Integer.toString(40 - mCount);
						if(s.length() == 1) {
							s = "0";
							s = s + Integer.toString(40 - mCount);
						}
						tv_wait_notice_time.setText(s);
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

	/**
	 * Sleeps one second and then posts one tick; each tick starts the next thread, so the chain
	 * keeps one tick pending at a time.
	 */
	class waitThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

	/**
	 * 填入收到的短信验证码
	 * @param authCode
	 */

	@Override
	public void onAuthCodeResult(String authCode) {
		// Replaces whatever was typed in the code field with the received code.
		et_code.setText(authCode);
	}

	/**
	 * 绑定公众微信号
	 * @param context
	 */
	private void showMyDialog(final Context context){
		final BandWxNotice mW = new BandWxNotice(context,R.style.dialog);
		mW.show();
		mW.tv_band_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mW.dismiss();
			}
		});
		mW.tv_band_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mSettings.getString("wx_agents_code", "").equals("0")) {//0已开通公众号
					//绑定公众微信号
					Intent intent = new Intent(CommonPayOrderActivity.this, BundWxActivity.class);
					intent.putExtra("bundFlag","1");//绑定标识
					startActivityForResult(intent,0);
					mW.dismiss();
				}else{
					mW.dismiss();
					Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", Toast.LENGTH_LONG).show();
				}
			}
		});

	}
	
}
