// Stands for Apache Cordova 3.x org.apache.cordova.CallbackContext: a plug-in call's way back to its JavaScript callback.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

	private final String callbackId;
	private boolean finished;

	public CallbackContext(String callbackId) {
		this.callbackId = callbackId;
	}

	public void success(JSONObject message) {
		sendResult(true, message);
	}

	public void error(JSONObject message) {
		sendResult(false, message);
	}

	/** One result per call, as in Cordova: a second one is dropped. */
	private synchronized void sendResult(boolean ok, Object message) {
		if (finished) {
			android.util.Log.w("CordovaPlugin", "Attempted to send a second callback for ID: " + callbackId);
			return;
		}
		this.finished = true;
	}
}
