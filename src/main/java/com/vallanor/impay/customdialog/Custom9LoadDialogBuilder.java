package com.vallanor.impay.customdialog;

import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 加载对话框：Custom9AlertBuilder 的 LOADDIALOG 样式。getInstance 对同一个 Context 共用一个实例
 */
public class Custom9LoadDialogBuilder extends Custom9AlertBuilder {

	private static Custom9LoadDialogBuilder instance = null;
	private static Context tmpContext;

	public Custom9LoadDialogBuilder(Context context, int theme) {
		super(context, theme);
	}

	public static Custom9LoadDialogBuilder getInstance(Context context) {
		if (instance == null || !tmpContext.equals(context)) {
			synchronized (Custom9LoadDialogBuilder.class) {
				if (instance == null || !tmpContext.equals(context)) {
					// setAlertStyle 用本对话框自己的 Context 生成布局，不依赖这次 getInstance 调用
					Custom9AlertBuilder.getInstance(context);
					instance = new Custom9LoadDialogBuilder(context, R.style.dialog_untran);
					instance.setAlertStyle(AlertStyle.LOADDIALOG);
				}
			}
		}
		tmpContext = context;
		return instance;
	}

	/**
	 * 显示时的动画
	 */
	public Custom9LoadDialogBuilder setStartAnim(Effectstype type) {
		setEffect(type);
		return this;
	}

	/**
	 * 关闭时的动画：关闭按钮固定播放 Slidetop1（见 Custom9AlertBuilder），这里只接受调用者给的同一效果
	 */
	public Custom9LoadDialogBuilder setEndAnim(Effectstype type) {
		return this;
	}
}
