/*
 * Runnable posted by KeyboardScrollHelper.attachEditTextWithRatio that stores a fraction of the
 * field's measured height as its scroll distance in the shared table.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.widget.EditText;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;

class AttachRatioTask implements Runnable {
    final KeyboardScrollHelper owner;
    final EditText editText;
    final float ratio;

    AttachRatioTask(KeyboardScrollHelper owner, EditText editText, float ratio) {
        this.owner = owner;
        this.editText = editText;
        this.ratio = ratio;
    }

    @Override
    public void run() {
        // The cast truncates, so height 125 with ratio 0.7 gives 87.5, stored as 87.
        KeyboardScrollHelper.moveModels.put(editText.getId(), new MoveLayoutModel(editText.getId(), (int) (editText.getHeight() * ratio)));
    }
}
