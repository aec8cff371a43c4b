/*
 * A dialog with the given theme whose two buttons are public fields; neither button dismisses the
 * dialog, so the caller's click handlers have to do it.
 */
package com.vallanor.impay.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 提示绑定微信服务号的对话框：“以后再说”与“立即绑定”两个按钮由调用者设置点击
 */
public class BandWxNotice extends Dialog {

	public TextView tv_band_cancle;
	public TextView tv_band_now;

	public BandWxNotice(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_band_wx_notice);
		tv_band_cancle = (TextView) findViewById(R.id.tv_band_cancle);
		tv_band_now = (TextView) findViewById(R.id.tv_band_now);
	}
}
