/*
 * Shows the name and id extras for confirmation and closes on either button. Only OK sets
 * RESULT_OK, so after Cancel or Back the caller gets the default RESULT_CANCELED.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 实名信息提交前的确认：显示姓名和身份证号，确认后返回RESULT_OK
 */
public class UserInfoUploadComfirmActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_upload_comfirm);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_user_info_comfirm);
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tv_id)).setText(getIntent().getStringExtra("id"));
		((Button) findViewById(R.id.btn_ok)).setOnClickListener(listener_v);
		((Button) findViewById(R.id.btn_cancel)).setOnClickListener(listener_v);
	}

	@Override
	protected void onHandleClick(View v) {
		// Every click handled here ends the page, so the result has to be set before finish runs.
		if (v.getId() == R.id.btn_ok) {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
