/*
 * Maps each effect to a BaseEffects subclass; getAnimator builds a new instance on every call, so
 * each use gets its own AnimatorSet.
 */
package com.vallanor.impay.customdialog;

/**
 * 对话框显示、关闭时的动画效果
 */
public enum Effectstype {

	/** 从顶部滑入 */
	Slidetop(SlideTop.class),
	/** 向顶部滑出 */
	Slidetop1(SlideTop1.class);

	private Class<? extends BaseEffects> effectsClazz;

	private Effectstype(Class<? extends BaseEffects> mclass) {
		effectsClazz = mclass;
	}

	/**
	 * 每次取一个新的动画对象
	 */
	public BaseEffects getAnimator() {
		try {
			// newInstance needs an accessible no-argument constructor; any failure is rethrown as
			// an Error.
			return effectsClazz.newInstance();
		} catch (Exception e) {
			throw new Error("Can not init animatorClazz instance");
		}
	}
}
