/*
 * A WebView with JavaScript turned on that carries a thin horizontal progress bar as its own
 * child, driven by the chrome client's progress callback. It also routes http and https addresses
 * through ServerSetting.apply before loading them.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vallanor.impay.https.ServerSetting;

/**
 * 带加载进度条的 WebView: 页面加载时顶部显示进度, 加载完隐藏.
 */
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// The height is 6 pixels, not dp.
		progressbar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
		addView(progressbar);
		getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to
		// another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressbar.setProgress(newProgress);
				// The bar shows for any progress below 100 and hides at exactly 100.
				progressbar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/** 注册页面可调用的 Java 对象 */
	public void addJavaScript(Object object, String name) {
		addJavascriptInterface(object, name);
	}

	@Override
	public void loadUrl(String url) {
		// 网络页面经 impay.server 设置转向
		if (url != null && url.startsWith("http")) {
			// Other schemes, such as file:, pass through unchanged.
			url = ServerSetting.apply(url);
		}
		super.loadUrl(url);
	}
}
