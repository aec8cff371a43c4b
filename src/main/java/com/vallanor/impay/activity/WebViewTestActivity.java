/*
 * Same bridge as the web/www/90002 variant, but the WebView loads the bundled test.html. jfsdk:
 * links are turned into an ACTION_VIEW service intent inside this package, and the page never
 * loads them itself. Each jfsdk_result broadcast is saved in result and passed to the page's
 * callbackForjfSDK function. The page can also poll that saved value through jfsdk.getResult. The
 * receiver lives from onCreate to onDestroy.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONObject;

import java.text.MessageFormat;

public class WebViewTestActivity extends BaseActivity {

	 WebView webView;

	Intent service;
	WebViewClient webViewClient = new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the jfsdk: scheme is intercepted; returning false lets every other URL load
            // normally in the WebView.
            if(url.startsWith("jfsdk:")){
            	service = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	service.putExtra("InApp", true);
                service.setPackage(getPackageName());
                startService(service);
                return  true;
            }else {
            	return false;
            }
        }
    };
    
    private final String ACTION_SDK_RESULT = "jfsdk_result";
    private ReceiveBroadCast receiveBroadCast;
    private String result;
    @JavascriptInterface
    public String getResult(String result) {
        return this.result;
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.loadUrl("file:///android_asset/test.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.addJavascriptInterface(this, "jfsdk");
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SDK_RESULT);
		registerReceiver(receiveBroadCast, filter);
    }
    

	public class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast overwrites the stored result, so getResult always returns the latest
			// one.
			result = intent.getStringExtra("result");
			
			Log.i(TAG, "result:" + result);
			
			String url = "javascript:callbackForjfSDK({0})";
			// Pass the result as an escaped JS string literal
			url = MessageFormat.format(url, JSONObject.quote(String.valueOf(result)));
			LogUtil.printInfo(TAG, url);
			// Loading a javascript: URL runs callbackForjfSDK in the current page with the quoted
			// result as its one argument.
			webView.loadUrl(url);
		}
	}

	@Override
	protected void handleResult(IpayXMLData ipayData) {

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBaseReceiver(receiveBroadCast);
	}
}
