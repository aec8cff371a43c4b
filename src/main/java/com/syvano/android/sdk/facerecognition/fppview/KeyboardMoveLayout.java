/*
 * Reports soft-keyboard visibility to a listener by watching this layout's own height change. A
 * shrink counts as shown and any other size change counts as hidden. Nothing is reported until a
 * listener is set.
 */
package com.syvano.android.sdk.facerecognition.fppview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyboardMoveLayout extends LinearLayout {

    private boolean keyboardShown = false;

    private OnSizeChangedListener sizeChangedListener;

    public KeyboardMoveLayout(Context context) {
        super(context);
    }

    public KeyboardMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardMoveLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An old size of zero means the first layout pass, which is not a keyboard change, so it
        // is skipped. For example, a height change from 1920 to 1100 reports true, and 1100 back
        // to 1920 reports false. A width-only change also reports false.
        if (sizeChangedListener != null && oldw != 0 && oldh != 0) {
            if (h < oldh) {
                keyboardShown = true;
            } else {
                keyboardShown = false;
            }
            sizeChangedListener.onSizeChanged(keyboardShown);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

}
