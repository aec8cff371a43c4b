/*
 * Runs a two-step flow for setting a six-digit query password: the user first proves identity with
 * the login password plus an SMS code, then enters the new password twice. Both steps live in one
 * FrameLayout, and handleResult swaps which panel is visible. Each request stores its action name
 * in payInfo before starting, and handleResult and onError branch on that name to tell which reply
 * arrived. A background Timer counts the SMS code's lifetime and hands each tick to mHandler,
 * which updates the button on the UI thread; the same counter, waiteCount, decides whether the
 * "next" step still accepts the code.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.receiver.SMSBroadcastReceiver;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.Timer;
import java.util.TimerTask;

public class QueryPwdActivity extends BaseActivity implements ISmsReceiver {

	/**
	 * Timer and task are recreated for each countdown because cancleTimer discards both; a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * Seconds elapsed since the code request succeeded; 0 means no live countdown, which the next
	 * step treats as an expired code.
	 */
	private int waiteCount = 0;// 获取验证码的倒计时

	private EditText mEtLoginPwd;
	private EditText mEtCorrectionValidateCode;
	private Button mBtnCorrectionGetValidateCode;
	private EditText mEtQueryPassword;
	private EditText mEtSurePassword;

	private TextView tvTitle;
	private View identityCorrectionView;
	private View settingPasswordView;

	/**
	 * Message codes for mHandler: one carries the remaining seconds in arg1, the other ends the
	 * countdown.
	 */
	private static final int UIWAITETIME = 463378;
	private static final int UISTOPTIME = 463379;

	/**
	 * Set only after a successful code request; the next step refuses to proceed until it is true.
	 */
	private boolean isSendSMSFlag = false;
	SMSBroadcastReceiver smsReceiver;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UIWAITETIME:
				mBtnCorrectionGetValidateCode.setText(getResources().getString(
						R.string.msg_please_waitfor)
						+ msg.arg1
						+ getResources().getString(R.string.msg_second));
				break;
			// Stopping resets the counter to 0 and restores the button so a new code can be
			// requested.
			case UISTOPTIME:
				cancleTimer();
				mBtnCorrectionGetValidateCode.setEnabled(true);
				mBtnCorrectionGetValidateCode
						.setText(R.string.text_get_validate_code);
				mBtnCorrectionGetValidateCode
						.setBackgroundResource(R.drawable.corner_auth_code_bg);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RennemexApplication application = (RennemexApplication) getApplication();
		application.addClass(getClass());
		LogUtil.printError("currentActivity=====", "QueryPwdActivity");
		initView();
		initData();
	}

	private void initView() {
		// The header goes on top, then a FrameLayout that stacks both step panels in the same
		// space.
		LinearLayout bootLayout = new LinearLayout(this);
		bootLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bootLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		View view = LayoutInflater.from(this).inflate(R.layout.header_with_title, // headerView
				null);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.title_identityCorrection);

		identityCorrectionView = LayoutInflater.from(this).inflate(
				R.layout.layoutitem_identity_correction, null);
		mEtLoginPwd = (EditText) identityCorrectionView
				.findViewById(R.id.et_correation_login_pwd);
		mEtCorrectionValidateCode = (EditText) identityCorrectionView
				.findViewById(R.id.et_correction_validate_code);
		mBtnCorrectionGetValidateCode = (Button) identityCorrectionView
				.findViewById(R.id.btn_correction_get_validate_code);

		settingPasswordView = LayoutInflater.from(this).inflate(
				R.layout.layoutitem_settingpassword, null);
		mEtQueryPassword = (EditText) settingPasswordView
				.findViewById(R.id.et_query_password);
		mEtSurePassword = (EditText) settingPasswordView
				.findViewById(R.id.et_sure_password);

		// The second panel starts hidden; only a successful UserPwdValidation reply reveals it.
		settingPasswordView.setVisibility(View.INVISIBLE);

		frameLayout.addView(identityCorrectionView);
		frameLayout.addView(settingPasswordView);

		bootLayout.addView(view);
		bootLayout.addView(frameLayout);

		setContentView(bootLayout);
		
		initNetwork();
	}

	private void initData() {

		// The custom keyboard helper is attached to the three password fields; the SMS code field
		// keeps the default input.
		new KeyboardUtil(this, mEtLoginPwd);
		new KeyboardUtil(this, mEtQueryPassword);
		new KeyboardUtil(this, mEtSurePassword);
	}

	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.btn_correction_get_validate_code:
			if (!isNull(mEtLoginPwd, R.string.text_check_pwd)) {// 判断是否输入了登录密码
				registerSMSBroadcastReceiver();
				// The action name must be set before startAction, since handleResult and onError
				// read it back to route the reply.
				payInfo.setDoAction("GetMobileMac");
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("appType",
						"UserPwdValidation");// 获取修改密码的短信验证码

				startAction(
						getResources().getString(R.string.msg_wait_to_get_code),
						false);
			}

			break;

		case R.id.btn_correction_next:
			if (!isNull(mEtLoginPwd, R.string.text_check_pwd)) { // 判断是否输入了登录密码
				// Without a successful code request there is nothing to verify, so the user is
				// only told to fetch a code.
				if (!isSendSMSFlag) {// 判断发送短信标志
					toast(R.string.text_check_get_overdue);
				} else {
					if (!isNull(mEtCorrectionValidateCode,
							R.string.text_check_yanzheng_code)) { // 判断是否输入了验证码
						// After the countdown ends (tick 41), UISTOPTIME resets waiteCount to 0,
						// so a code older than about 40 seconds is rejected here.
						if (waiteCount == 0 || waiteCount < 0) {
							toast(R.string.text_check_overdue);
							return;
						}

						payInfo.setDoAction("UserPwdValidation");
						payInfo.setPwd(mEtLoginPwd.getText().toString());
						AddHashMap("password", payInfo.getPwd());
						AddHashMap("mobileMac", mEtCorrectionValidateCode
								.getText().toString());
						AddHashMap("mobileNo", payInfo.getPhoneNum());
						startAction(getResources().getString(
								R.string.msg_wait_to_load), true);
					}
				}
			}
			break;

		// Checks run in order and stop at the first failure, each showing its own toast: both
		// fields filled, each exactly six characters after trimming, then equal.
		case R.id.btn_setting_complate:
			// 判断是否输入了查询密码
			if (!isNull(mEtQueryPassword, R.string.text_check_pwd)) {
				// 判断是否输入了确认密码
				if (!isNull(mEtSurePassword, R.string.text_check_sure_pwd)) {
					// 判断查询密码是不是6位
					if (!checkPwdLength(mEtQueryPassword,
							R.string.text_check_6pwd_in)) {
						// 判断确认密码是不是6位
						if (!checkPwdLength(mEtSurePassword,
								R.string.text_check_6pwd_in)) {
							// 判断两密码是不是一致
							if (isEquals(mEtQueryPassword, mEtSurePassword,
									R.string.text_check_twoce_pwd)) {

								payInfo.setDoAction("SelectPwdSet");
								payInfo.setPwd(mEtQueryPassword.getText()
										.toString());

								AddHashMap("newPassword",
										payInfo.getPwd());
								AddHashMap("mobileNo",
										payInfo.getPhoneNum());
								// Reuses the SMS code already verified in the first step; the
								// field still holds it on the hidden panel.
								AddHashMap("mobileMac",
										mEtCorrectionValidateCode.getText()
												.toString());
								startAction(
										getResources().getString(
												R.string.msg_wait_to_load),
										true);
							}
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 计时器,用于40秒获取验证码的倒计时
	 */
	private void waiteGetValidateCode() {
		// A daemon Timer is used so its thread does not keep the process alive.
		if (timer == null) {
			timer = new Timer(true);
		}
		if (timerTask == null) {
			// Runs on the timer's thread: at tick n it posts 40 - n remaining seconds, e.g. tick 1
			// shows 39 and tick 40 shows 0; at tick 41 the value goes negative and UISTOPTIME is
			// posted instead.
			timerTask = new TimerTask() {
				@Override
				public void run() {
					waiteCount++;
					int lfetTime = 40 - waiteCount;
					if (lfetTime >= 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = UIWAITETIME;
						msg.arg1 = lfetTime;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(UISTOPTIME);
					}
				}

			};
		}
		// First tick after one second, then every second until cancleTimer stops it.
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * 取消计时器
	 */
	private void cancleTimer() {
		// Both are nulled so the next waiteGetValidateCode builds fresh ones; a cancelled Timer or
		// an already scheduled TimerTask cannot be scheduled again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		// A zero counter is what the next-step check reads as an expired code.
		waiteCount = 0;
	}

	// 判断输入框是否为空
	private boolean isNull(EditText view, int idMsg) {
		// Returns true and shows a toast when the field is empty after trimming, so input of only
		// spaces counts as empty.
		String string = view.getText().toString().trim();
		if (string.equals("") || string.length() <= 0) {
			toast(idMsg);
			return true;
		}
		return false;
	}

	// 判断查询密码与确认密码是否相等
	private boolean isEquals(EditText view1, EditText view2, int idMsg) {
		String string1 = view1.getText().toString().trim();
		String string2 = view2.getText().toString().trim();

		// Compares trimmed text, so surrounding spaces do not cause a mismatch.
		if (!string1.equals(string2)) {
			toast(idMsg);
			return false;
		}

		return true;
	}

	/**
	 * Inverted sense: true means the trimmed text is not exactly six characters and a toast was
	 * shown.
	 */
	private boolean checkPwdLength(EditText view, int idMsg) {
		String string = view.getText().toString().trim();
		if (string.length() != 6) {
			toast(idMsg);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so no further ticks post to the handler after the activity is gone.
		cancleTimer();
	}

	@Override
	public void onAuthCodeResult(String mMac) {
		mEtCorrectionValidateCode.setText(mMac + "");
	};

	@Override
	public void onError(IpayXMLData aIpayXMLData, String aErrCode, String aErrMsg) {
		// A failed code request only reports; the button stays enabled because the countdown never
		// started.
		if (payInfo.getDoAction().equals("GetMobileMac")) {
			toast(aErrMsg);
		} else if (payInfo.getDoAction().equals("UserPwdValidation")) {
			toast(aErrMsg);
			// A failed verification ends the countdown, resetting waiteCount to 0, so the same
			// code counts as expired and a new one must be requested.
			mHandler.sendEmptyMessage(UISTOPTIME);
		} else if (payInfo.getDoAction().equals("SelectPwdSet")) {
			toast(aErrMsg);
			// A failed password set closes the screen.
			finish();
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

		if (payInfo.getDoAction().equals("GetMobileMac")) {
			// Code request accepted: lock the button and start the countdown that the next step
			// checks.
			isSendSMSFlag = true;
			mBtnCorrectionGetValidateCode.setEnabled(false);
			mBtnCorrectionGetValidateCode
					.setBackgroundResource(R.drawable.corner_auth_code_bg_a);
			waiteGetValidateCode(); // 倒计时
		} else if (payInfo.getDoAction().equals("UserPwdValidation")) {
			// Identity verified: switch the title and show the password panel in place of the
			// first one.
			tvTitle.setText(R.string.title_settingPassword);

			identityCorrectionView.setVisibility(View.INVISIBLE);
			settingPasswordView.setVisibility(View.VISIBLE);

		} else if (payInfo.getDoAction().equals("SelectPwdSet")) {
			Toast toast = Toast.makeText(getApplicationContext(), "设置成功",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// The success toast is centred, then the screen closes.
			finish();
		}
	}
}
