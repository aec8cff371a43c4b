package com.vallanor.impay.view;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * 跳动的文字: 让 TextView 中一段文字的每个字循环上跳; 波浪式时各字依次起跳.
 * 用法: JumpingBeans.with(textView).makeTextJump(start, end).setIsWave(true).setLoopDuration(ms).build()
 */
public final class JumpingBeans {
	/** 一个循环中跳动所占的比例, 其余时间静止 */
	private static final float ANIMATED_RANGE = 0.65f;

	private JumpingBeans() {
	}

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	public static class Builder {
		private TextView textView;
		private int startPos;
		private int endPos;
		private boolean wave;
		private int loopDuration = 1300;

		Builder(TextView textView) {
			this.textView = textView;
		}

		public Builder makeTextJump(int startPos, int endPos) {
			this.startPos = startPos;
			this.endPos = endPos;
			return this;
		}

		public Builder setIsWave(boolean wave) {
			this.wave = wave;
			return this;
		}

		public Builder setLoopDuration(int loopDuration) {
			this.loopDuration = loopDuration;
			return this;
		}

		public void build() {
			SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
			int count = endPos - startPos;
			int waveCharDelay = (wave && count > 0) ? loopDuration / (3 * count) : 0;
			for (int pos = startPos; pos < endPos; pos++) {
				JumpingBeanSpan span = new JumpingBeanSpan(textView, loopDuration,
						(pos - startPos) * waveCharDelay);
				text.setSpan(span, pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(text);
		}
	}

	/**
	 * 一个字的跳动: 按动画值上移基线.
	 */
	private static class JumpingBeanSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {
		private TextView textView;
		private int shift;

		JumpingBeanSpan(TextView textView, int loopDuration, int startDelay) {
			this.textView = textView;
			int height = (int) (textView.getPaint().ascent() / 2);
			final ValueAnimator animator = ValueAnimator.ofInt(0, height);
			animator.setDuration(loopDuration);
			animator.setStartDelay(startDelay);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setRepeatMode(ValueAnimator.RESTART);
			animator.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					if (input > ANIMATED_RANGE) {
						return 0f;
					}
					return (float) Math.sin(input / ANIMATED_RANGE * Math.PI);
				}
			});
			animator.addUpdateListener(this);
			animator.start();
			// The endless loop runs only while the text view is on screen.
			textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					animator.start();
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					animator.cancel();
				}
			});
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += shift;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Text that no longer holds this span ends its loop.
			CharSequence text = textView.getText();
			if (!(text instanceof Spanned) || ((Spanned) text).getSpanStart(this) < 0) {
				animation.cancel();
				return;
			}
			shift = (Integer) animation.getAnimatedValue();
			textView.invalidate();
		}
	}
}
