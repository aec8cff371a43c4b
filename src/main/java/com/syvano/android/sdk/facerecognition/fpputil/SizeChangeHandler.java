/*
 * Receives size-change callbacks from the layout given to bindLayout and re-runs scrollToFocused
 * when a change is reported and no scroll from a focus change is still waiting to run.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import com.syvano.android.sdk.facerecognition.fppview.OnSizeChangedListener;

class SizeChangeHandler implements OnSizeChangedListener {
    final KeyboardScrollHelper owner;

    SizeChangeHandler(KeyboardScrollHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onSizeChanged(boolean sizeChanged) {
        if (sizeChanged) {
            if (!owner.scrollPending) {
                owner.scrollToFocused();
            }
        }
    }
}
