/*
 * Shows a placeholder screen titled from the launching intent's "title" extra; it sends no
 * requests, so handleResult is empty.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

public class TempActivity  extends BaseActivity {

	String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp);
		
		title = getIntent().getStringExtra("title");
		initTitle(title);
	}

	@Override
	protected void handleResult(IpayXMLData ipayData) {

	}

}
