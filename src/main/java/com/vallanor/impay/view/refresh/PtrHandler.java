package com.vallanor.impay.view.refresh;

import android.view.View;

/**
 * 刷新的Handler
 */
public interface PtrHandler {
    /**
     * Check can do refresh or not.
     * <p/>
     * 检测是否可以做刷新
     */
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * When refresh begin
     */
    public void onRefreshBegin(final PtrFrameLayout frame);
}
