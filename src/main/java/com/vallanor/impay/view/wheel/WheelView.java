package com.vallanor.impay.view.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallanor.impay.view.wheel.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖排显示 visibleItems 行，当前行居中；上下拖动换行，松手停在最近的一行
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int itemHeight = 0;

	private WheelViewAdapter viewAdapter;
	/** 当前显示的各行（不作为子控件加入，在 onDraw 里画出） */
	private LinearLayout itemsLayout;
	/** 拖动中未满一行的偏移 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private float lastTouchedY;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuildItems();
		}

		@Override
		public void onInvalidated() {
			rebuildItems();
		}
	};

	public WheelView(Context context) {
		super(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		rebuildItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设当前行（超出范围时不变）；行号变了才通知 changingListeners */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		rebuildItems();
	}

	/** 重建当前行上下各 visibleItems/2 行，空位用空行补齐 */
	private void rebuildItems() {
		// Data that shrank below the current row moves it to the new last row, as setCurrentItem would.
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
			int old = currentItem;
			currentItem = viewAdapter.getItemsCount() - 1;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		itemsLayout = new LinearLayout(getContext());
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		if (viewAdapter != null) {
			int half = visibleItems / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				View item = null;
				if (i >= 0 && i < viewAdapter.getItemsCount()) {
					item = viewAdapter.getItem(i, null, itemsLayout);
				}
				if (item == null) {
					item = viewAdapter.getEmptyItem(null, itemsLayout);
				}
				itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		invalidate();
	}

	private void layoutItems(int width) {
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemsLayout != null) {
			layoutItems(width);
		}
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (itemsLayout == null || viewAdapter == null) {
			return;
		}
		if (itemsLayout.getWidth() != getWidth()) {
			layoutItems(getWidth());
		}
		// 当前行（itemsLayout 里的第 visibleItems/2+1 行）画在正中
		int half = visibleItems / 2 + 1;
		int top = getHeight() / 2 - itemHeight / 2 - half * itemHeight + scrollingOffset;
		canvas.save();
		canvas.translate(0, top);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchedY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrollingPerformed) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollingOffset += (int) (event.getY() - lastTouchedY);
			lastTouchedY = event.getY();
			scrollByOffset();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一行
			if (itemHeight > 0 && Math.abs(scrollingOffset) > itemHeight / 2) {
				moveBy(scrollingOffset > 0 ? -1 : 1);
			}
			scrollingOffset = 0;
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	/** 偏移满一行就换到相邻的一行（向下拖是往前一行），到头不再动 */
	private void scrollByOffset() {
		if (itemHeight <= 0) {
			return;
		}
		while (scrollingOffset >= itemHeight) {
			if (!moveBy(-1)) {
				scrollingOffset = 0;
				return;
			}
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset <= -itemHeight) {
			if (!moveBy(1)) {
				scrollingOffset = 0;
				return;
			}
			scrollingOffset += itemHeight;
		}
	}

	private boolean moveBy(int step) {
		int index = currentItem + step;
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			return false;
		}
		int offset = scrollingOffset;
		setCurrentItem(index);
		scrollingOffset = offset;
		return true;
	}
}
