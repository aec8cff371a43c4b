package com.vallanor.impay.activity;

import com.vallanor.impay.xml.IpayXMLData;

public class LoginActivity extends com.vallanor.impay.base.BaseActivity {

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
