/*
 * Shows the user's real-name authentication status and lets them start an authentication flow. The
 * starting status comes from the "authFlag" intent extra, else from saved settings with "2" as the
 * default; "3" or "8" shows the success page at once, while any other value schedules a one-shot
 * Timer whose task posts message 1 to mHandler, which sends the UserInfoQuery request from the UI
 * thread. handleResult parses the JSON reply, updates authFlag and the saved settings, and picks
 * one of the status page variants. Buttons open other activities for a result, and a result code
 * of 129 is passed back to the caller before finishing.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.UserInfo;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.simple.parser.ParseException;

public class RealNameAuthStatusActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_authNotice;
	private ImageView iv_authStatusPic;
	private TextView tv_authNotice;
	private LinearLayout ll_authUserInfo;
	private TextView tv_userName;
	private TextView tv_userIdentityNo;
	private LinearLayout ll_authChoise;
	private Button btn_identityAuth;
	private Button btn_creditCardAuth;

	public Timer timer;
	/**
	 * Status code string, compared against single characters such as "2", "3", "4", "5", "6", "7",
	 * "8", "B", "C", "D", "E" and "Z".
	 */
	String authFlag;
	TextView tv_how_take_photo;
	/**
	 * Filled only by a successful query reply; the credit-card button does nothing while it is
	 * null.
	 */
	UserInfo userInfo;
	private Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_status_activity);

		RennemexApplication application = (RennemexApplication) getApplication();
		application.addClass(getClass());

		initTitle(R.string.text_real_name_auth);
		/** 网络框架初始化 */
		initNetwork();
		initView();
		showUserInstructionBtn(Constants.INTRO_CODE_CERTIFICATION);

		authFlag = getIntent().getStringExtra("authFlag");
		if (authFlag == null) {
			authFlag = mSettings.getString("authFlag", "2");
		}
		LogUtil.printError("authFlag:" + authFlag);

		tv_userIdentityNo = (TextView) findViewById(R.id.tv_userIdentityNo);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userName.setText(mSettings.getString("realName", ""));
		findViewById(R.id.btn_identityAuth).setOnClickListener(this);
		findViewById(R.id.btn_creditCardAuth).setOnClickListener(this);
		findViewById(R.id.tv_how_take_photo).setOnClickListener(this);
		String idcard = mSettings.getString("usrIdentity", "");
		// Masks the last four characters, e.g. "1234567890" shows as "123456****"; values of four
		// characters or fewer are shown unmasked.
		if (idcard.length() > 4) {
			idcard = idcard.substring(0, idcard.length() - 4) + "****";
		}
		tv_userIdentityNo.setText(idcard);

		// Created before the timer below is scheduled; the task skips sending when mHandler is
		// null, so reversing the order could lose the only query.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 1 triggers the user info query; startActionForJson runs on the thread
				// that built the handler, here the main thread.
				case 1:

					payInfo.setDoAction("UserInfoQuery");
					AddHashMap("mobileNo",
							mSettings.getString("BINDPHONENUM", ""));
					startActionForJson(
							getResources().getString(R.string.msg_wait_to_query),
							false);

					break;
				}
			}
		};
		// Statuses "3" and "8" show success directly, so no query is made and userInfo stays null.
		if (!authFlag.equals("3") && !authFlag.equals("8")) {
			if (timer == null) {
				timer = new Timer();
				// A Date of now makes the task run once, immediately, on the Timer's thread.
				timer.schedule(new timerTask(), new Date());
			}
		} else {
			showSuccessPage("");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 129 result from any child activity is forwarded to this screen's caller with a
		// "result" extra of "success", and this screen closes.
		if (resultCode == 129) {
			LogUtil.printInfo("RESULT_SUCCESS");
			Intent it = this.getIntent();
			it.putExtra("result", "success");
			this.setResult(129, it);

			this.finish();
		}
	}

	// 实名认证成功
	private void showSuccessPage(String remark) {
		findViewById(R.id.ll_authChoise).setVisibility(View.GONE);
		findViewById(R.id.ll_notice).setVisibility(View.GONE);
		ImageView image = (ImageView) findViewById(R.id.iv_authStatusPic);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.auth_success);
		tv_authNotice.setText(remark);
	}

	// 重新认证审核中
	private void showAfreshCheckingPage(String remark) {
		findViewById(R.id.ll_authChoise).setVisibility(View.GONE);
		findViewById(R.id.ll_notice).setVisibility(View.GONE);
		ImageView image = (ImageView) findViewById(R.id.iv_authStatusPic);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.auth_afresh_checking);
		tv_authNotice.setVisibility(View.GONE);
	}

	// 认证失败
	private void showFailPage(String remark) {
		// C、E、4、5 状态显示认证选项
		if(authFlag.equals("C")||authFlag.equals("E")||authFlag.equals("4")||authFlag.equals("5")){
		// For C, E, 4 and 5 the choice row is shown; for 4 and 5 only the identity button remains,
		// and name and ID number are hidden.
		findViewById(R.id.ll_authChoise).setVisibility(View.VISIBLE);
		if(authFlag.equals("4")||authFlag.equals("5")){
			findViewById(R.id.btn_creditCardAuth).setVisibility(View.GONE);
			findViewById(R.id.tv_userName).setVisibility(View.GONE);
			findViewById(R.id.tv_userIdentityNo).setVisibility(View.GONE);
		}
		}else{
		// 其他状态隐藏认证选项，但保留其占位
		findViewById(R.id.ll_authChoise).setVisibility(View.INVISIBLE);
		}
		ImageView image = (ImageView) findViewById(R.id.iv_authStatusPic);
		image.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.auth_failed);
		tv_authNotice.setText(remark);
	}

	// 认证中，包括正常认证和紧急认证
	private void showAuthingPage(boolean authUrgent) {
		// Whatever authUrgent is, the choice row ends up hidden because it is set GONE at the end.
		findViewById(R.id.ll_authChoise).setVisibility(View.VISIBLE);
		ImageView image = (ImageView) findViewById(R.id.iv_authStatusPic);
		image.setVisibility(View.VISIBLE);

		if (authUrgent) {
			image.setImageResource(R.drawable.auth_doing);
		} else {
			image.setImageResource(R.drawable.auth_doing);
		}
		findViewById(R.id.ll_authChoise).setVisibility(View.GONE);// 审核过程中不允许紧急开通或者主动认证
	}

	/**
	 * 检查是否为黑名单
	 */
	private boolean checkBlackList() {
		// Only status "B" shows the dialog and returns true; the positive button opens the dialer
		// with the service number and closes this screen, the negative one just dismisses.
		if (authFlag.equals("B")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(cn.lansatec.libproject.R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage("当前用户不可用，请联系客服:\n" + Constants.SERVICE_TEL)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton("拨打客服电话",
							new DialogInterface.OnClickListener() {
								@SuppressLint("InlinedApi")
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 启动电话动作
									Uri uri = Uri.parse("tel:"
											+ Constants.SERVICE_TEL);
									Intent intent = new Intent(
											Intent.ACTION_DIAL, uri);
									startActivity(intent);
									finish();
								}
							}).show();
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts message 1; the network call itself is made from
	 * mHandler.
	 */
	class timerTask extends TimerTask {

		@Override
		public void run() {
			if (mHandler != null) {
				Message message = Message.obtain(mHandler, 1);
				mHandler.sendMessage(message);
			}
		}
	}

	private void initView() {
		ll_authNotice = (LinearLayout) findViewById(R.id.ll_authNotice);
		iv_authStatusPic = (ImageView) findViewById(R.id.iv_authStatusPic);
		tv_authNotice = (TextView) findViewById(R.id.tv_authNotice);

		ll_authUserInfo = (LinearLayout) findViewById(R.id.ll_authUserInfo);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userIdentityNo = (TextView) findViewById(R.id.tv_userIdentityNo);

		ll_authChoise = (LinearLayout) findViewById(R.id.ll_authChoise);
		btn_identityAuth = (Button) findViewById(R.id.btn_identityAuth);

		btn_creditCardAuth = (Button) findViewById(R.id.btn_creditCardAuth);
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
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending task so it cannot post to the handler after destroy.
		if (timer != null) {
			timer.cancel();
		}

	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

		// Only a result value of "0000" is processed; any other result leaves the page unchanged.
		if (xmlData.getResultValue().equals("0000")) {
			String jsonStr = xmlData.getJSONData();
			LogUtil.printInfo(jsonStr);

			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
				userInfo = queryUserResponse.getUserInfo();
				authFlag = queryUserResponse.getUserInfo().getAuthFlag();
				String remark = queryUserResponse.getUserInfo().getRemark();
				Log.e("remark", "remark 11111111111111111111111111111111111111"
						+ remark);
				// Status "2" is not saved back to settings; both the urgent and the normal case
				// show the in-progress page.
				if ("2".equals(authFlag)) {
					boolean authUrgent = mSettings.getBoolean("authUrgent",
							false);
					if (authUrgent) {
						showAuthingPage(authUrgent);
					} else {
						showAuthingPage(authUrgent);
					}
				} else {
					// Every status other than "2" is saved together with the remark before a page
					// is chosen, so a later visit without an intent extra starts from it.
					mSettings
							.edit()
							.putString("authFlag", authFlag)
							.putString("reMark",
									queryUserResponse.getUserInfo().getRemark())
							.commit();
					if (authFlag.equals("3") || authFlag.equals("8")) {
						showSuccessPage(remark);
					} else if (authFlag.equals("4")) {
						showFailPage(remark);
					} else if (authFlag.equals("5")) {
						// Status "5" is stored as "4" instead, overwriting the value just
						// committed, and the page is shown as a failure.
						timer.cancel();
						mSettings
								.edit()
								.putString("authFlag", "4")
								.putString("reMark",
										queryUserResponse.getUserInfo()
												.getRemark()).commit();
						showFailPage(remark);
					} else if (authFlag.equals("6")) {
						// Status "6" sets the urgent flag persistently and shows the in-progress
						// page.
						mSettings.edit().putBoolean("authUrgent", true).commit();
						showAuthingPage(true);
					} else if (authFlag.equals("7")) {
						showFailPage(remark);

					} else if (authFlag.equals("C")) {
						showFailPage(remark);

					} else if (authFlag.equals("D")) {

						// "D" shows the re-check page, which hides the remark text.
						showAfreshCheckingPage(remark);
					} else if (authFlag.equals("E")) {
						showFailPage(remark);
					} else if (authFlag.equals("Z")) {

						showFailPage(remark);
					}
				}
			} catch (ParseException e) {
				// A malformed reply is only logged; the page keeps its previous state.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_how_take_photo:// 相机拍照拍摄示例
			Intent intent = new Intent(this, PortraitExampleActivity.class);
			intent.putExtra("ifEnterPhoto", false);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_identityAuth:// 紧急开通
			Intent it = new Intent(this, UploadIDActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.btn_creditCardAuth:// 主动认证
			// The user-info screen needs data from a completed query, so nothing happens before
			// one has succeeded.
			if (userInfo != null) {
				Intent iintent = new Intent(this,
						RealNameAuthUserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", userInfo);
				iintent.putExtras(bundle);
				startActivityForResult(iintent, 0);
			}
			break;
		default:
			break;
		}

	}

}
