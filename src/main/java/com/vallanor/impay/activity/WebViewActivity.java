/*
 * Loads the webUrl extra, passed through ServerSetting.apply, in a WebView titled from the title
 * extra. Links stay inside the WebView, and Back steps through its history before leaving the
 * page.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 网页页面: 首页图标的 http/https 目标(extra "webUrl"), 标题为 extra "title".
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(getIntent().getStringExtra("title"));
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(ServerSetting.apply(getIntent().getStringExtra("webUrl")));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
