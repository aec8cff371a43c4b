/*
 * Drives the owning ProgressWebView's progress bar from page-load progress. The bar is shown and
 * updated while a page loads and hidden once progress reaches 100.
 */
package com.syvano.android.sdk.facerecognition.fppview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ProgressChromeClient extends WebChromeClient {
    final ProgressWebView webView;

    public ProgressChromeClient(ProgressWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            this.webView.progressBar.setVisibility(View.GONE);
        } else {
            // The bar was hidden when the previous load finished, so a new load must make it
            // visible again before updating.
            if (this.webView.progressBar.getVisibility() == View.GONE) {
                this.webView.progressBar.setVisibility(View.VISIBLE);
            }
            this.webView.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
