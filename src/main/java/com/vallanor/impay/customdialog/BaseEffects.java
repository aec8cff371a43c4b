/*
 * Each effect instance owns one AnimatorSet, created when the instance is built. start first
 * resets the view's alpha and vertical offset, then lets the subclass add its animators, then
 * starts the set. The Dialog variant also adds a listener that dismisses the dialog when the set
 * ends. setDuration must come before start, because setupAnimation reads mDuration, which defaults
 * to 700 ms.
 */
package com.vallanor.impay.customdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.view.View;

/**
 * 对话框动画基类：子类在 setupAnimation 中给 AnimatorSet 加上动画
 */
public abstract class BaseEffects {

	private static final int DURATION = 1 * 700;

	protected long mDuration = DURATION;

	private AnimatorSet mAnimatorSet;

	{
		mAnimatorSet = new AnimatorSet();
	}

	protected abstract void setupAnimation(View view);

	public void start(View view) {
		reset(view);
		setupAnimation(view);
		mAnimatorSet.start();
	}

	/**
	 * 动画结束后关闭对话框
	 */
	public void start(View view, final Dialog dialog) {
		reset(view);
		setupAnimation(view);
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				dialog.dismiss();
			}
		});
		mAnimatorSet.start();
	}

	public void reset(View view) {
		// Every run starts from a fully opaque, unshifted view, so a view that a slide-out left
		// hidden becomes visible again.
		view.setAlpha(1);
		view.setTranslationY(0);
	}

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}

	public BaseEffects setDuration(long duration) {
		this.mDuration = duration;
		return this;
	}
}
