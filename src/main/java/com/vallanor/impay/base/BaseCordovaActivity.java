package com.vallanor.impay.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * 承载Cordova页面的BaseActivity：子类把布局里的CordovaWebView放进cordovaWebView，
 * 页面调用的插件通过本类(CordovaInterface)取得Activity、线程池和startActivityForResult的结果。
 */
public abstract class BaseCordovaActivity extends BaseActivity implements CordovaInterface {

	protected CordovaWebView cordovaWebView;

	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	// 通过startActivityForResult启动界面的插件，结果交给它
	private CordovaPlugin activityResultCallback;

	/** 请求结果已由BaseActivity交给插件的回调，页面界面不另作处理 */
	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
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

	/** The title bar's right button that a page sets up (NavigationBar): a tap tells the page. */
	public void setButtonListener(Button btn) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callJavaScript("javascript: cordova.require('cordova/plugin/NavigationBar').rightButtonTapped();");
			}
		});
	}

	/** The pay plug-in's order (SafePayClass): the screen's PayInfo, set up by initNetwork. */
	public PayInfo getPayInfo() {
		return payInfo;
	}

	/** Runs the script in the page (SafePayClass tells the page the pay screen's answer). */
	public void callJavaScript(String link) {
		cordovaWebView.loadUrl(link);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	protected void onDestroy() {
		if (cordovaWebView != null) {
			cordovaWebView.handleDestroy();
		}
		super.onDestroy();
	}
}
