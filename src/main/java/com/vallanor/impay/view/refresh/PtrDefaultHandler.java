/*
 * Lets the frame start a pull only when the content view cannot scroll any further toward its top.
 * Subclasses still supply the rest of PtrHandler, such as onRefreshBegin.
 */
package com.vallanor.impay.view.refresh;

import android.view.View;

/**
 * 默认的刷新Handler: 内容已在顶部(不能再向上滚动)时才可下拉.
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
