/*
 * Shows a single button that opens FaceRecognitionActivity with a plain startActivity. No
 * recognition result comes back to this screen, and no payment request is started here.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;
import com.syvano.android.sdk.facerecognition.fppactivity.FaceRecognitionActivity;

/**
 * 刷脸支付（scheme页面00009）：付款前先做人脸识别，点击按钮进入人脸识别页面
 */
public class FacePayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_pay_activity);
		initTitle(R.string.title_face_pay);
		Button btn_face_pay = (Button) findViewById(R.id.btn_face_pay);
		btn_face_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FacePayActivity.this, FaceRecognitionActivity.class));
			}
		});
	}

	/**
	 * Empty because this screen sends no request of its own.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
