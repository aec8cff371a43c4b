/*
 * First-run guide that pages through three introduction images and then opens LoginActivity.
 * Reaching the last image shows the button. Paging past it, or pressing the button, leaves for
 * login and passes on any "updateInfo" extra. Before the layout is set, it stores whether the
 * phone supports NFC.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.view.ImageIndicatorView;
import com.zalrinor.ext.NFCPay;

/**
 * 引导页
 * 
 */
public class GuideActivity extends Activity {
	private ImageIndicatorView imageIndicatorView;
	private Button mBtnIntroduce;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the pay screens offer NFC pay on a phone with NFC (the setting they read)
		getSharedPreferences("SETTINGINFOS", MODE_PRIVATE).edit()
				.putBoolean("isSupportNfc", NFCPay.getInstance().isSupportNfc(this)).commit();
		setContentView(R.layout.activity_guide);
		initAllViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on each return to the foreground, not only on the first.
		NFCPay.getInstance().disableNFC(this);
	}

	public void initAllViews() {
		imageIndicatorView = (ImageIndicatorView) findViewById(R.id.guide_indicate_view);
		mBtnIntroduce = (Button) findViewById(R.id.introduce_btn);
		mBtnIntroduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转登录页面
				doStartActivity();
			}
		});

		imageIndicatorView
				.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {

					@Override
					public void onPosition(int position, int totalCount) {
						// If totalCount is 3, positions 0 and 1 hide the button, position 2 shows
						// it, and position 3 (past the last image) goes straight to login.
						if (position == totalCount) {
							mBtnIntroduce.setVisibility(View.GONE);
							doStartActivity();
							finish();
						} else if (position == (totalCount - 1)) {
							mBtnIntroduce.setVisibility(View.VISIBLE);
						} else {
							mBtnIntroduce.setVisibility(View.GONE);
						}
					}
				});
	}

	public void initData() {
		Integer[] resArray = { R.drawable.introduce1, R.drawable.introduce2,
				R.drawable.introduce3 };
		imageIndicatorView.setupLayoutByDrawable(resArray);
		imageIndicatorView.setIndicateStyle(ImageIndicatorView.INDICATE_USERGUIDE_STYLE);
		imageIndicatorView.show();
	}

	public void doStartActivity() {
		Intent intent = new Intent();
		intent.setClass(GuideActivity.this, LoginActivity.class);
		// Passes the update notice on so LoginActivity receives it.
		if (getIntent().getSerializableExtra("updateInfo") != null) {// 升级提示
			intent.putExtra("updateInfo",
					getIntent().getSerializableExtra("updateInfo"));
		}
		overridePendingTransition(R.anim.push_left_out, R.anim.push_left_in);

		startActivity(intent);
		// Closing the guide keeps it out of the back stack once login is shown.
		finish();
	}

}
