/*
 * Shows a web page bundled in the app's assets inside a WebView with JavaScript enabled. It starts
 * no request of its own, so handleResult is empty.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 我的福店: 显示本地的微店管理页面(与 CordovaUrlTool.URL_MYFUDAIN 同一页面).
 */
public class MyTinyShopActivity extends BaseActivity {

	private static final String URL_MYFUDAIN = "file:///android_asset/web/www/20002/www/demo/weidian.html#!myWeidian/1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_my_tinyshop);
		WebView webView = (WebView) findViewById(R.id.webview);
		// WebView has JavaScript off by default, so the page's scripts run only because of this
		// call.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(URL_MYFUDAIN);
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
