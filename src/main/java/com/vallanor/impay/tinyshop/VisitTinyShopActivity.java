/*
 * Hosts a Cordova web view that loads the shop page on creation, and acts as the CordovaInterface
 * that its plugins call back into. It supplies itself as the activity, and one thread pool for
 * plugin work. It also routes activity results: the plugin that last started an activity or
 * registered itself receives every later onActivityResult. On destroy the web view is torn down
 * before the base activity.
 */
package com.vallanor.impay.tinyshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 逛微店：在Cordova页面中打开本地的微店商家页面（scheme页面10001）
 */
public class VisitTinyShopActivity extends BaseActivity implements CordovaInterface {

	private CordovaWebView cordovaWebView;
	/**
	 * A cached pool creates threads on demand and reuses idle ones, so plugins can run background
	 * work off the UI thread.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private CordovaPlugin activityResultCallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_tinyshop_activity);
		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		cordovaWebView.loadUrl(CordovaUrlTool.URL_WEB_SHOP);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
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
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// Remembering the plugin before starting lets onActivityResult hand the result back to it.
		this.activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		cordovaWebView.handleDestroy();
		super.onDestroy();
	}
}
