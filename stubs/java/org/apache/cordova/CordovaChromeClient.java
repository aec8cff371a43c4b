// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaChromeClient): the WebChromeClient of a CordovaWebView (the bridge itself is CordovaWebView's JavaScript interface).
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
