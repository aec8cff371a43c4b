/*
 * Hosts a local web page in a CordovaWebView taken from the activity_cordova layout, with
 * JavaScript, automatic window opening and DOM storage turned on. Page scripts reach a Console
 * instance under the name console. Links with the jfsdk: scheme are intercepted and started as a
 * service limited to this app's package. Results sent as jfsdk_result broadcasts go to a
 * CordovaReceiveBroadCast that is registered in onCreate and handed to the base class for
 * unregistering in onDestroy.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.cordova.CordovaReceiveBroadCast;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Console;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.cordova.CordovaWebView;

@SuppressLint("NewApi")
public class CordovaWebViewTestActivity extends BaseCordovaActivity {

    WebView webView;
    @Override
    protected void handleResult(IpayXMLData mEXMLData) {
        
    }

    /**
     * Returns its argument unchanged and does not read the result field.
     */
    @JavascriptInterface
    public String getResult(String result) {
        return result;
     }

    Intent service;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova);
        cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
        cordovaWebView.getSettings().setJavaScriptEnabled(true);
        cordovaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        cordovaWebView.getSettings().setDomStorageEnabled(true);
        cordovaWebView.addJavascriptInterface(new Console(), "console");
        cordovaWebView.loadUrl("file:///android_asset/web/www/90001/view/index.html");
        // Set after the first loadUrl, which installs the view's own Cordova client.
        cordovaWebView.setWebViewClient(webViewClient);
        
        receiveBroadCast = new CordovaReceiveBroadCast() ;
        // 广播的INTENT 
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SDK_RESULT); //只有持有相同的action的接受者才能接收此广播
        registerReceiver(receiveBroadCast, filter);
    }
    
    WebViewClient webViewClient = new WebViewClient() {
        @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
             // Returning true keeps jfsdk: links out of the view and starts them as an in-app
             // service instead; other URLs load as usual.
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
        // Unregistering comes after super.onDestroy and goes through the base class's helper.
        unregisterBaseReceiver(receiveBroadCast);
    }

    private CordovaReceiveBroadCast receiveBroadCast;

    /**
     * Overridden with an empty body and no super call, so results from activities started here are
     * not passed on by this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
    
}
