/*
 * Imitates a toast with a PopupWindow shown near the bottom of an activity's window and closed by
 * a delayed Handler post. Each makeText call builds and shows its own popup at once, then returns
 * a shared, lazily created Toast. showToast does the same with a layout from the caller. The
 * context must be an Activity and the calls need a thread with a Looper, because of the cast and
 * new Handler(); failures inside are caught and only logged.
 */
package com.vallanor.impay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

public class Toast {
	/**
	 * These are delays in milliseconds that fixTime passes through unchanged.
	 */
	public static int LENGTH_SHORT = 1500;
	public static int LENGTH_LONG = 3000;
	static Toast mInstance;
	PopupWindow popUpWindow;

	/**
	 * Maps 0 and 1, the values of the platform Toast's LENGTH_SHORT and LENGTH_LONG, to 3000 and
	 * 5000 ms; any other value, such as 1500, is used unchanged.
	 */
	private static int fixTime(int time) {
		if (time == 0) {
			time = 3000;
		} else if (time == 1) {
			time = 5000;
		}
		return time;
	}

	/**
	 * The popup is already showing when this returns; the returned instance carries nothing about
	 * it.
	 */
	public static Toast makeText(Context context, String result, int time) {

		showMyToast(context, new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), result, time);
		if (mInstance == null) {
			mInstance = new Toast();
		}
		return mInstance;
	}

	/**
	 * An unknown id throws from getString before any popup is built, outside the try in
	 * showMyToast.
	 */
	public static Toast makeText(Context context, int id, int time) {

		String result = context.getResources().getString(id);
		showMyToast(context, new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), result, time);
		if (mInstance == null) {
			mInstance = new Toast();
		}
		return mInstance;

	}

	public void show() {
	}

	/**
	 * Builds a centred layout with one white 18sp TextView, shows it, then posts its dismissal
	 * after the adjusted time.
	 */
	private static void showMyToast(Context context, final PopupWindow popUp, String msg, int time) {
		try {
			time = fixTime(time);
			Handler h = new Handler();
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(Color.DKGRAY);
			// This drawable replaces the DKGRAY colour set just above as the background.
			layout.setBackgroundResource(R.drawable.toast_bg);
			TextView tv = new TextView(context);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			params.setMargins(30, 10, 30, 10);
			params.gravity = Gravity.CENTER;
			tv.setText(msg);
			layout.addView(tv, params);
			popUp.setContentView(layout);
			// The popup is anchored to the activity window's token. If showing fails, the
			// catch logs it and no toast appears.
			popUp.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 50, 50);
			popUp.setAnimationStyle(android.R.style.Animation_Toast);
			// Moves the shown popup to x 0, y 150, replacing the 50, 50 offset given to
			// showAtLocation.
			popUp.update(0, 150, params.width, params.height);

			// Dismissal runs on this Handler's thread; any exception from it, such as one from a
			// window already gone, is caught and logged.
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						popUp.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, time);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, LinearLayout layout, String msg, int time) {
		showMyToast(context, new PopupWindow(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT), layout, msg, time);
	}

	/**
	 * Same steps as the other overload, but the caller's layout gains a new TextView on every call
	 * and keeps its own orientation.
	 */
	private static void showMyToast(Context context, final PopupWindow popUp, LinearLayout layout, String msg, int time) {
		try {
			time = fixTime(time);
			Handler h = new Handler();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundResource(R.drawable.toast_bg);
			TextView tv = new TextView(context);
			tv.setTextColor(Color.WHITE);
			tv.setTextSize(18);
			params.setMargins(30, 10, 30, 10);
			params.gravity = Gravity.CENTER;
			tv.setText(msg);
			layout.addView(tv, params);
			popUp.setContentView(layout);
			popUp.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 50, 50);
			popUp.setAnimationStyle(android.R.style.Animation_Toast);
			popUp.update(0, 150, params.width, params.height);

			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						popUp.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, time);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
