// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaWebViewClient): the WebViewClient of a CordovaWebView; this stand-in loads every URL in the view.
package org.apache.cordova;

import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
