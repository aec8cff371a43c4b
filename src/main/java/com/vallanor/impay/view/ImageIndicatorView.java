/*
 * Builds a ViewPager and a row of dots pinned above the bottom in code. The caller fills the page
 * list with setupLayoutByDrawable, may pick a style, and then calls show, which creates one dot
 * per image and installs the adapter and the page listener. In the user-guide style the pager gets
 * one blank page after the images, and the dot row disappears when that page is reached. The item
 * listener is read at each page change, so it may be set before or after show.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片翻页视图(引导页): 左右滑动翻看一组图片, 底部圆点指示当前页.
 * 引导页样式(INDICATE_USERGUIDE_STYLE)在最后一张后多一个空白页, 滑到它时报告 position == totalCount.
 */
public class ImageIndicatorView extends RelativeLayout {
	/** 只有圆点指示 */
	public static final int INDICATE_ROUND_STYLE = 0;
	/** 引导页: 圆点指示, 最后一张后可再滑一页 */
	public static final int INDICATE_USERGUIDE_STYLE = 1;

	private ViewPager viewPager;
	private LinearLayout indicateLayout;
	private List<View> viewList = new ArrayList<View>();
	private int indicatorStyle = INDICATE_ROUND_STYLE;
	private OnItemChangeListener onItemChangeListener;

	public interface OnItemChangeListener {
		/**
		 * @param position 当前页
		 * @param totalCount 图片张数
		 */
		void onPosition(int position, int totalCount);
	}

	public ImageIndicatorView(Context context) {
		this(context, null);
	}

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		viewPager.setId(R.id.image_indicator_pager);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicateLayout = new LinearLayout(context);
		indicateLayout.setOrientation(LinearLayout.HORIZONTAL);
		indicateLayout.setGravity(Gravity.CENTER);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		// Dips are converted to pixels: 30 dp at density 2.0 gives 60 px.
		params.bottomMargin = (int) (30 * getResources().getDisplayMetrics().density);
		addView(indicateLayout, params);
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		onItemChangeListener = listener;
	}

	public void setupLayoutByDrawable(Integer[] resArray) {
		// Replaces any earlier images; show has to be called again for the pager and dots to
		// reflect the new list.
		viewList.clear();
		for (Integer resId : resArray) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(resId);
			viewList.add(imageView);
		}
	}

	public void setIndicateStyle(int style) {
		indicatorStyle = style;
	}

	public void show() {
		final int totalCount = viewList.size();
		// E.g. three images in the guide style give four pages, where page 3 is a plain empty
		// View.
		final int pageCount = indicatorStyle == INDICATE_USERGUIDE_STYLE ? totalCount + 1 : totalCount;
		indicateLayout.removeAllViews();
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < totalCount; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			indicateLayout.addView(dot, params);
		}
		// The first dot is marked here because onPageSelected is not raised for the initial page.
		refreshIndicator(0);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageCount;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Image pages reuse the same ImageView whenever the pager recreates them; the
				// blank guide page gets a new empty View each time.
				View view = position < totalCount ? viewList.get(position) : new View(getContext());
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshIndicator(position);
				if (onItemChangeListener != null) {
					// totalCount is the image count, not the page count, so a guide listener sees
					// position == totalCount only on the blank page.
					onItemChangeListener.onPosition(position, totalCount);
				}
			}
		});
	}

	private void refreshIndicator(int position) {
		// The dots hide on the blank guide page; on other pages the matching dot gets the selected
		// drawable and all the others the unselected one.
		indicateLayout.setVisibility(position < viewList.size() ? View.VISIBLE : View.GONE);
		for (int i = 0; i < indicateLayout.getChildCount(); i++) {
			((ImageView) indicateLayout.getChildAt(i)).setImageResource(i == position
					? R.drawable.home_viewpage_selected : R.drawable.home_viewpage_unselected);
		}
	}
}
