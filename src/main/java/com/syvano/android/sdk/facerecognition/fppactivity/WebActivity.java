/*
 * Shows one web page in a WebView. initViews builds the title bar and a WebView with JavaScript
 * and DOM storage enabled, and initData loads the Intent's URL after passing it through
 * ServerSetting.apply. The title button and the hardware back key both call goBack. goBack steps
 * back through WebView history and closes the activity only when no history remains.
 */
package com.syvano.android.sdk.facerecognition.fppactivity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.syvano.android.sdk.facerecognition.R;
import com.syvano.android.sdk.facerecognition.fpputil.Constants;
import com.syvano.android.sdk.facerecognition.fppview.ProgressWebView;
import com.vallanor.impay.https.ServerSetting;

/**
 * 网页界面：加载 Intent 中 "url" 给出的页面，返回键先在网页内后退
 */
public class WebActivity extends TitleActivity {

    private ProgressWebView webView;

    @Override
    public void initViews() {
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        }, "");
        setContent(R.layout.activity_web);
        webView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        webView.loadUrl(ServerSetting.apply(getIntent().getStringExtra(Constants.KEY_URL)));
    }

    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Returning true consumes the key, so the default back handling does not finish the
            // activity while page history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
