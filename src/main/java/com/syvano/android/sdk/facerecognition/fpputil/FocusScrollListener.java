/*
 * Focus listener shared by attached fields; on focus it records the view ID and scrolls to a
 * registered field other than the one last handled.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.view.View;

class FocusScrollListener implements View.OnFocusChangeListener {
    final KeyboardScrollHelper owner;

    FocusScrollListener(KeyboardScrollHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            owner.focusedId = v.getId();
            if (KeyboardScrollHelper.moveModels.containsKey(v.getId())) {
                if (owner.lastFocusedId != owner.focusedId) {
                    // The flag stops SizeChangeHandler from queuing a second scroll before this
                    // one runs.
                    owner.scrollPending = true;
                    owner.scrollToFocused();
                }
            }
        }
    }
}
