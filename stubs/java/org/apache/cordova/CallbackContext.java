// Stand-in for the Cordova 3.x API (org.apache.cordova.CallbackContext): sends a plug-in's results back to the page's callback.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

	private final String callbackId;
	private final CordovaWebView webView;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/**
	 * Hands the result to the page as cordova.callbackFromNative(callbackId, success, status, [message], keepCallback).
	 * A NO_RESULT that keeps the callback only holds it open: nothing is sent.
	 */
	public void sendPluginResult(PluginResult pluginResult) {
		PluginResult.Status status = pluginResult.status;
		if (status == PluginResult.Status.NO_RESULT && pluginResult.getKeepCallback()) {
			return;
		}
		boolean ok = status == PluginResult.Status.OK || status == PluginResult.Status.NO_RESULT;
		String args = pluginResult.encodedMessage == null ? "[]" : "[" + pluginResult.encodedMessage + "]";
		webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
				+ status.code + "," + args + "," + pluginResult.getKeepCallback() + ");");
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}

	public void error(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
