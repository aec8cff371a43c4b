/*
 * Holds the pull position in pixels below the start and the header height, and derives the refresh
 * distance from them. PtrFrameLayout reads it for layout, for state changes and for its UI
 * handlers.
 */
package com.vallanor.impay.view.refresh;

/**
 * 下拉的位置: 当前的下拉距离, 头部高度, 以及触发刷新的距离(头部高度 × 比例).
 */
public class PtrIndicator {
    public final static int POS_START = 0;

    private int mCurrentPos = POS_START;
    private int mHeaderHeight;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mOffsetToRefresh = 0;

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
        // Recomputed in both setters, so the order in which ratio and height are set does not
        // matter. The cast truncates, for example 83 × 1.2 = 99.6 gives 99.
        mOffsetToRefresh = (int) (mHeaderHeight * ratio);
    }

    public void setHeaderHeight(int height) {
        mHeaderHeight = height;
        mOffsetToRefresh = (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh);
    }

    public int getHeaderHeight() {
        return mHeaderHeight;
    }

    public int getOffsetToRefresh() {
        return mOffsetToRefresh;
    }

    public void setCurrentPos(int current) {
        mCurrentPos = current;
    }

    public int getCurrentPosY() {
        return mCurrentPos;
    }

    public boolean isInStartPosition() {
        return mCurrentPos == POS_START;
    }

    /**
     * 已下拉到刷新的距离
     */
    public boolean isOverOffsetToRefresh() {
        // A header height of 0 gives a distance of 0, and then even the start position counts as
        // past it.
        return mCurrentPos >= mOffsetToRefresh;
    }
}
