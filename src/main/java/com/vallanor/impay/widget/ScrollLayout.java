/*
 * Lays its children side by side, each one screen wide, and moves between them by scrolling the
 * view horizontally. Touch handling records where a press starts, takes over the gesture once a
 * sideways drag passes 20 px, and on release turns one page if the drag covered more than a
 * quarter of the width. snapToPage keeps curPage within range, scrolls to curPage times the width,
 * and tells the listener about the new page.
 */
package com.vallanor.impay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向分页容器: 子视图各占一屏并排, 左右滑动翻页, 翻页后通知 PageListener.
 */
public class ScrollLayout extends ViewGroup {

	public interface PageListener {
		void page(int page);
	}

	private PageListener pageListener;
	/**
	 * Index of the visible page; the scroll offset is always curPage times the width.
	 */
	private int curPage = 0;
	/**
	 * X position of the last ACTION_DOWN. onInterceptTouchEvent and onTouchEvent share it to
	 * measure the drag.
	 */
	private float downX;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}

	public int getPage() {
		return curPage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children are measured with this view's own specs, so each child gets the full page size.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the scroll after measuring so the current page stays in view when the width
		// changes.
		scrollTo(curPage * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children are skipped and take no horizontal space.
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return false;
		}
		// Only a horizontal move of more than 20 px from the down point is taken over. Taps and
		// small moves still reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// Example: with a width of 800 the threshold is 200, so releasing at dx = -250 moves
			// to the next page, and dx = 150 stays on the current one.
			if (dx < -getWidth() / 4) {
				snapToPage(curPage + 1);
			} else if (dx > getWidth() / 4) {
				snapToPage(curPage - 1);
			}
			return true;
		default:
			return true;
		}
	}

	/** 翻到指定页(超出范围时停在首页或末页) */
	public void snapToPage(int page) {
		// Clamps the index: with 3 children, 5 becomes 2 and -1 becomes 0; with no children the
		// result is 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		// The listener fires only when the page actually changes.
		if (page != curPage) {
			curPage = page;
			scrollTo(curPage * getWidth(), 0);
			if (pageListener != null) {
				pageListener.page(curPage);
			}
		}
	}
}
