// Stand-in for the Cordova 3.x API (org.apache.cordova.PluginResult): a plug-in's answer to one call, as the page receives it.
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

	/** The status codes that cordova.js knows (cordova.callbackStatus), with their numbers. */
	public enum Status {
		NO_RESULT(0), OK(1), CLASS_NOT_FOUND_EXCEPTION(2), INVALID_ACTION(7), JSON_EXCEPTION(8), ERROR(9);

		final int code;

		Status(int code) {
			this.code = code;
		}
	}

	final Status status;
	/** The message as a JavaScript literal, or null for none. */
	final String encodedMessage;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this.status = status;
		this.encodedMessage = null;
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	public void setKeepCallback(boolean b) {
		this.keepCallback = b;
	}

	boolean getKeepCallback() {
		return keepCallback;
	}
}
