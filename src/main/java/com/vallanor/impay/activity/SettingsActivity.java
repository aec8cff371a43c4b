/*
 * Shows the settings screen. The password entry opens PassWordManagerActivity, the swiper entry
 * opens SwiperSettingActivity, and the exit button asks for confirmation. On confirmation it sets
 * two flags in the inherited mSettings, opens LoginActivity and finishes with closeResultCode.
 */
package com.vallanor.impay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Result code 1, handed to the caller only when the user confirms exit.
	 */
	private final int closeResultCode = 1;
	private RelativeLayout relayPwd, relaySwiper;
	/**
	 * 安全退出
	 */
	private Button btnExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		((RennemexApplication)getApplication()).addClass(this.getClass());
		initTitle(R.string.settings_title);
		intView();
	}
	
	private void intView() {
		relayPwd = (RelativeLayout) findViewById(R.id.settings_pwd_lay);
		relaySwiper = (RelativeLayout) findViewById(R.id.settings_swiper_lay);		
		btnExit = (Button) findViewById(R.id.setting_btn_safe_exit);
		relayPwd.setOnClickListener(this);
		relaySwiper.setOnClickListener(this);
		btnExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {// 点击事件
		
		switch (v.getId()) {
		case R.id.settings_pwd_lay:// 修改密码
			goToActivity(SettingsActivity.this, PassWordManagerActivity.class);
			break;
		case R.id.settings_swiper_lay:// 刷卡器设置
			goToActivity(SettingsActivity.this, SwiperSettingActivity.class);
			break;
		case R.id.setting_btn_safe_exit:// 安全退出
			showSafeExitDialog();
			break;
		default:
			break;
		}

	}
	/**
	 * start the given activity
	 * 
	 * @param context
	 * @param cl
	 */
	private void goToActivity(Context context, Class<?> cl) {
		// This screen is not finished here, so Back returns to it.
		Intent it = new Intent(context, cl);
		startActivity(it);
	}
	
	/**
	 * exit hint dialog
	 */
	private void showSafeExitDialog() {
		// Cancel passes a null listener, so it only dismisses the dialog.
		new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(cn.lansatec.libproject.R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_logout)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok,
				 new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent it = new Intent(SettingsActivity.this,
										LoginActivity.class);
								// Each flag is written with its own edit and commit; the second
								// key joins USERMUGSHOT with the stored BINDPHONENUM, so "123"
								// gives "USERMUGSHOT123".
								mSettings.edit().putBoolean("needFlush", true).commit();
								mSettings.edit().putBoolean("USERMUGSHOT"+mSettings.getString("BINDPHONENUM", ""), true).commit();
	
								startActivity(it);
								// setResult comes before finish so the caller receives
								// closeResultCode when this screen closes.
								setResult(closeResultCode);
								finish();
							}
						}).show();
	}

	/**
	 * Left empty, so any result data passed in is ignored here.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}
}
