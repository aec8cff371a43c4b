/*
 * Opens the feedback web page in a ProgressWebView and lets the page close this screen through a
 * JavaScript bridge named jstonative. initData packs app and user details into JSON,
 * Base64-encodes them and adds the result to the page address as suggestionKey.
 */
package com.vallanor.impay.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.view.ProgressWebView;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助
 */

public class HelpActivity extends BaseActivity {

    private ProgressWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // 将这个Activity登记到Application中
        ((RennemexApplication) getApplication()).addClass(getClass());
        intView();
        initData();
    }

    private void intView() {
        mWebView = (ProgressWebView) findViewById(R.id.webview);
        // 支持js
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.addJavaScript(new JsObject42After(), "jstonative");
        } else {
            mWebView.addJavaScript(new JsObject42Before(), "jstonative");
        }

    }

    private void initData() {
        // 反馈页面的URL参数
        JSONObject params = new JSONObject();
        try {
            params.put("r", "feedback.feedback.create");
            params.put("platform", "Android");
            params.put("app_version", "3.8.2");
            params.put("app_user", "rennemex");
            // Falls back to an empty number when BINDPHONENUM is not stored.
            params.put("mobile_no", mSettings.getString("BINDPHONENUM", ""));
            params.put("os_info", "");
            // The JSON text's bytes are Base64-encoded so the whole object fits in one query
            // parameter.
            String regStr = "https://feedback.example:8007/#/home?suggestionKey=" + Base64Utils.encode(params.toString().getBytes());
            mWebView.loadUrl(regStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by BaseActivity; this screen starts no query.
     */
    @Override
    protected void handleResult(IpayXMLData xmlData) {
    }

    /**
     * Android 4.2以下使用
     */
    class JsObject42Before {
        //JS回调的方法
        public void closeThisPage() {
            Log.e("JsObject42Before", "执行JS脚本");
            // Closes the screen when the page calls closeThisPage.
            finish();
        }
    }

    /**
     * Android 4.2及以上使用这个注解
     */
    class JsObject42After {
        /**
         * The annotation is what makes closeThisPage callable from the page on API 17 and above.
         */
        @JavascriptInterface
        //JS回调的方法
        public void closeThisPage() {
            Log.e("JsObject42After", "执行JS脚本");
            finish();
        }
    }
}
