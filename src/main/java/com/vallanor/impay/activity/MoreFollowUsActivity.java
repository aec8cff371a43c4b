/*
 * Help screen that copies a fixed text to the clipboard on entry. Its button opens WeChat through
 * the WeChat SDK, or shows a toast when WeChat is not installed. The SDK handle is created in
 * onCreate before the listener that uses it is set.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MoreFollowUsActivity extends BaseActivity {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;
	private Button btnOpenWX;

	@SuppressLint({ "NewApi", "ServiceCast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_follow_us);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle("帮助");

		btnOpenWX = (Button) findViewById(R.id.btn_open_wx);

		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		// android.content.ClipboardManager exists from API 11. Older devices get the deprecated
		// android.text class from the same service, and both receive the same text.
		if (Build.VERSION.SDK_INT >= 11) {
			ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText("paynow");
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			c.setText("paynow");
		}
		LogUtil.printInfo(Build.VERSION.SDK_INT + "==============" + Build.VERSION.RELEASE);
		btnOpenWX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The installed check keeps openWXApp from being called when there is no app to
				// open.
				if (api.isWXAppInstalled()) {
					api.openWXApp();
				} else {
					Toast.makeText(MoreFollowUsActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
