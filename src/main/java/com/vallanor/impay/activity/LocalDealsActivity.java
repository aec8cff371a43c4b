/*
 * Hosts a Cordova web view that loads a bundled local HTML page and lets the user move through
 * that page's history. onCreate enables JavaScript, automatic window opening and DOM storage,
 * binds a console object, loads the page and installs a client. The client shows the bottom
 * navigation bar only for pages under one external host prefix, and it closes the activity on a
 * marker URL. The back key and the first nav button step back through history, or finish when
 * there is none. The second button reloads, and the third jumps by the offset that getBackIndex
 * yields.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallanor.impay.base.BaseCordovaActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.Console;
import com.vallanor.impay.utils.LogUtil;

import junit.framework.Assert;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 周边优惠
 */
@SuppressLint({"SetJavaScriptEnabled","NewApi"})
public class LocalDealsActivity extends BaseCordovaActivity implements android.view.View.OnClickListener {
	// 底部导航
	LinearLayout navigationBar;
	ImageView btnNavigation1;
	ImageView btnNavigation2;
	ImageView btnNavigation3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_deals);
		((RennemexApplication) getApplication()).addClass(getClass());

		cordovaWebView = (CordovaWebView) findViewById(R.id.tutorialView);
		cordovaWebView.getSettings().setJavaScriptEnabled(true);
		cordovaWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		cordovaWebView.getSettings().setDomStorageEnabled(true);

		// Binds a Console instance to the page's JavaScript under the global name console,
		// replacing the name for page scripts.
		cordovaWebView.addJavascriptInterface(new Console(), "console");
		
		// 加载页面
		cordovaWebView.loadUrl("file:///android_asset/web/www/20005/www/view/index.html");
		
		cordovaWebView.setWebViewClient(new MyCordovaWebViewClient(null, cordovaWebView));
		// 底部navigation bar
		navigationBar = (LinearLayout) findViewById(R.id.navigation_bar);
		btnNavigation1 = (ImageView) findViewById(R.id.btn_navigation1);
		btnNavigation2 = (ImageView) findViewById(R.id.btn_navigation2);
		btnNavigation3 = (ImageView) findViewById(R.id.btn_navigation3);
		
		btnNavigation1.setOnClickListener(this);
		btnNavigation2.setOnClickListener(this);
		btnNavigation3.setOnClickListener(this);
		
		cordovaWebView.setOnKeyListener(new View.OnKeyListener() {
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only ACTION_DOWN is examined. Back steps through history or finishes, and other
				// keys return false so the view handles them. Every other action, such as the
				// matching ACTION_UP, is consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					Log.i(TAG, "keyCode:" + keyCode);
					LogUtil.printInfo(TAG, "onkeyDown");
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (cordovaWebView.canGoBack()) {
							cordovaWebView.goBack();
						} else {
							finish();
						}
						
						return true;
					}

					return false;
				}

				// 非按下事件一律消费
				return true;
			}
		});
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// Same rule as the back key, so the button and the hardware key behave alike.
		case R.id.btn_navigation1:
			if (cordovaWebView.canGoBack()) {
				cordovaWebView.goBack();
			} else { 
				finish();
			}
			break;
		case R.id.btn_navigation2:
			cordovaWebView.reload();
			break;
		case R.id.btn_navigation3:
			goBack();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 返回上一层。
	 */
    private void goBack()
    {
        // The step count is the target index minus the current index, so a negative value moves
        // back. For example, with the current entry at 4 and backi 1, the view moves -3 steps to
        // entry 1.
        Integer backi = getBackIndex();
        Assert.assertNotNull(backi);
        WebBackForwardList list = cordovaWebView
                .copyBackForwardList();
        Log.d("web", "going "
                + (backi - list.getCurrentIndex()));
        cordovaWebView.goBackOrForward((backi - list
                .getCurrentIndex()));
    }

    /**
     * 遍历history中的url，目前返回的下标固定为1。
     */
    private Integer getBackIndex()
    {
        WebBackForwardList list = cordovaWebView
                .copyBackForwardList();
        Integer backi = 1;
        for (int i = list.getSize() - 1; i >= 0; i--)
        {
            list.getItemAtIndex(
                    i).getUrl();
        }
        return backi;
    }
    
    class MyCordovaWebViewClient extends CordovaWebViewClient {

        public MyCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
            super(cordova, view);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, url);
        	// A URL containing the marker closes the activity. Returning false in every case still
        	// hands each URL, the marker included, to the web view.
        	if (url.contains("http://finishwebview")) {
        		finish();
        	}
			return false;
		}
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	// Re-evaluated on each page start, so the bar shows only for URLs with this prefix and
        	// hides for the bundled page and any other URL.
        	if (url.startsWith("http://m.dianping.com/")) {
        		navigationBar.setVisibility(View.VISIBLE);
        	} else {
        		navigationBar.setVisibility(View.GONE);
        	}
        }
	}
}
