/*
 * Scroll view that hides the soft keyboard when the user taps it rather than swipes. It compares
 * the finger's vertical position at down and at up. Every event except ACTION_DOWN is still passed
 * on to ScrollView's own handling.
 */
package com.syvano.android.sdk.facerecognition.fppview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

public class OnTouchScrollView extends ScrollView {

    public OnTouchScrollView(Context context) {
        super(context);
    }

    public OnTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnTouchScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    private float downY = 0;
    private float upY = 0;
    private Boolean isLongSwipe = false;

    private Boolean checkLongSwipe(){
        // Only vertical travel above 200 pixels counts as a long swipe, and exactly 200 is short.
        // For example, down at 500 and up at 650 gives 150, which is short, so the keyboard is
        // hidden.
        if(Math.abs(this.upY-this.downY)>200){
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                this.downY = event.getY();
                // Returning true keeps this gesture's later events, including ACTION_UP, coming to
                // this view, but ScrollView never sees this down event.
                return true;
            case MotionEvent.ACTION_UP:
                this.upY = event.getY();
                this.isLongSwipe = checkLongSwipe();
                // A short touch (not a swipe) hides the soft keyboard
                if (!this.isLongSwipe) {
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException here.
                    Activity a = (Activity)getContext();
                    InputMethodManager im = (InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding needs a focused view that is attached to a window and has a token.
                    if (a.getCurrentFocus() != null && a.getCurrentFocus().getWindowToken() != null) {
                        im.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 2);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
