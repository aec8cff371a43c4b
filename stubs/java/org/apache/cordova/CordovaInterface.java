// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaInterface): what a plug-in may ask of the activity that hosts the page.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	/** Starts an activity whose result goes to the plug-in's onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);

	Activity getActivity();

	/** A message posted through CordovaWebView.postMessage. */
	Object onMessage(String id, Object data);

	/** Where plug-ins run their longer work off the bridge thread. */
	ExecutorService getThreadPool();
}
