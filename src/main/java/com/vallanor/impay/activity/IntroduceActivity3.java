/*
 * Third guide screen, reached from IntroduceActivity2. It leaves either through a button or
 * through a horizontal fling. The button and a leftward fling both open MainMenuActivity. A
 * rightward fling returns to IntroduceActivity2. Every exit carries the optional "updateInfo"
 * serializable extra forward and finishes this screen, so the guide screens do not pile up on the
 * back stack.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.ui.rennemex.R;

public class IntroduceActivity3 extends Activity implements
		GestureDetector.OnGestureListener {
			private GestureDetector detector;
			private Button introduce_3_btn;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.introduce_3);
		// The activity is its own gesture listener, and onTouchEvent below feeds every touch into
		// this detector.
		detector = new GestureDetector(this);
		// The button is looked up by the introduce_4_btn id even though the field is named
		// introduce_3_btn.
		introduce_3_btn = (Button) findViewById(R.id.introduce_4_btn);
		introduce_3_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IntroduceActivity3.this, MainMenuActivity.class);
				// The extra is copied only when present, so the next screen sees the same
				// null-or-value state that this one received.
				if (getIntent().getSerializableExtra("updateInfo") != null) {
					intent.putExtra("updateInfo", getIntent()
							.getSerializableExtra("updateInfo"));
				}
				IntroduceActivity3.this.overridePendingTransition(
						R.anim.push_left_out, R.anim.push_left_in);
				IntroduceActivity3.this.startActivity(intent);
				IntroduceActivity3.this.finish();
			}
		});
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		boolean isOK = false;
		// The distance is the start x minus the end x. For example, a fling from 300 to 150 gives
		// 150, which is more than 120, so it counts as a leftward swipe to the main menu.
		if (e1.getX() - e2.getX() > 120) {
			Intent intent = new Intent();
			intent.setClass(IntroduceActivity3.this, MainMenuActivity.class);
			if (getIntent().getSerializableExtra("updateInfo") != null) {
				intent.putExtra("updateInfo", getIntent()
						.getSerializableExtra("updateInfo"));
			}
			startActivity(intent);
			finish();
			isOK = true;
		} else if (e1.getX() - e2.getX() < -120) {
			Intent intent = new Intent();
			intent.setClass(IntroduceActivity3.this, IntroduceActivity2.class);
			if (getIntent().getSerializableExtra("updateInfo") != null) {
				intent.putExtra("updateInfo", getIntent()
						.getSerializableExtra("updateInfo"));
			}
			startActivity(intent);
			finish();
			isOK = true;
		}
		// True only when one of the two swipes was handled. Shorter flings are ignored and return
		// false.
		return isOK;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

}
