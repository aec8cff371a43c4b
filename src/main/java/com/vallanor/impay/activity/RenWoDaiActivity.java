/*
 * Shows one drawable chosen by name from the img extra. getIdentifier returns 0 when no drawable
 * has that name, and then the image view keeps its layout default. The page starts no request, so
 * handleResult is empty.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 产品介绍页: 显示 extra "img" 所指的图片资源(如 page_qixinfen, 尚未开通时的介绍页).
 */
public class RenWoDaiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renwodai);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_renwodai);
		int resId = getResources().getIdentifier(getIntent().getStringExtra("img"), "drawable", getPackageName());
		if (resId != 0) {
			((ImageView) findViewById(R.id.iv_page)).setImageResource(resId);
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
