/*
 * Changes the login password. onHandleClick checks the three fields and, only when every check
 * passes, puts the old and new passwords into payInfo under the UserUpdatePwd action and starts
 * the request. handleResult then shows the success message and closes the page.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 修改登录密码：输入原密码、新密码和确认密码，提交UserUpdatePwd
 */
public class ModifyPwdActivity extends BaseActivity {
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_modify_password);
		initNetwork();
		et_old_pwd = (EditText) findViewById(R.id.et_old_password);
		et_new_pwd = (EditText) findViewById(R.id.et_new_password);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_password);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String oldPwd = et_old_pwd.getText().toString();
			String newPwd = et_new_pwd.getText().toString();
			// The checks run in this order and stop at the first failure. For example, an empty
			// old password with new password "abc" shows only the empty-password message, not the
			// length message.
			if (oldPwd.length() == 0) {
				toast(R.string.msg_error_password_is_null);
			} else if (newPwd.length() < 6) {
				toast(R.string.msg_error_password_length_less_than_six);
			} else if (!newPwd.equals(et_confirm_pwd.getText().toString())) {
				toast(R.string.hint_password_not_match);
			} else if (newPwd.equals(oldPwd)) {
				toast(R.string.msg_error_password_not_changed);
			} else {
				payInfo.setDoAction("UserUpdatePwd");
				payInfo.setPwd(oldPwd);
				payInfo.setNewPwd(newPwd);
				// The entries below are read back from payInfo, so setPwd and setNewPwd must run
				// before them.
				cleanHashMap();
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("password", payInfo.getPwd());
				AddHashMap("newPassword", payInfo.getNewPwd());
				startAction(getString(R.string.msg_wait_to_load), false);
			}
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		toast(R.string.msg_success_modify_password);
		finish();
	}
}
