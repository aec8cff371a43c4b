// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaPlugin): the base of a plug-in that the page calls by service name.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

	public CordovaInterface cordova;
	public CordovaWebView webView;

	/** Called once, when the page first calls this plug-in's service. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** The bridge calls this form with the arguments as the JSON text of an array. */
	public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
		return execute(action, new JSONArray(rawArgs), callbackContext);
	}

	/** Returns false for an action that the plug-in does not know. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** The result of an activity that the plug-in started through cordova.startActivityForResult. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	/** Called when the page's host is destroyed. */
	public void onDestroy() {
	}
}
