/*
 * Prefills name, ID number and validity from the launching intent's extras, checks the edited
 * fields, and submits them as UserUpdateInfo. On a successful reply it stores the verified
 * identity in preferences and opens UploadHandheldIDActivity. When that screen returns 129, this
 * screen passes 129 back and closes.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * 全功能账户：核对身份证识别出的姓名、证件号码和有效期，提交UserUpdateInfo后上传手持身份证照片
 */
public class FullUserInfoActivity extends BaseActivity {
	private EditText et_realName;
	private EditText et_identity;
	private TextView tv_validDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_user_info);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_real_name_auth);
		initNetwork();
		// The extras are required; without them the getString calls below fail on a null bundle.
		Bundle bundle = getIntent().getExtras();
		et_realName = (EditText) findViewById(R.id.et_realName);
		et_identity = (EditText) findViewById(R.id.et_identity);
		tv_validDate = (TextView) findViewById(R.id.tv_validDate);
		et_realName.setText(bundle.getString("name"));
		et_identity.setText(bundle.getString("id"));
		tv_validDate.setText(bundle.getString("validity"));
		((Button) findViewById(R.id.btn_next)).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_next) {
			String name = et_realName.getText().toString().trim();
			String identity = et_identity.getText().toString().trim();
			if (name.length() == 0) {
				toast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_real_name)));
			} else if (identity.length() != 18) {
				toast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_identity_right)));
			} else {
				payInfo.setDoAction("UserUpdateInfo");
				cleanHashMap();
				AddHashMap("mobileNo", payInfo.getPhoneNum());
				AddHashMap("realName", name);
				AddHashMap("certType", "01"); // 身份证
				AddHashMap("certPid", identity);
				// Sent exactly as shown in the read-only validity TextView.
				AddHashMap("validDate", tv_validDate.getText().toString());
				AddHashMap("email", "");
				startAction(getString(R.string.msg_wait_to_fill_userInfo), false);
			}
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Reads the fields again when the reply arrives, marks authFlag as 1, and stores usrType
		// 01 to match the certType sent.
		mSettings.edit()
				.putString("authFlag", "1")
				.putString("realName", et_realName.getText().toString().trim())
				.putString("usrIdentity", et_identity.getText().toString().trim())
				.putString("usrType", "01")
				.commit();
		Intent intent = new Intent();
		intent.setClass(this, UploadHandheldIDActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only 129 from the upload screen is forwarded to this screen's caller before closing;
		// other results leave this screen open.
		if (resultCode == 129) {
			setResult(129);
			finish();
		}
	}
}
