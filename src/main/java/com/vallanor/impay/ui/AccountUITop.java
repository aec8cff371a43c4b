/*
 * Builds the top block of the account screen, with a title, a balance line and a withdraw button
 * sized from the display metrics, and appends it to the layout passed in. createUI stores the
 * context, the balance view and the button in static fields. The touch listener,
 * setOncePayOnClickListener and the static handler all use those fields, so createUI must be
 * called before any of them, and each call replaces the fields. The handler sets the balance text
 * from BALANCE messages.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

public class AccountUITop {
	
	private static Button   oncePay; 
	private static TextView balance;
	private static Context  context;
	
	/**
	 * Shows the pressed drawable on down and move, and the normal one on up or any other action
	 * such as cancel. Returning false leaves the event unconsumed, so the button's own click
	 * handling still runs.
	 */
	static OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				oncePay.setBackground(context.getResources().getDrawable(R.drawable.once_pay_s));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				oncePay.setBackground(context.getResources().getDrawable(R.drawable.once_pay_s));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				oncePay.setBackground(context.getResources().getDrawable(R.drawable.once_pay_n));
			} else {
				oncePay.setBackground(context.getResources().getDrawable(R.drawable.once_pay_n));
			}
			return false;
		}
	};
	
	/**
	 * Message what code that the handler matches; the new balance goes in msg.obj.
	 */
	public static final int BALANCE = 0X63431;
	/**
	 * The context must be an Activity, because it is cast to one to read the display metrics.
	 */
	public static void  createUI(Context mContext,LinearLayout layout){
		
		//创建背景Linearlayout
		context = mContext;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int topTileSize   = 18;
		int bootViewHeight = 0;
		int marginSize = height/30;
		int balanceSize  = 35;
		int btnTopSize  = 20;
		// Block height with integer division: 1920 px gives 1920/5*2 = 768 and marginSize = 64, so
		// 768 - 70 - 64 = 634.
		bootViewHeight = (height/5*2) - (42 + 18  + 10 ) - marginSize;
		
		LinearLayout layoutBoot = new LinearLayout(context);
		layoutBoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams bootSquareLp = new LinearLayout.LayoutParams(width, bootViewHeight);
		layoutBoot.setLayoutParams(bootSquareLp);
		
		layoutBoot.setBackgroundColor(context.getResources().getColor(R.color.top_bg));
		layoutBoot.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//可即提营业收入（元）
		LinearLayout.LayoutParams topTitlelp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		topTitlelp.setMargins(0, marginSize, 0,0);
		TextView topTitle = new TextView(context);
		topTitle.setTextColor(context.getResources().getColor(R.color.WHITE));
		topTitle.setText("可即提营业收入(元)");
		topTitle.setLayoutParams(topTitlelp);
		topTitle.setTextSize(topTileSize);
		topTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams balancelp = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		// The balance sits 31 px closer than the shared margin; with marginSize 64 its top margin
		// is 33.
		balancelp.setMargins(0, marginSize - 14 - 17 , 0,0);
		balance = new TextView(context);
		balance.setText("0.00");
		balance.setSingleLine(true);
		balance.setLayoutParams(balancelp);
		balance.setTextSize(balanceSize);
		balance.setTextColor(context.getResources().getColor(R.color.WHITE));
		balance.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// The button is three quarters of the screen width and a fifth of the block plus 20 tall:
		// a 634 px block gives 126 + 20 = 146.
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(width/4*3, (bootViewHeight)/5+btnTopSize);
		btnlp.setMargins(0, marginSize, 0,0);
		
		oncePay = new Button(context);
		oncePay.setLayoutParams(btnlp);
		oncePay.setText("立即提款");
		oncePay.setTextSize(btnTopSize);
		oncePay.setBackground(context.getResources().getDrawable(R.drawable.once_pay_n));
		oncePay.setTextColor(context.getResources().getColor(R.color.WHITE));
		oncePay.setOnTouchListener(onTouchListener);
		oncePay.setTag("oncePay");
		
		layoutBoot.addView(topTitle);
		layoutBoot.addView(balance);
		layoutBoot.addView(oncePay);
		
		layout.addView(layoutBoot);
	}
	
	/**
	 * 设置立即提款的点击监听效果
	 */
	public static void setOncePayOnClickListener(OnClickListener l){
		// A null listener is ignored, so any earlier listener stays attached; createUI must
		// already have set oncePay.
		if (l != null) {
			oncePay.setOnClickListener(l);			
		}	
	}
	
	
	public static Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String amount = "0.00";
			switch (msg.what) {
			case BALANCE:
				 // msg.obj must be non-null; its string form is shown unformatted.
				 amount = msg.obj.toString();
				balance.setText(amount + "");
				break;

			}
		}
	};
	
}
