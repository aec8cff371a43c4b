/*
 * Inflates the home menu page, fills its grid with icons from the given list, and runs a flipper
 * of three banner images. The views and context are held in static fields so that mHandler can
 * later reset focus and scroll back to the top. createUI must therefore run before any message
 * reaches mHandler.
 */
package com.vallanor.impay.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallanor.impay.adapter.HomeIconAdapter;
import com.vallanor.impay.customuiviewflipper.CustomViewFlipper;
import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.view.VerticalScrollView;

import java.util.ArrayList;
import java.util.List;

public class HomePageUI {

	
	private static Context context;
	private static HomeIconAdapter saImageItems;
	private static GridView gridView;
	private static CustomViewFlipper viewFlipper;
	private static SharedPreferences mSettings;
	private static VerticalScrollView scrollView1;
	private static int imgIds[] = { R.drawable.homepage_banner1,
			R.drawable.homepage_banner2, R.drawable.homepage_banner3 };
	private static List<ImageView> imgviewList = null;

	/**
	 * Returns the inflated root for the caller to attach; clicks on grid items are accepted but do
	 * nothing.
	 */
	public static View createUI(Context mContext,ArrayList<IconBean.IconMsgBean> miconmsglist) {
		context = mContext;
		mSettings = context.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		View bootView = LayoutInflater.from(context).inflate(R.layout.menu_page,
				null);
		scrollView1 = (VerticalScrollView) bootView.findViewById(R.id.scrollView_home);
		gridView = (GridView) bootView.findViewById(R.id.gridView1);
		saImageItems = new HomeIconAdapter(context,miconmsglist);
		gridView.setAdapter(saImageItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
		viewFlipper = new CustomViewFlipper(context);
		LinearLayout layout_viewFlipper = (LinearLayout) bootView.findViewById(R.id.viewFlipper);
		layout_viewFlipper.addView(viewFlipper);
		imgviewList = new ArrayList<ImageView>();
		// Each banner gets two separate ImageViews: one kept in imgviewList and one added to the
		// flipper, since a view can have only one parent.
		for (int i = 0; i < imgIds.length; i++) {
			imgviewList.add(getImageView(imgIds[i]));
			viewFlipper.addView(getImageView(imgIds[i]));
		}
		viewFlipper.startFlipping();
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the flipper's gesture detector, and its return value decides
				// whether the event is consumed.
				return viewFlipper.mGestureDetector.onTouchEvent(event);
			}
		});
		return bootView;
	}
	
	private static ImageView getImageView(int id) {
		ImageView view = new ImageView(context);
		view.setBackgroundResource(id);
		// The tag holds the drawable id, so a view can be matched back to its banner.
		view.setTag(id);
		return view;
	}
	
	/**
	 * Any message, whatever its code, posts a runnable that moves focus from the grid to the
	 * scroll view and scrolls smoothly to the top.
	 */
	public static Handler mHandler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			post(new Runnable(){
				@Override
				public void run() {
					LogUtil.printError("===onResume==", "devtester");
					gridView.setFocusable(false);
					gridView.setSelected(false);
					scrollView1.setSelected(true);
					scrollView1.setFocusable(true);
					scrollView1.smoothScrollTo(0,0);
				}
			});
		}
	};
}
