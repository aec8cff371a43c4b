/*
 * Shows the real name and a masked ID number from the UserInfo extra. Next opens
 * CreditCardCertListActivity for result. When that page returns code 129, this page passes the
 * same code to its own caller and closes.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.UserInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 主动认证：核对服务器上的实名信息（姓名、身份证号），再用本人信用卡认证
 */
public class RealNameAuthUserInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_auth_user_info);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_credit_auth);
		UserInfo userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// A null ID becomes empty, and IDs of four characters or fewer are shown unmasked. For an
		// 18-character ID, the first 14 characters stay and the last 4 become ****.
		String certPid = userInfo.getCertPid() == null ? "" : userInfo.getCertPid();
		if (certPid.length() > 4) {
			certPid = certPid.substring(0, certPid.length() - 4) + "****";
		}
		((TextView) findViewById(R.id.tv_userName)).setText(userInfo.getRealName());
		((TextView) findViewById(R.id.tv_userIdentityNo)).setText(certPid);
		((Button) findViewById(R.id.btn_next)).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.btn_next) {
			Intent intent = new Intent();
			intent.setClass(this, CreditCardCertListActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes leave this page open. Forwarding 129 lets the page that opened this
		// one react to it the same way this page reacts to its child.
		if (resultCode == 129) {
			setResult(129);
			finish();
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
