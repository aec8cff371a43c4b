/*
 * A ScrollView subclass that only forwards the three standard constructors, so it behaves exactly
 * like ScrollView and can be named in layouts.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 首页的纵向滚动容器(下拉刷新的内容视图).
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
