// Stand-in for the Cordova 3.x API (org.apache.cordova.CordovaActivity): an activity that hosts a CordovaWebView (appView) and serves its plug-ins.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaActivity extends Activity implements CordovaInterface {

	/** Set up on its first load, with this activity and res/xml/config.xml (see CordovaWebView). */
	protected CordovaWebView appView;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private CordovaPlugin activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new CordovaWebView(this);
	}

	@Override
	public void onDestroy() {
		appView.handleDestroy();
		super.onDestroy();
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public Activity getActivity() {
		return this;
	}

	public Object onMessage(String id, Object data) {
		return null;
	}

	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
