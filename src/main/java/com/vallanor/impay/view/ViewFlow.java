/*
 * A horizontal pager on AdapterView. Only the adapter views within mSideBuffer of the current
 * position are kept as children, laid side by side at full width, and a page is shown by scrolling
 * to it. On release, snapToScreen starts a Scroller, computeScroll drives it, and when it ends
 * postViewSwitched shifts both indices so that fillViews can slide the window.
 * mCurrentAdapterIndex is the adapter position shown and mCurrentBufferIndex is its index among
 * the children, so their difference is the adapter position of the first child.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向翻页的轮播视图: 一次一屏, 手指左右滑动翻页, startAutoFlowTimer 后每 timeSpan 毫秒自动翻到下一屏.
 * 只载入当前位置左右各 sideBuffer 个视图.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling threshold in pixels per second, matching the 1000 ms unit passed to
	 * computeCurrentVelocity.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private LinkedList<View> mLoadedViews = new LinkedList<View>();
	private int mCurrentBufferIndex;
	private int mCurrentAdapterIndex;
	private int mSideBuffer = 2;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;
	private int mTouchSlop;
	private int mMaximumVelocity;
	/**
	 * Target child of a running snap, or -1 when none is pending.
	 */
	private int mNextScreen = -1;
	private Adapter mAdapter;
	/**
	 * Any data change drops every loaded view and rebuilds the window.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetFocus();
		}
	};

	private long timeSpan = 3000;
	private boolean isAutoFlow = false;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			// Skips the step while a drag is under way but always reschedules itself; at the last
			// child, the clamp in snapToScreen leaves the page where it is.
			if (mAdapter != null && getChildCount() > 0 && mTouchState == TOUCH_STATE_REST) {
				snapToScreen(mCurrentBufferIndex + 1);
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 当前位置左右各载入几个视图
	 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	/**
	 * 自动翻页的间隔(毫秒)
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		isAutoFlow = true;
		handler.removeCallbacks(autoFlow);
		// removeCallbacks comes first so repeated calls never stack two timers.
		handler.postDelayed(autoFlow, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// isAutoFlow stays set, so attaching again restarts the timer.
		handler.removeCallbacks(autoFlow);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoFlow) {
			startAutoFlowTimer();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets exactly the pager's width, so child i lies at x = i * width after
			// onLayout.
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
					+ getPaddingBottom(), child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The tallest child sets the height, capped to the spec size when the spec is EXACTLY or
		// when the children need more than AT_MOST allows.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || height > MeasureSpec.getSize(heightMeasureSpec))) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
		// Realigns to the current page after a size change unless an animation is running; width
		// 1080 at buffer index 2 gives scrollX 2160.
		if (width > 0 && mScroller.isFinished()) {
			scrollTo(mCurrentBufferIndex * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A touch landing while a snap is still animating is taken at once, so the user can
			// catch the page.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState == TOUCH_STATE_SCROLLING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mTouchState = TOUCH_STATE_SCROLLING;
			// Keeps parents such as a vertical scroll view from taking over during a horizontal
			// drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastMotionX - ev.getX());
			mLastMotionX = ev.getX();
			int maxX = (getChildCount() - 1) * getWidth();
			// The drag stays within the loaded children: with three children 1000 px wide, scrollX
			// stays in [0, 2000].
			int toX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(toX, 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling and goes back one page; a negative one goes
			// forward.
			if (velocityX > SNAP_VELOCITY && mCurrentBufferIndex > 0) {
				snapToScreen(mCurrentBufferIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentBufferIndex < getChildCount() - 1) {
				snapToScreen(mCurrentBufferIndex + 1);
			} else {
				int width = getWidth();
				// Otherwise the nearest page wins: with width 1000, scrollX 1400 rounds to child 1
				// and 1600 to child 2.
				snapToScreen(width == 0 ? mCurrentBufferIndex : (getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mTouchState = TOUCH_STATE_REST;
			return true;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		int newX = whichScreen * getWidth();
		int delta = newX - getScrollX();
		// The duration is 2 ms per pixel, so a full 1000 px page takes 2000 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		} else if (mNextScreen != -1) {
			// Runs once per snap, after the scroller finishes; the difference is the number of
			// pages moved.
			postViewSwitched(mNextScreen - mCurrentBufferIndex);
			mNextScreen = -1;
		}
	}

	/**
	 * 翻过一屏后, 窗口随之移动: 丢掉一端远离的视图, 在另一端载入新视图.
	 */
	private void postViewSwitched(int direction) {
		if (direction == 0) {
			return;
		}
		// Shifting both indices by the same step keeps their difference, the old first child's
		// adapter position, for fillViews.
		mCurrentAdapterIndex += direction;
		mCurrentBufferIndex += direction;
		fillViews();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// A null adapter leaves no loaded children.
		resetFocus();
	}

	@Override
	public View getSelectedView() {
		return mCurrentBufferIndex < mLoadedViews.size() ? mLoadedViews.get(mCurrentBufferIndex) : null;
	}

	@Override
	public void setSelection(int position) {
		mCurrentAdapterIndex = position;
		resetFocus();
	}

	private void resetFocus() {
		for (View view : mLoadedViews) {
			// With the list emptied, fillViews fetches every view anew and offers no convert
			// views.
			removeViewInLayout(view);
		}
		mLoadedViews.clear();
		fillViews();
	}

	/**
	 * 载入 [当前 - sideBuffer, 当前 + sideBuffer] 范围内的视图, 已载入的沿用.
	 */
	private void fillViews() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		int count = mAdapter.getCount();
		mCurrentAdapterIndex = Math.max(0, Math.min(mCurrentAdapterIndex, count - 1));
		int first = Math.max(0, mCurrentAdapterIndex - mSideBuffer);
		int last = Math.min(count - 1, mCurrentAdapterIndex + mSideBuffer);

		LinkedList<View> recycle = new LinkedList<View>(mLoadedViews);
		int oldFirst = mCurrentAdapterIndex - mCurrentBufferIndex;
		LinkedList<View> views = new LinkedList<View>();
		for (int position = first; position <= last; position++) {
			int oldIndex = position - oldFirst;
			// Views already loaded for a position still inside the window are kept. E.g. with
			// mSideBuffer 2 and 10 items, moving from position 2 to 3 shifts the window from 0..4
			// to 1..5, keeps the views for 1..4, and hands the view for 0 to the adapter as the
			// convert view for 5.
			if (oldIndex >= 0 && oldIndex < mLoadedViews.size()) {
				View view = mLoadedViews.get(oldIndex);
				recycle.remove(view);
				views.add(view);
			} else {
				views.add(null);
			}
		}
		for (View view : recycle) {
			removeViewInLayout(view);
		}
		for (int i = 0; i < views.size(); i++) {
			if (views.get(i) == null) {
				View convertView = recycle.isEmpty() ? null : recycle.removeFirst();
				View child = mAdapter.getView(first + i, convertView, this);
				views.set(i, child);
			}
		}
		// Children are re-added in window order so that child index equals buffer index; a single
		// layout request follows.
		removeAllViewsInLayout();
		for (View child : views) {
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		mLoadedViews = views;
		// In the example above, the buffer index becomes 3 - 1 = 2.
		mCurrentBufferIndex = mCurrentAdapterIndex - first;
		requestLayout();
		if (getWidth() > 0) {
			// Keeps the current page in view once a width is known; before that, onMeasure does
			// the same.
			scrollTo(mCurrentBufferIndex * getWidth(), 0);
		}
	}
}
