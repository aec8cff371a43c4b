/*
 * Moves the view down from 300 px above into place while fading it in; the fade lasts 1.5 times
 * the slide, e.g. 1050 ms for the 700 ms default.
 */
package com.vallanor.impay.customdialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 从顶部滑入并淡入
 */
public class SlideTop extends BaseEffects {

	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "translationY", -300, 0).setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration * 3 / 2));
	}
}
