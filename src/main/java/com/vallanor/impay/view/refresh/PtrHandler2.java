package com.vallanor.impay.view.refresh;

import android.view.View;

/**
 * 支持加载更多的刷新Handler
 */
public interface PtrHandler2 extends PtrHandler {
    /**
     * Check can do load more or not.
     */
    public boolean checkCanDoLoadMore(final PtrFrameLayout frame, final View content, final View footer);

    /**
     * When load more begin
     */
    public void onLoadMoreBegin(final PtrFrameLayout frame);
}
