/*
 * Shows swiper-detection help in a WebView with JavaScript on and caching off. A bundled asset
 * page is loaded first, then a remote help page chosen by device brand is loaded over it. Links
 * open inside the same WebView, and a link containing the finishwebview marker closes the activity
 * instead.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 刷卡器检测帮助
 */
public class SwiperDetectHelpActivity extends BaseActivity {

	private WebView contentWebView = null;

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

	String brand;
	/**
	 * Comma-joined brand list; getBrand tests it with String.contains rather than splitting it.
	 */
	String brandAll = "samsung,huawei,xiaomi,coolpad";

	String baseUrl = "http://help.example/static/help/view/help.html#!/phone/";
	String mathml = "<html><body><math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mrow><msup> <mi>x</mi> <mn>2</mn> </msup></mrow></math> END OF TEST</body></html>";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swiper_detect_help);
		((RennemexApplication) getApplication()).addClass(getClass());

		contentWebView = (WebView) findViewById(R.id.webview);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		contentWebView.getSettings().setAppCacheEnabled(false);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		contentWebView.loadUrl("file:///android_asset/web/www/30003/view/help.html");
		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

		});
		contentWebView.setWebViewClient(new MyWebViewClient());

		// The brand becomes the last path segment of the help URL, or "other" when the lowercased
		// Build.BRAND is not found in brandAll.
		brand = getBrand();

		String url = getURL(brand);

		// Issued right after the asset load, so this brand-specific page is the one that ends up
		// shown.
		contentWebView.loadUrl(url);
	}

	public String getURL(String brand) {

		String url = baseUrl + brand;
		Log.i(TAG, url);
		return url;
	}

	public String getBrand() {
		String brand = Build.BRAND.toLowerCase();
		Log.i(TAG, "brand:" + brand);
		// Substring test on the joined list: "xiaomi" returns itself, and an unlisted brand yields
		// "other".
		if (brandAll.contains(brand)) {
			return brand;
		} else {
			return "other";
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl keeps the navigation in this WebView rather than
			// handing it to another app.
			if (url.contains("http://finishwebview")) {
				finish();
				return false;
			} else {
				view.loadUrl(url);
				return true;
			}

		}
	}
}
