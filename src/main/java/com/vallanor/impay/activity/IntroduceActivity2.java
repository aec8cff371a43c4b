/*
 * Second guide page whose touch events all go to a GestureDetector. A long enough leftward fling
 * opens the third page and closes this one; other gestures are ignored.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 引导页第二页: 向左滑到第三页(IntroduceActivity3), 带上 "updateInfo".
 */
public class IntroduceActivity2 extends Activity implements GestureDetector.OnGestureListener {
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.introduce_2);
		detector = new GestureDetector(this, this);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
		// A positive difference means the finger moved left. For example, going from x=400 to
		// x=250 gives 150, which is over 120 and advances; a rightward fling gives a negative
		// value and does nothing.
		if (e1.getX() - e2.getX() > 120) {
			Intent intent = new Intent();
			intent.setClass(IntroduceActivity2.this, IntroduceActivity3.class);
			// Forwarded only when present, as the same serializable object.
			if (getIntent().getSerializableExtra("updateInfo") != null) {
				intent.putExtra("updateInfo", getIntent().getSerializableExtra("updateInfo"));
			}
			startActivity(intent);
			finish();
			return true;
		}
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes through the detector, which is what calls onFling.
		return detector.onTouchEvent(event);
	}
}
