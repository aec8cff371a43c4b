/*
 * Registration screen that checks a phone number, password and SMS code, then sends one of two
 * requests through the base activity: a code request ("GetMobileMac") or the registration itself
 * ("UserRegister"). The click listener sets the action name on payInfo before each request, and
 * handleResult and onError later read it to tell the two replies apart. A successful code request
 * sets haveGetValidate and starts a countdown: a worker thread sleeps one second and posts a
 * message to myMessageHandler, which updates the button text and starts the next thread until the
 * count ends. A successful registration shows a dialog that offers login or a tutorial page.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * 类描述：注册页面
 */
public class RegisterMainActivity extends BaseActivity implements ISmsReceiver {
	private Button btn_agree;
	private Button btn_getCode;
	private Button btn_commit;
	private EditText et_phoneNumber;
	private EditText et_password;
	private EditText et_validateCode;
	private TextView tv_protocol;
	private ButtonOnClickListener btn_clickListener = null;
	private Thread waitThread = null;
	/**
	 * Seconds elapsed in the countdown; handleResult resets it to 0, and each handler message adds
	 * one, with the button freed again at 40.
	 */
	private int mCount = 0;

	/**
	 * onCreate overwrites this with true, so the protocol starts out accepted.
	 */
	private boolean isAgree = false;// 是否同意协议
	private boolean isRunningWait = false;// 是否正在计时
	/**
	 * Set by a successful code request and cleared after a successful registration, so each
	 * registration needs a new code request.
	 */
	private boolean haveGetValidate = false;// 是否已经获取过验证码

	// 密码强度
	public static int PASSWORD_WEAK = 0;
	public static int PASSWORD_MIDDLE = 1;
	public static int PASSWORD_STRONG = 2;
	/**
	 * Result code returned with the phone number when the code request fails with HER3 and the
	 * user picks login.
	 */
	private final int accountsResultCode =0X70000001;

	/**
	 * 描述：按钮监听器.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// 点击获取验证码按钮
			if (v.getId() == R.id.btn_get_validate_code) {

				// 手机号码不能为空
				if (0 == et_phoneNumber.getText().toString().length()) {
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 电话号码非法-长度
				if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 电话号码非法-格式
				if (!"1".equals(et_phoneNumber.getText().toString()
						.substring(0, 1))) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.hint_phone_number_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 保存用户输入的电话号码
				mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
				mSettings.edit().putString("BINDPHONENUM", et_phoneNumber.getText().toString()).commit();

				// 发送获取验证码请求
				payInfo.setDoAction("GetMobileMac");
				// Registering the SMS receiver lets onAuthCodeResult fill the code field when the
				// message arrives.
				registerSMSBroadcastReceiver();// 启动短信广播接收，自动填写验证码
				payInfo.setPhoneNum(et_phoneNumber.getText().toString());
				payInfo.setPwd(et_password.getText().toString());
				AddHashMap("mobileNo", et_phoneNumber.getText().toString());
				AddHashMap("appType", "UserRegister");
				payInfo.setSysType("UserRegister");
				AddHashMap("orderId", "");
				startAction(
						getResources().getString(
								R.string.msg_wait_to_get_code), false);
			}

			// 点击同意协议按钮
			else if (v.getId() == R.id.btn_agree) {
				// Each tap flips the flag and swaps the drawable to match, so the two always
				// agree.
				if (!isAgree) {
					isAgree = true;
					btn_agree
							.setBackgroundResource(R.drawable.icon_auth_success);
				} else {
					isAgree = false;
					btn_agree
							.setBackgroundResource(R.drawable.icon_auth_success_a);
				}
			}

			// 点击注册按钮
			else if (v.getId() == R.id.btn_commit) {

				// 手机号码不能为空
				if (0 == et_phoneNumber.getText().toString().length()) {
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources().getString(
											R.string.hint_phone_number)),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 电话号码非法-长度
				if (et_phoneNumber.getText().toString().length() < 11) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.hint_phone_number_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 电话号码非法-格式
				if (!"1".equals(et_phoneNumber.getText().toString()
						.substring(0, 1))) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.hint_phone_number_error),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 密码不能为空
				if (0 == et_password.getText().toString().length()) {
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),

									getResources().getString(
											R.string.hint_password_register)),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 密码长度不能少于6位
				if (et_password.getText().toString().length() < 6) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.msg_error_password_length_less_than_six),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 验证密码强度（至少包含三类字符）

				int type = VerifyPassword(et_password.getText().toString());
				if (type != PASSWORD_STRONG) {
					Toast.makeText(RegisterMainActivity.this,
							"密码复杂度（必须数字，字母，字符）", Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// 验证码不能为空
				if (0 == et_validateCode.getText().toString().length()) {
					Toast.makeText(
							RegisterMainActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),

									getResources().getString(
											R.string.hint_validate_code)),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 已经阅读并同意协议
				if (!isAgree) {
					Toast.makeText(RegisterMainActivity.this,
							R.string.msg_error_agree_protocol_first,
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 已经获取过验证码
				if (!haveGetValidate) {
					Toast.makeText(
							RegisterMainActivity.this,
							getResources().getString(
									R.string.hint_get_validate_code_first),
							Toast.LENGTH_SHORT).show();
					return;
				}

				// 发送注册请求
				payInfo.setDoAction("UserRegister");
				payInfo.setPwd(et_password.getText().toString());

				AddHashMap("mobileNo", et_phoneNumber.getText().toString());// 手机号码
				AddHashMap("password", payInfo.getPwd());// 登陆密码
				AddHashMap("userName", et_phoneNumber.getText().toString());// 用户名
				AddHashMap("referrerMobileNo", "");// 邀请注册手机号
				AddHashMap("mobileMac", et_validateCode.getText().toString());// 验证码
				startAction(
						getResources().getString(
								R.string.msg_wait_to_register), false);
			}
			// 点击查看协议按钮
			else if (v.getId() == R.id.tv_protocol) {
				Intent it = new Intent(RegisterMainActivity.this,
						RegisterProtocolActivity.class);
				// The title resource id also picks the text: RegisterProtocolActivity shows the
				// protocol only for this id.
				it.putExtra("title", R.string.title_protocol);
				startActivity(it);
			}
		}
	}

	/**
	 * 功能：密码强度验证
	 * 按数字、大写字母、小写字母、其他字符四类统计出现的种类数：
	 * 1. 密码为空或只有一类字符时为弱，返回值为：0
	 * 2. 有两类字符时为中，返回值为：1
	 * 3. 有三类或四类字符时为强，返回值为：2
	 */
	private int VerifyPassword(String password) {
		int type_number = 0; // 出现的字符种类数
		int type_digital = 0; // 数字
		int type_character = 0; // 小写字母
		int type_captial_character = 0; // 大写字母
		int type_other = 0; // 其他字符

		// Blank input skips the scan and gives PASSWORD_WEAK. Otherwise each class that appears
		// adds one to type_number, however often it occurs, so "Aa1" scores 3 (strong) and "aaaa"
		// scores 1 (weak).
		if (!StringUtils.isBlank(password)) {
			char[] chars = password.toCharArray();
			for (int i = 0; i < password.length(); i++) {
				// Classes are ASCII ranges: 48–57 digits, 65–90 uppercase, 97–122 lowercase; any
				// other char, including non-ASCII letters, counts as other.
				int value = chars[i];
				if (value >= 48 && value <= 57) {
					// 数字
					type_digital += 1;
				} else if (value >= 65 && value <= 90) {
					// 大写字母
					type_captial_character += 1;
				} else if (value >= 97 && value <= 122) {
					// 小写字母
					type_character += 1;
				} else {
					// 其他字符
					type_other += 1;
				}
			}

			// 判断各类字符的存在情况。出现＞0判定为1
			if (type_digital > 0) {
				type_number++;
			}
			if (type_captial_character > 0) {
				type_number++;
			}
			if (type_character > 0) {
				type_number++;
			}
			if (type_other > 0) {
				type_number++;
			}

			// 强度判定结果
			return type_number <= 1 ? PASSWORD_WEAK
					: (type_number == 2 ? PASSWORD_MIDDLE : PASSWORD_STRONG);
		} else {
			return PASSWORD_WEAK;
		}
	}

	/**
	 * Colors the characters from 0 up to oneEnd (exclusive) black; oneEnd must not exceed the
	 * length of msg, or setSpan throws. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of
	 * the span also takes the color.
	 */
	public static SpannableStringBuilder getTextColor(Context mContext,
			String msg, int oneEnd) {
		SpannableStringBuilder sty = new SpannableStringBuilder(msg);
		sty.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.BLACK)), 0, oneEnd,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return sty;
	}

	/**
	 * 描述：等待线程.
	 */
	class waitThread implements Runnable {
		@Override
		public void run() {
			// Each thread performs one tick: it sleeps one second, then posts message 262 only if
			// the countdown is still active, so clearing isRunningWait ends the chain.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (isRunningWait) {
				myMessageHandler.sendEmptyMessage(262);
			}
		}
	}

	/**
	 * 描述：计时提示.
	 */
	Handler myMessageHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 262: {
				// Remaining time is 40 - mCount, zero-padded to two digits: after the first tick
				// the button shows 39, and at mCount 35 it shows "05".
				mCount = mCount + 1;
				if (isRunningWait) {
					if (mCount < 40) {
						String s = Integer.toString(40 - mCount);
						if (1 == s.length()) {
							s = "0";
							s += Integer.toString(40 - mCount);
						}

						btn_getCode.setText(getResources().getString(
								R.string.msg_please_waitfor)
								+ s
								+ getResources().getString(R.string.msg_second));
						btn_getCode.setBackgroundResource(R.drawable.corner_auth_code_bg_a);
						// While the count is below 40, a new one-shot thread is started for the
						// next tick. At 40 the else branch re-enables the button and clears the
						// flag, and no more threads are started.
						waitThread = new Thread(new waitThread());
						waitThread.start();
					} else {
						btn_getCode.setEnabled(true);
						btn_getCode.setText(R.string.text_get_validate_code);
						btn_getCode
								.setBackgroundResource(R.drawable.corner_auth_code_bg);
						isRunningWait = false;
					}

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		((RennemexApplication) getApplication()).addClass(this.getClass());
		initTitle(0);
		initTitle("注册");
		initNetwork();
		btn_clickListener = new ButtonOnClickListener();

		et_phoneNumber = (EditText) findViewById(R.id.et_phoneNumber);
		et_phoneNumber.requestFocus();
		et_password = (EditText) findViewById(R.id.et_password);

		// KeyboardUtil is attached to the password field, and its instance is not kept.
		new KeyboardUtil(this, et_password);

		et_validateCode = (EditText) findViewById(R.id.et_validate_code);
		btn_getCode = (Button) findViewById(R.id.btn_get_validate_code);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		// Only the first two characters of the agreement text are drawn black.
		tv_protocol.setText(getTextColor(getApplicationContext(), getResources().getString(R.string.text_agree_protocol),2));
		btn_getCode.setOnClickListener(btn_clickListener);
		btn_commit.setOnClickListener(btn_clickListener);
		btn_agree.setOnClickListener(btn_clickListener);
		tv_protocol.setOnClickListener(btn_clickListener);
		// The agree button starts in its checked look, matching isAgree set just below.
		btn_agree.setBackgroundResource(R.drawable.icon_auth_success);
		isAgree = true;

		// Phone and password extras prefill the fields when they are not blank.
		if(!StringUtils.isBlank(getIntent().getStringExtra("phone"))){
			et_phoneNumber.setText(getIntent().getStringExtra("phone"));
		}
		if(!StringUtils.isBlank(getIntent().getStringExtra("password"))){
			et_password.setText(getIntent().getStringExtra("password"));
		}

	}

	@Override
	protected void onDestroy() {
		clear();
		// Clearing the flag makes a pending countdown thread skip its message, and the handler
		// stops starting new threads.
		isRunningWait = false;
		btn_clickListener = null;
		super.onDestroy();
	}

	/**
	 * 方法描述：错误处理状态
	 * 
	 * @param mEXMLData
	 *            xml 数据 ,errorCode 错误码 ,errorMsg 错误信息
	 */
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		// payInfo's action still holds the last request sent, so this branch covers only a failed
		// code request with error code HER3; every other error goes to the base handling.
		if (payInfo.getDoAction().equals("GetMobileMac")
				&& "HER3".equals(errorCode)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint_info1)
					.setMessage(R.string.msg_go_login)
					.setPositiveButton(R.string.title_login,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent it = new Intent();
									it.putExtra("phoneNumber", et_phoneNumber
											.getText().toString().trim());
									// The trimmed phone number goes back to the caller with
									// accountsResultCode.
									setResult(accountsResultCode, it);
									finish();
								}
							})
					.setNegativeButton(R.string.auth_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			super.onError(mEXMLData, errorCode, errorMsg);
		}

	}

	/**
	 * 描述：请求成功后回调.
	 */
	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
		// A code reply disables the button and starts the countdown from zero; any other reply is
		// treated as a successful registration.
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			haveGetValidate = true;// 标注已获取验证码
			btn_getCode.setEnabled(false);// 禁用获取按钮
			mCount = 0; // 计时变量--计时
			isRunningWait = true;
			waitThread = new Thread(new waitThread());
			waitThread.start();// 启动计时
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.msg_success_title)
					.setIcon(R.drawable.icon_success)
					.setMessage(R.string.msg_success_wallet_register)
					.setPositiveButton(R.string.button_login_now,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The starting intent is reused as the result, with isLogin
									// set to false.
									Intent it = getIntent();
									it.putExtra("isLogin", false);
									setResult(RESULT_OK, it);
									finish();
								}
							})
					.setNegativeButton(R.string.button_tutorial,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri
											.parse("http://www.walletpay.example/kdb/ic/jc/index.html");
									intent.setData(content_url);
									startActivity(intent);
									finish();
								}
							}).show();
			// Runs as soon as the dialog is shown, not when a button is pressed.
			haveGetValidate = false;// 清空是否获取了验证码的标记
		}
	}

	/**
	 * 描述：获取验证码回调.
	 */
	@Override
	public void onAuthCodeResult(String authcode) {
		// Called with the code taken from the SMS; it replaces whatever the user typed.
		et_validateCode.setText(authcode);
	}
}
