/*
 * Base for dialogs that take their content from initDialogLay and, when first shown, are pinned
 * full-width to the bottom of the screen with the slide animation style.
 */
package com.vallanor.impay.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 带进出动画的对话框：子类在 initDialogLay 里给出内容，按 AnimType 决定位置与动画
 */
public abstract class BaseAnimDialog extends Dialog {

	/** 对话框进出的方式 */
	public enum AnimType {
		/** 从底部滑入、向底部滑出，贴在屏幕底部 */
		BOTTOM_ENTER_BOTTOM_EXIT
	}

	private Context mContext;
	private AnimType mAnimType = AnimType.BOTTOM_ENTER_BOTTOM_EXIT;

	public BaseAnimDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public BaseAnimDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
	}

	/** 对话框的内容 */
	public abstract android.view.View initDialogLay();

	/**
	 * Takes effect only if called before the dialog is first shown, since onCreate reads it once.
	 */
	public void setAnimType(AnimType animType) {
		mAnimType = animType;
	}

	/**
	 * Throws ClassCastException when the dialog was built with a context that is not an Activity.
	 */
	public Activity getActivity() {
		return (Activity) mContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or the window rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(initDialogLay());
		Window window = getWindow();
		if (mAnimType == AnimType.BOTTOM_ENTER_BOTTOM_EXIT) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setWindowAnimations(R.style.anim_bottom_enter_bottom_exit);
		}
	}
}
