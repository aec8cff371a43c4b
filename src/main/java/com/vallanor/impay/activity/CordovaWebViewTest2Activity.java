/*
 * Hosts a local web page in a plain WebView and links it to an in-app service and back. Any link
 * the page opens with the jfsdk: scheme is turned into a view intent limited to this app's package
 * and started as a service instead of being loaded. When a jfsdk_result broadcast arrives, the
 * receiver stores its result and passes it to the page's callbackForjfSDK function. The page can
 * also read the stored result through the jfsdk JavaScript object.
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

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

import org.json.JSONObject;

public class CordovaWebViewTest2Activity extends BaseCordovaActivity {

    WebView webView;
    @Override
    protected void handleResult(IpayXMLData mEXMLData) {
        
    }

    /**
     * Exposed to page scripts as jfsdk.getResult. It ignores its argument and returns the last
     * broadcast result, which is null until one arrives.
     */
    @JavascriptInterface
    public String getResult(String result) {
        return this.result;
     }

    Intent service;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.loadUrl("file:///android_asset/web/www/90001/view/index.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        // Exposes this activity itself, so every @JavascriptInterface method on it can be called
        // from the page under the name jfsdk.
        webView.addJavascriptInterface(this, "jfsdk");
        webView.setWebChromeClient(new WebChromeClient());
        
        setContentView(webView);
        // The receiver is registered after the WebView is built because its onReceive calls
        // loadUrl on that view.
        receiveBroadCast = new ReceiveBroadCast() ;
        // 广播的INTENT 
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SDK_RESULT); //只有持有相同的action的接受者才能接收此广播
        registerReceiver(receiveBroadCast, filter);
    }
    
    WebViewClient webViewClient = new WebViewClient() {
        @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Returning true keeps the WebView from loading the jfsdk: link; false leaves every
             // other URL to the WebView.
             if (url.startsWith("jfsdk:")) {
                service = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                service.putExtra("InApp", true);
                service.setPackage(getPackageName());
                startService(service);
                return true;
             }
            return false;
        }
    };
    
    private final String ACTION_SDK_RESULT = "jfsdk_result";
    private String result ;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is handed to the base class's unregistering method.
        unregisterBaseReceiver(receiveBroadCast);
    }

    private ReceiveBroadCast receiveBroadCast;
    public class ReceiveBroadCast extends BroadcastReceiver {
         @Override
         public void onReceive(Context context, Intent intent) {
              result = intent.getStringExtra("result");
              Log.i(TAG, "result:"+result);
              // A result of ok becomes the script javascript:callbackForjfSDK("ok"); a missing
              // extra becomes the quoted string "null".
              String url = "javascript:callbackForjfSDK({0})";
              // 作为转义后的字符串字面量传入脚本
              url = MessageFormat.format(url, JSONObject.quote(String.valueOf(result)));
              LogUtil.printInfo(TAG, url);
              webView.loadUrl(url);
              
        }
    }
}
