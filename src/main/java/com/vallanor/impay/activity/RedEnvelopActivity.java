/*
 * Shows a red-envelope page from bundled web assets inside the layout's Cordova web view, with
 * JavaScript, script-opened windows and DOM storage turned on.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Console;
import com.vallanor.impay.xml.IpayXMLData;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;

public class RedEnvelopActivity  extends BaseCordovaActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_envelop);
		
		Config.init(this);
		
		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		cordovaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		cordovaWebView.getSettings().setDomStorageEnabled(true);
		// Page scripts reach a Console instance under the name console.
		cordovaWebView.addJavascriptInterface(new Console(), "console");
		
		cordovaWebView.loadUrl("file:///android_asset/web/www/30005/www/view/index.html");
	}

	/**
	 * This screen sends no network request, so the result hook has nothing to do.
	 */
	@Override
	protected void handleResult(IpayXMLData ipayData) {
		
    }

}
