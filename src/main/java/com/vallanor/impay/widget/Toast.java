/*
 * Shows short messages in a PopupWindow anchored at the bottom of the activity's window, dismissed
 * by a Handler after a delay, in place of android.widget.Toast. makeText builds and shows the
 * popup at once, then returns one shared instance whose show() does nothing, so a chained show()
 * adds no effect. showToast does the same but places the text in a layout the caller supplies. The
 * context must be an Activity; otherwise the cast throws, the exception is printed, and no popup
 * appears.
 */
package com.vallanor.impay.widget;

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
     * Show the view for the specified duration.
     */
    public static int LENGTH_SHORT = 1500;

    /**
     * Show the view for the specified duration.
     */
    public static int LENGTH_LONG = 3000;

    /**
     * Maps 0 to 3000 ms and 1 to 5000 ms. Any other value, including this class's LENGTH_SHORT
     * (1500) and LENGTH_LONG (3000), is used directly as a delay in milliseconds.
     */
    private static int fixTime(int duration) {
        if (duration == 0) {
            duration = 3000;
        } else if (duration == 1) {
            duration = 5000;
        }
        return duration;
    }

    /**
     * Created lazily and returned by every makeText; each popup is tracked only by its own delayed
     * Runnable, not by this object.
     */
    static Toast mInstance = null;
    PopupWindow popUpWindow;

    public static Toast makeText(Context context, String s, int duration) {
        // The popup is shown before the instance is returned, so it appears even when show() is
        // never called.
        showMyToast(context, new PopupWindow(), s, duration);
        if (mInstance == null) {
            mInstance = new Toast();
        }
        return mInstance;
    }

    public static Toast makeText(Context context, int stringId, int duration) {
        // An unknown string id throws here, before the guarded code in showMyToast, so the caller
        // sees the exception.
        String s = context.getResources().getString(stringId);
        showMyToast(context, new PopupWindow(), s, duration);
        if (mInstance == null) {
            mInstance = new Toast();
        }
        return mInstance;
    }

    /**
     * Does nothing, because makeText has already displayed the popup.
     */
    public void show() {

    }

    private static void showMyToast(final Context context, final PopupWindow popUp, String s,
            int duration) {
        try {
            final int fixTime = fixTime(duration);

            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the UI thread. Without a Looper the constructor throws, and the
            // catch below only prints it.
            final Handler h = new Handler();
            final LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // This colour is replaced by the drawable set on the next line.
            layout.setBackgroundColor(Color.DKGRAY);
            layout.setBackgroundResource(R.drawable.toast_bg);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(18);
            layoutParams.setMargins(30, 10, 30, 10);

            layoutParams.gravity = Gravity.CENTER;
            tv.setText(s);

            layout.addView(tv, layoutParams);
            popUp.setContentView(layout);
            popUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

            // 显示popWin
            popUp.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 50, 50);
            // setAnimationStyle动画效果
            popUp.setAnimationStyle(android.R.style.Animation_Toast);
            // Moves the popup, already showing, to offsets 0 and 150 relative to the bottom
            // gravity. The size values passed are the WRAP_CONTENT constants held in layoutParams.
            popUp.update(0, 150, layoutParams.width, layoutParams.height);
            // Dismisses this particular popup after fixTime ms; for example, a duration of 0
            // closes it after 3000 ms. Errors from dismiss are caught and printed.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        popUp.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, fixTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call appends a new TextView to the caller's layout, so passing the same layout again
     * leaves the earlier text views inside it.
     */
    public static void showToast(Context context, LinearLayout layout, String s, int duration) {
        showMyToast(context, new PopupWindow(), layout, s, duration);
    }

    private static void showMyToast(final Context context, final PopupWindow popUp,
            LinearLayout layout, String s, int duration) {
        try {
            final int fixTime = fixTime(duration);

            final Handler h = new Handler();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Unlike the other overload, orientation and background colour are not set, so the
            // caller's orientation is kept.
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundResource(R.drawable.toast_bg);
            TextView tv = new TextView(context);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(18);
            layoutParams.setMargins(30, 10, 30, 10);

            layoutParams.gravity = Gravity.CENTER;
            tv.setText(s);

            layout.addView(tv, layoutParams);
            popUp.setContentView(layout);
            popUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

            // 显示popWin
            popUp.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 50, 50);
            // setAnimationStyle动画效果
            popUp.setAnimationStyle(android.R.style.Animation_Toast);
            popUp.update(0, 150, layoutParams.width, layoutParams.height);
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        popUp.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, fixTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
