/*
 * Receives one boolean each time the layout reports a height change.
 */
package com.syvano.android.sdk.facerecognition.fppview;

/**
 * KeyboardMoveLayout 高度变化（软键盘弹出/收起）的回调
 */
public interface OnSizeChangedListener {

    void onSizeChanged(boolean sizeChanged);
}
