/*
 * Shows the user's name, identity type, a masked identity number and real-name verification state,
 * all read from mSettings. onCreate fills the views once. onActivityResult later updates the
 * status label and the shared status field, which the click listener checks before opening
 * UploadprofileActivity.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

public class ShowUserInfoActivity2 extends BaseActivity {
	private TextView tv_param01_content;
	private TextView tv_param02;
	private TextView tv_param02_content;
	private TextView tv_auth_status;
	/**
	 * Last authFlag value read from settings; the status label's click listener uses it to decide
	 * whether the upload screen may open.
	 */
	private int status = 0;

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 128 from the upload screen switches the label to the under-review text and
		// re-reads status from authFlag.
		if (resultCode == 128) {
			tv_auth_status.setText("实名审核中");
			status = Integer.parseInt(mSettings.getString("authFlag", "0"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_user_info2);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.hint_user_info);
		initNetwork();

		tv_param01_content = (TextView) findViewById(R.id.tvcb_param01_content);
		tv_param02 = (TextView) findViewById(R.id.tvcb_param02);
		tv_param02_content = (TextView) findViewById(R.id.tvcb_param02_content);

		tv_param01_content.setText(mSettings.getString("realName", ""));

		// usrType "01", which is also the default when unset, selects the ID-card label; any other
		// value selects the organization-code label.
		if (mSettings.getString("usrType", "01").equals("01")) {
			tv_param02.setText("身份证");
		} else {
			tv_param02.setText("企业机构代码");
		}

		String identity = mSettings.getString("usrIdentity", "");
		// Keeps the first 6 and last 2 characters and replaces the rest with stars, so the length
		// is preserved: an 18-character value gives 6 + 10 stars + 2. Values of 8 or fewer
		// characters are shown as stored.
		if (identity.length() > 8) {
			int num = identity.length() - 8;
			identity = identity.substring(0, 6);
			for (int j = 0; j < num; j++) {
				identity += "*";

			}
			identity += (mSettings.getString("usrIdentity", "").substring(mSettings.getString("usrIdentity", "").length() - 2,
					mSettings.getString("usrIdentity", "").length()));
		}
		tv_param02_content.setText(identity);

		tv_auth_status = (TextView) findViewById(R.id.tv_auth);

		// authFlag must be a numeric string: 1 is unverified, 2 under review, 3 passed and 4
		// failed; any other number leaves the label blank.
		status = Integer.parseInt(mSettings.getString("authFlag", "0"));
		if (status == 1) {

			tv_auth_status.setText("未实名认证");

		} else if (status == 2) {

			tv_auth_status.setText("实名审核中");

		} else if (status == 3) {

			tv_auth_status.setText("实名审核通过");

		} else if (status == 4) {
			// 审核失败显示原因
			if (!mSettings.getString("reMark", "认证失败").equals("")) {
				tv_auth_status.setText("失败原因:" + mSettings.getString("reMark", "认证失败"));
			} else {

				tv_auth_status.setText("认证失败");
			}

		} else {

			tv_auth_status.setText("");

		}
		tv_auth_status.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While under review (2) or passed (3) the tap does nothing; in every other state
				// it opens the upload screen with request code 0.
				if (status == 2 || status == 3) {

				} else {
					Intent it = new Intent(ShowUserInfoActivity2.this, UploadprofileActivity.class);
					startActivityForResult(it, 0);
				}

			}
		});

	}

}
