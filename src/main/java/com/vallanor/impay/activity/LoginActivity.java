/*
 * Login is a two-step chain driven by payInfo's doAction. The UserLogin reply stores the session
 * in preferences and SaveFileUtil, then issues GetPublicNotice. Either the notice reply or its
 * failure leads to enter(). handleResult and onError branch on doAction to tell the steps apart,
 * so setDoAction must come before each start call.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevex.pipe.utils.SaveFileUtil;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * 登录页：手机号和密码登录（UserLogin），成功后保存登录信息，取公告（GetPublicNotice）存入本机，再进入主菜单；
 * 被其他页面以 startActivityForResult 打开时，返回 isLogin 给调用者。
 * 安全退出和登录过期都打开本页，所以打开时结束已保存的登录。
 * 另有注册（RegisterMainActivity，带回手机号和密码）和找回密码（FindPasswordActivity）的入口。
 */
public class LoginActivity extends BaseActivity {
	/** RegisterMainActivity 的结果码：该手机号已注册，手机号在 phoneNumber 中 */
	private static final int accountsResultCode = 0X70000001;
	private EditText et_phone;
	private EditText et_pwd;
	private Button btn_login;
	/** 打开本页时是否处于登录状态（登录过期时换了用户要关闭其他页面） */
	private boolean wasLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_login);
		initNetwork();
		// Read before the next line resets isLogin. It later decides whether a different user has
		// logged in.
		wasLogin = mSettings.getBoolean("isLogin", false);
		// Clears the login flag and the token in preferences, and the token held by SaveFileUtil.
		mSettings.edit().putBoolean("isLogin", false).remove("token").commit();
		new SaveFileUtil(this).setToken("");
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		// Prefills the last phone number saved.
		et_phone.setText(mSettings.getString("BINDPHONENUM", ""));
		btn_login.setOnClickListener(listener_v);
		findViewById(R.id.tv_register).setOnClickListener(listener_v);
		findViewById(R.id.tv_find_password).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.tv_register) {
			Intent it = new Intent(this, RegisterMainActivity.class);
			// The current inputs go to registration, which can hand them back through RESULT_OK.
			it.putExtra("phone", et_phone.getText().toString().trim());
			it.putExtra("password", et_pwd.getText().toString().trim());
			startActivityForResult(it, 0);
		} else if (v.getId() == R.id.tv_find_password) {
			Intent it = new Intent(this, FindPasswordActivity.class);
			// Passed as stored; it is empty if no login has saved it yet.
			it.putExtra("authFlag", mSettings.getString("authFlag", ""));
			startActivity(it);
		} else if (v.getId() == R.id.btn_login) {
			String phone = et_phone.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(this, MessageFormat.format(getString(R.string.hint_sth_is_null),
						getString(R.string.hint_phone_number)), Toast.LENGTH_SHORT).show();
			} else if (pwd.length() == 0) {
				Toast.makeText(this, R.string.msg_error_password_is_null, Toast.LENGTH_SHORT).show();
			} else {
				// 请求头的手机号取自 BINDPHONENUM
				mSettings.edit().putString("BINDPHONENUM", phone).commit();
				payInfo.setPhoneNum(phone);
				payInfo.setDoAction("UserLogin");
				payInfo.setPwd(pwd);
				cleanHashMap();
				AddHashMap("mobileNo", phone);
				AddHashMap("password", payInfo.getPwd());
				// The reply reaches handleResult while doAction is still UserLogin.
				startAction(getString(R.string.msg_wait_to_login), false);
			}
		}
	}

	/**
	 * 注册页的两种回答：该号已注册（accountsResultCode，phoneNumber），注册成功（RESULT_OK，原 intent 的 phone、password）
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as after a back press, leaves the fields as they are.
		if (data == null) {
			return;
		}
		if (resultCode == accountsResultCode) {
			et_phone.setText(data.getStringExtra("phoneNumber"));
		} else if (resultCode == RESULT_OK) {
			et_phone.setText(data.getStringExtra("phone"));
			et_pwd.setText(data.getStringExtra("password"));
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
		if ("GetPublicNotice".equals(payInfo.getDoAction())) {
			// 与缓存的公告合并，新公告标为未读
			new NoticeResponse().savaPublicNotice(mSettings, mSettings.getString("BINDPHONENUM", ""),
					mEXMLData.getJSONData());
			enter();
			return;
		}
		// From here the reply is UserLogin's. The phone is read from the field, trimmed as it was
		// at submit.
		String phone = et_phone.getText().toString().trim();
		// Example: user A was logged in when this page opened, and user B logs in now, so this is
		// true. A start with wasLogin false never sets it.
		boolean otherUser = wasLogin && !phone.equals(mSettings.getString("member1", ""));
		mSettings.edit()
				.putString("authFlag", mEXMLData.getFlag())
				.putString("realName", mEXMLData.getRealName())
				.putString("usrIdentity", mEXMLData.getIdentity())
				.putString("usrType", mEXMLData.getType())
				.putString("token", mEXMLData.getToken())
				.putString("usrEmail", mEXMLData.getEmail())
				.putString("member1", phone)// 登录用户名
				.putString("BINDPHONENUM", phone)// 绑定的手机号
				.putBoolean("isLogin", true)
				.putBoolean("needFlush", true)
				.putBoolean("quit_funtion", otherUser)// 换了用户时关闭其他页面
				.commit();
		// 管道请求（XMLHeader）读取的登录信息
		SaveFileUtil saveFileUtil = new SaveFileUtil(this);
		saveFileUtil.setPhone(phone);
		saveFileUtil.setToken(mEXMLData.getToken());
		saveFileUtil.setRealName(mEXMLData.getRealName());
		// 取比本机已有的最大公告编号新的公告
		payInfo.setDoAction("GetPublicNotice");
		cleanHashMap();
		AddHashMap("mobileNo", phone);
		// notice_code is kept per phone number, and is an empty string on a first login.
		AddHashMap("noticeCode", mSettings.getString("notice_code" + phone, ""));
		// The JSON variant is used so that getJSONData can be saved when the notice reply arrives.
		startActionForJson(getString(R.string.msg_wait_to_login), false);
	}

	/** 公告取不到时照常进入 */
	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		// Only a failed notice step is tolerated; a failed UserLogin goes to the base error
		// handling.
		if ("GetPublicNotice".equals(payInfo.getDoAction())) {
			enter();
		} else {
			super.onError(mEXMLData, errorCode, errorMsg);
		}
	}

	private void enter() {
		// getCallingActivity is non-null only when this page was started with
		// startActivityForResult.
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("isLogin", true);
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainMenuActivity.class);
			if (getIntent().getSerializableExtra("updateInfo") != null) {// 升级提示
				intent.putExtra("updateInfo", getIntent().getSerializableExtra("updateInfo"));
			}
			startActivity(intent);
		}
		// Closes in both branches, so the login page is removed once login completes.
		finish();
	}
}
