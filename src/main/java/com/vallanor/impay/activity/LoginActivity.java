package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dramevex.pipe.utils.SaveFileUtil;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * 登录页：手机号和密码登录（UserLogin），成功后保存登录信息并进入主菜单；
 * 被其他页面以 startActivityForResult 打开时，返回 isLogin 给调用者。
 */
public class LoginActivity extends BaseActivity {
	private EditText et_phone;
	private EditText et_pwd;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_login);
		initNetwork();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		et_phone.setText(mSettings.getString("BINDPHONENUM", ""));
		btn_login.setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_login) {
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
				startAction(getString(R.string.msg_wait_to_login), false);
			}
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
		String phone = et_phone.getText().toString().trim();
		boolean otherUser = mSettings.getBoolean("isLogin", false)
				&& !phone.equals(mSettings.getString("member1", ""));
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
		finish();
	}
}
