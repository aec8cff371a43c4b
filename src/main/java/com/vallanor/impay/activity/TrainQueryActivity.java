/*
 * Hosts a bundled train-ticket page in a Cordova web view and serves as the CordovaInterface for
 * its plugins. Plugins get this activity and a cached thread pool. A plugin that starts an
 * activity through startActivityForResult is stored, and the later onActivityResult is forwarded
 * to it. Errors reported through onError are also posted into the web view.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Console;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 描述：火车票查询
 */
public class TrainQueryActivity extends BaseActivity implements CordovaInterface {

	private CordovaWebView cordovaWebView;
	
	private CordovaPlugin activityResultCallback;
	
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * keepRunning is copied into activityResultKeepRunning, then set to false, whenever a plugin
	 * launches an activity.
	 */
	private boolean keepRunning;
    private boolean activityResultKeepRunning;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_tinyshop_activity);
		cordovaWebView= (CordovaWebView) findViewById(R.id.tutorialView);
		cordovaWebView.loadUrl("file:///android_asset/web/www/90003/www/index.html#ticket");
		
		Config.init(this);
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		cordovaWebView.addJavascriptInterface(new Console(), "console");
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		activityResultCallback = plugin;
	}
	
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		activityResultCallback = command;
		activityResultKeepRunning = keepRunning;
        if (command != null) {
            keepRunning = false;
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The stored plugin is not cleared after forwarding, so it keeps receiving results until
		// another plugin replaces it.
		CordovaPlugin callback = activityResultCallback;
		if(callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public void onDestroy() {
		// The web view is torn down before the base activity's own destroy steps run.
		cordovaWebView.handleDestroy();
        super.onDestroy();
    }

	@Override
	protected void handleResult(IpayXMLData ipayData) {
		
	}
	
	@Override
	public void onError(IpayXMLData data, String errorCode, String errorMsg){
		super.onError(data, errorCode, errorMsg);
		// The error code becomes the message id and the error text its data, so the page sees the
		// same failure the base class handled.
		cordovaWebView.postMessage(errorCode, errorMsg);
	}
}
