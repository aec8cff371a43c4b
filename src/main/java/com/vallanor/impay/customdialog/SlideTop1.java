/*
 * Mirror of the slide-in: moves the view up 300 px and fades it out, both over mDuration, which is
 * 700 ms by default.
 */
package com.vallanor.impay.customdialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 向顶部滑出并淡出
 */
public class SlideTop1 extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, -300).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(mDuration));
	}
}
