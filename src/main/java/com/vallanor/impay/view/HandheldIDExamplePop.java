/*
 * A full-screen, focusable popup over a translucent dark background that shows the handheld-ID
 * photo example.
 */
package com.vallanor.impay.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 手持身份证拍摄示例浮层：“我知道了”开始拍摄，“关闭”收起
 */
public class HandheldIDExamplePop extends PopupWindow {

	public HandheldIDExamplePop(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.handheld_id_example_pop, null);
		// Both buttons share the caller's listener, which tells them apart by view id and has to
		// dismiss the popup itself.
		view.findViewById(R.id.btn_i_know).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_close).setOnClickListener(itemsOnClick);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
