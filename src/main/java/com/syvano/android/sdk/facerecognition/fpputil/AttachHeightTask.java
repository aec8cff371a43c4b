/*
 * Runnable posted by KeyboardScrollHelper.attachEditText that, once the field is laid out, stores
 * its measured height in the shared scroll table under its view ID.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.widget.EditText;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;

class AttachHeightTask implements Runnable {
    final KeyboardScrollHelper owner;
    final EditText editText;

    AttachHeightTask(KeyboardScrollHelper owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void run() {
        // Status 1 makes scrollToFocused scroll to the bottom; a later entry for the same ID
        // replaces this one.
        KeyboardScrollHelper.moveModels.put(editText.getId(), new MoveLayoutModel(editText.getId(), editText.getHeight(), 1));
    }
}
