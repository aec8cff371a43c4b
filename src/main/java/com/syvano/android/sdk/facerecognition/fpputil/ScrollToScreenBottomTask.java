/*
 * Delayed task that clears the pending-scroll flag and scrolls the bound ScrollView down by the
 * display height to reach its bottom.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

class ScrollToScreenBottomTask implements Runnable {
    final KeyboardScrollHelper owner;

    ScrollToScreenBottomTask(KeyboardScrollHelper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scrollPending = false;
        WindowManager wm = (WindowManager) UIUtils.getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        int height = wm.getDefaultDisplay().getHeight();
        Log.e("TAG", "screenHeight = " + height);
        // ScrollView clamps scrollTo to its content range, so any large y reaches the bottom; 5000
        // is used only when the display reports no positive height.
        if(height <= 0){
            height = 5000;
        }
        owner.scrollView.scrollTo(0, height);
    }
}
