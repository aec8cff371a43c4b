package com.vallanor.impay.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新容器: 一个头部(在内容上方, 开始时不可见)和一个内容视图.
 * 内容在顶部时向下拖动, 头部随之出现; 拖过刷新距离(头部高度 × ratioOfHeaderHeightToRefresh)后松手
 * (或 pullToRefresh 时拖过即)开始刷新, 调用 PtrHandler.onRefreshBegin; 刷新结束时调用 refreshComplete() 收回头部.
 * 布局中只放内容一个子视图(头部由 setHeaderView 给出), 或头部、内容两个子视图.
 */
public class PtrFrameLayout extends ViewGroup {

    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private byte mStatus = PTR_STATUS_INIT;
    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private List<PtrUIHandler> mPtrUIHandlers = new ArrayList<PtrUIHandler>();
    private PtrIndicator mPtrIndicator = new PtrIndicator();
    private ScrollChecker mScrollChecker;

    private float mResistance = 1.7f;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;

    private float mLastY;
    private boolean mUnderTouch = false;
    private boolean mHasSendCancelEvent = false;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScrollChecker = new ScrollChecker();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (mHeaderView == null && count == 2) {
            mHeaderView = getChildAt(0);
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContent = child;
            }
        }
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mHeaderView = header;
        addView(header);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        mPtrUIHandlers.add(ptrUIHandler);
    }

    /**
     * 下拉阻力: 手指移动的距离除以它才是头部移动的距离.
     */
    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mPtrIndicator.setRatioOfHeaderHeightToRefresh(ratio);
    }

    /**
     * 松手后回到刷新位置或初始位置的时长(毫秒)
     */
    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /**
     * 刷新完成后收起头部的时长(毫秒)
     */
    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    /**
     * true: 拖过刷新距离即刷新; false: 松手时才刷新
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /**
     * 刷新时是否停留显示头部
     */
    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            measureChild(mHeaderView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mPtrIndicator.setHeaderHeight(mHeaderView.getMeasuredHeight());
        }
        if (mContent != null) {
            measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mPtrIndicator.getCurrentPosY();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (mHeaderView != null) {
            int bottom = top + offset;
            mHeaderView.layout(left, bottom - mHeaderView.getMeasuredHeight(), left + mHeaderView.getMeasuredWidth(), bottom);
        }
        if (mContent != null) {
            mContent.layout(left, top + offset, left + mContent.getMeasuredWidth(), top + offset + mContent.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || mContent == null || mHeaderView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = e.getY();
            mUnderTouch = true;
            mHasSendCancelEvent = false;
            mScrollChecker.abort();
            super.dispatchTouchEvent(e);
            return true;
        case MotionEvent.ACTION_MOVE:
            float offset = (e.getY() - mLastY) / mResistance;
            // Only the whole pixels that movePos applies are taken off, so a slow pull adds up.
            mLastY += (int) offset * mResistance;
            boolean moveDown = offset > 0;
            boolean canMoveUp = !mPtrIndicator.isInStartPosition();
            if (moveDown && !canMoveUp && mPtrHandler != null
                    && !mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                return super.dispatchTouchEvent(e);
            }
            if (moveDown || canMoveUp) {
                movePos(offset);
                sendCancelEvent(e);
                return true;
            }
            return super.dispatchTouchEvent(e);
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mUnderTouch = false;
            if (!mPtrIndicator.isInStartPosition()) {
                onRelease();
                if (mHasSendCancelEvent) {
                    return true;
                }
            }
            return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

    /**
     * 拖动开始后, 内容视图不再收到这次触摸(不会误点).
     */
    private void sendCancelEvent(MotionEvent e) {
        if (mHasSendCancelEvent) {
            return;
        }
        mHasSendCancelEvent = true;
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void movePos(float deltaY) {
        int to = Math.max(PtrIndicator.POS_START, mPtrIndicator.getCurrentPosY() + (int) deltaY);
        updatePos(to);
    }

    private void updatePos(int to) {
        int change = to - mPtrIndicator.getCurrentPosY();
        if (change == 0) {
            return;
        }
        mPtrIndicator.setCurrentPos(to);

        if (mStatus == PTR_STATUS_INIT && to > PtrIndicator.POS_START) {
            mStatus = PTR_STATUS_PREPARE;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIRefreshPrepare(this);
            }
        }
        if (mStatus == PTR_STATUS_PREPARE && mUnderTouch && mPullToRefresh
                && mPtrIndicator.isOverOffsetToRefresh()) {
            tryToRefresh();
        }

        mHeaderView.offsetTopAndBottom(change);
        mContent.offsetTopAndBottom(change);
        invalidate();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIPositionChange(this, mUnderTouch, mStatus, mPtrIndicator);
        }

        if (mPtrIndicator.isInStartPosition()
                && (mStatus == PTR_STATUS_PREPARE || mStatus == PTR_STATUS_COMPLETE)) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIReset(this);
            }
        }
    }

    private void onRelease() {
        if (mStatus == PTR_STATUS_PREPARE && mPtrIndicator.isOverOffsetToRefresh()) {
            tryToRefresh();
        }
        if (mStatus == PTR_STATUS_LOADING) {
            if (!mKeepHeaderWhenRefresh) {
                mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToClose);
            } else if (mPtrIndicator.getCurrentPosY() > mPtrIndicator.getHeaderHeight()) {
                mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
            }
        } else if (mStatus == PTR_STATUS_COMPLETE) {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
        } else {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToClose);
        }
    }

    private void tryToRefresh() {
        mStatus = PTR_STATUS_LOADING;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /**
     * 不经下拉直接开始刷新(显示头部).
     */
    public void autoRefresh() {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
        tryToRefresh();
        if (mKeepHeaderWhenRefresh) {
            mScrollChecker.tryToScrollTo(mPtrIndicator.getHeaderHeight(), mDurationToClose);
        }
    }

    /**
     * 刷新结束: 收起头部. 不在刷新中时不做什么.
     */
    public final void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshComplete(this);
        }
        if (mPtrIndicator.isInStartPosition()) {
            mStatus = PTR_STATUS_INIT;
            for (PtrUIHandler handler : mPtrUIHandlers) {
                handler.onUIReset(this);
            }
        } else if (!mUnderTouch) {
            mScrollChecker.tryToScrollTo(PtrIndicator.POS_START, mDurationToCloseHeader);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mScrollChecker.abort();
    }

    /**
     * 把头部平滑地移到指定位置.
     */
    private class ScrollChecker implements Runnable {
        private Scroller mScroller = new Scroller(getContext());

        public void run() {
            boolean running = mScroller.computeScrollOffset();
            updatePos(mScroller.getCurrY());
            if (running) {
                postOnAnimation(this);
            }
        }

        private void abort() {
            removeCallbacks(this);
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
        }

        private void tryToScrollTo(int to, int duration) {
            abort();
            int from = mPtrIndicator.getCurrentPosY();
            if (from == to) {
                return;
            }
            mScroller.startScroll(0, from, 0, to - from, duration);
            post(this);
        }
    }
}
