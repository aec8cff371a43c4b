/*
 * A TextView that always reports itself as focused, so its marquee keeps scrolling while another
 * view holds focus.
 */
package com.vallanor.impay.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 总是走马灯滚动的TextView(没有焦点时也滚动); 布局中需 singleLine 与 ellipsize="marquee".
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * TextView runs the marquee only for a focused or selected view, and returning true meets that
	 * condition at all times.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
