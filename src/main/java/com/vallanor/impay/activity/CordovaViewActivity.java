/*
 * Hosts a Cordova web view that loads a page named in the launching intent and relays errors to
 * it. init builds the view from the Cordova config parser's plugins, whitelists and preferences.
 * It turns on JavaScript, DOM storage and the app cache, and registers a receiver for the
 * jfsdk_result broadcast, which onDestroy unregisters. onCreate then loads the URL, rewritten by
 * ServerSetting.apply, and shows a title bar with a back button only when a non-empty title extra
 * is given. Downloads are handed to whatever app handles an ACTION_VIEW of the file URL.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.cordova.CordovaReceiveBroadCast;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class CordovaViewActivity extends BaseCordovaActivity{
	
	private CordovaReceiveBroadCast receiveBroadCast;
	
    private final String ACTION_SDK_RESULT = "jfsdk_result";
	WebView webView;
	WebSettings webSettings;
	Intent service;
	private Button btn_back;
	TextView tv_title;
	String url = "";
	String title = "";
	
	/**
	 * Marked for the JavaScript bridge; returns its argument unchanged.
	 */
	@JavascriptInterface
	public String getResult(String result) {
		return result;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// Without a url extra, nothing is loaded.
		if (url != null) {
			cordovaWebView.loadUrlIntoView(ServerSetting.apply(url), 10000);
		}
		// A null or empty title hides the whole title bar, including the back button.
		if (title != null && !title.equals("")) {
		
			findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
			tv_title.setText(title);
			btn_back.setVisibility(View.VISIBLE);
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CordovaViewActivity.this.finish();
				}
			});
		} else {
			findViewById(R.id.ll_title).setVisibility(View.GONE);
		}
	}
	@SuppressLint("SdCardPath")
	private void init(){
		setContentView(R.layout.activity_cordova);
		btn_back = (Button) findViewById(R.id.btn_back);
		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The parser supplies the plugin entries, whitelists and preferences passed to init, so
		// this must run before any URL is loaded.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(this);
		cordovaWebView.init(this,new CordovaWebViewClient(this,cordovaWebView), new CordovaChromeClient(this, cordovaWebView),parser.getPluginEntries(), parser.getInternalWhitelist(), parser.getExternalWhitelist(), parser.getPreferences());
		webSettings = cordovaWebView.getSettings();
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		cordovaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		cordovaWebView.getSettings().setDomStorageEnabled(true);
		cordovaWebView.getSettings().setBlockNetworkLoads(false);
		// 以下设置用于 缓存
		// 设置APP缓存大小
		webSettings.setAppCacheMaxSize(1024*1024*8);
		// 设置APP缓存路径
		String cacheDirPath = "/data/data/"+getPackageName()+"/cache";
		webSettings.setAppCachePath(cacheDirPath);
		// 设置APP缓存有效
		webSettings.setAppCacheEnabled(true);
		// LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// WebView remote debugging exists from API 19 on; here it is turned on only for builds
		// flagged debuggable.
		if (Build.VERSION.SDK_INT >= 19) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                CordovaWebView.setWebContentsDebuggingEnabled(true);
            }
        }
		// Replaces the client given to init so these page hooks run; each override still calls
		// super to keep Cordova's own handling.
		cordovaWebView.setWebViewClient(new CordovaWebViewClient(this, cordovaWebView) {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogUtil.printError("url is======>" + url);
				// Navigation to this one fixed address closes the activity; the load is still
				// passed on to super.
				if (url.equals("http://www.baidu.com/")) {
					CordovaViewActivity.this.finish();
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		cordovaWebView.setDownloadListener(new DownloadListener() {
			// Every download URL is opened by an external app chosen by the system rather than
			// fetched by the web view.
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		receiveBroadCast = new CordovaReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SDK_RESULT); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(receiveBroadCast, filter); // 注册
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		// Balances the registerReceiver call made in init.
		unregisterBaseReceiver(receiveBroadCast);
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		
	}
	
	@Override
	public void onError(IpayXMLData xmlData, String value, String message) {
		
		super.onError(xmlData, value, message);
		
		// After the base handling, the error is posted into the web view as a Cordova message,
		// with value as the id and message as the data.
		cordovaWebView.postMessage(value, message);
		
	}
}
