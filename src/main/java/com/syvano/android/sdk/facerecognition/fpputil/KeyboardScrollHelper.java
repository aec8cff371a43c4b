/*
 * Scrolls a ScrollView so the focused edit field stays visible when the bound layout changes size.
 * attachEditText and attachEditTextWithRatio post tasks that store a per-field entry in moveModels
 * after layout and install the shared focus listener; bindLayout supplies the ScrollView and hooks
 * size changes. Focus gains and size changes both end in scrollToFocused, which posts a delayed
 * scroll task that clears scrollPending when it runs.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;
import com.syvano.android.sdk.facerecognition.fppview.KeyboardMoveLayout;

import java.util.HashMap;
import java.util.Map;

public class KeyboardScrollHelper {

    ScrollView scrollView;

    int focusedId = -1;
    int lastFocusedId = -1;
    /**
     * Static and keyed by view ID, so fields with the same ID overwrite each other's entries.
     */
    public static Map<Integer, MoveLayoutModel> moveModels = new HashMap<>();
    public static KeyboardScrollHelper instance;
    public View.OnFocusChangeListener focusListener = new FocusScrollListener(this);
    boolean scrollPending; //防止短时间重复滚动

    /**
     * Created with the constructing thread's Looper, so getInstance must first run on a thread
     * that has one, normally the main thread.
     */
    private Handler handler = new Handler();
    private int scrollDelay = 100;

    private KeyboardScrollHelper() {

    }

    public static KeyboardScrollHelper getInstance() {
        if (instance == null) {
            synchronized (KeyboardScrollHelper.class) {
                if (instance == null) {
                    instance = new KeyboardScrollHelper();
                }
            }
        }

        return instance;
    }

    private void scrollToDelayed(final int scrollY) {
        handler.postDelayed(new ScrollToYTask(this, scrollY), scrollDelay);
    }

    void scrollToFocused() {
        if (focusedId != -1) {
            if (moveModels.containsKey(focusedId)) {
                MoveLayoutModel model = moveModels.get(focusedId);
                // Status 0 scrolls to the stored distance and 1 to the bottom; any other status
                // does nothing, but lastFocusedId is still updated.
                if (model.getMoveStatus() == 0) {
                    scrollToDelayed(model.getMoveDistance());
                } else if (model.getMoveStatus() == 1) {
                    scrollToBottom();
                }
            }
            lastFocusedId = focusedId;
        }
    }

    private void scrollToBottom() {
        handler.postDelayed(new ScrollToScreenBottomTask(this), scrollDelay);
    }

    /**
     * Posting defers reading the height until the view is laid out; setting the listener replaces
     * any focus listener the field already had.
     */
    public void attachEditText(EditText editText) {
        editText.post(new AttachHeightTask(this, editText));
        editText.setOnFocusChangeListener(focusListener);
    }

    public void attachEditTextWithRatio(EditText editText, float ratio) {
        editText.post(new AttachRatioTask(this, editText, ratio));
        editText.setOnFocusChangeListener(focusListener);
    }

    /**
     * Must be called before any scroll task runs, since the tasks use scrollView without a null
     * check.
     */
    public void bindLayout(KeyboardMoveLayout layout, ScrollView scrollView) {
        this.scrollView = scrollView;
        layout.setOnSizeChangedListener(new SizeChangeHandler(this));
    }

}
