/*
 * Draws a background ring and a progress arc sized from the view's width. The setters share the
 * view's lock with onDraw, so progress can be set from any thread and is redrawn through
 * postInvalidate.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 圆环进度条: 底环上从顶部顺时针画出 progress/max 的一段弧. setProgress 可在非UI线程调用.
 */
public class RoundProgressBar extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized void setProgress(int progress) {
		// Out-of-range values are clamped; e.g. 150 with max 100 is stored as 100.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float roundWidth = getWidth() / 20f;
		// The stroke is a twentieth of the width, and the radius is inset by half of it so the
		// ring stays inside the view; a 200x200 view gets a 10 px stroke at radius 95.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2;
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		paint.setStrokeWidth(roundWidth);
		paint.setColor(getResources().getColor(R.color.round_progress_bg));
		canvas.drawCircle(centreX, centreY, radius, paint);
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		paint.setColor(getResources().getColor(R.color.round_progress));
		int sweep;
		synchronized (this) {
			// Integer degrees: 25 of 100 gives 90, and a max of 0 or less draws no arc.
			sweep = max > 0 ? 360 * progress / max : 0;
		}
		// -90 degrees starts the arc at the top.
		canvas.drawArc(oval, -90, sweep, false, paint);
	}
}
