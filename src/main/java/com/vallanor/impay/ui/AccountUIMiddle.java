/*
 * Builds the middle panel of an account screen: a row with a fixed label on the left and an amount
 * on the right, with a reminder line beneath. createUI sizes every view from the display metrics
 * and keeps the amount view in a static field. The static handler later rewrites that view's text
 * when it receives a TOTALAMOUNT message whose obj carries the new amount.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

public class AccountUIMiddle { 
	
    public static final int TOTALAMOUNT = 0x68543; 
    /**
     * Shared between createUI and mHandler; it stays null until createUI has run, so a TOTALAMOUNT
     * message that arrives earlier fails.
     */
    static TextView mTvRight;
	public static void  createUI(Context mContext,LinearLayout layout){
     DisplayMetrics dm = new DisplayMetrics();
	 int count=3;
	((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);   
	    int width = dm.widthPixels;
		int widthSize= dm.widthPixels/count;
		// Example on a 1080x1920 display: widthSize is 360, h is 1920/5-20=364 and h1 is 96, so
		// heightMid is 268 and the row below gets 2*(268/3)=178 pixels.
		int h=dm.heightPixels/5-20;
		int h1 = dm.heightPixels/20;
		int heightMid=0;
		heightMid=h-h1;
	    LinearLayout.LayoutParams layoutMidParams=new LinearLayout.LayoutParams(width, heightMid);
	    LinearLayout layoutMid=new LinearLayout(mContext);
	    layoutMid.setLayoutParams(layoutMidParams);
	    layoutMid.setOrientation(LinearLayout.VERTICAL);
	    layoutMid.setBackgroundResource(R.color.white5);
	    layoutMid.setGravity(Gravity.CENTER_HORIZONTAL);
	    LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(width, 2*(heightMid/3));
	    LinearLayout layoutHorilayout=new LinearLayout(mContext);
	    layoutHorilayout.setLayoutParams(param);
	    layoutHorilayout.setOrientation(LinearLayout.HORIZONTAL);
	    TextView mTvLeft=new TextView(mContext);	   
		mTvLeft.setPadding(40, 0, 0,  0);
		mTvLeft.setLayoutParams(new LayoutParams(width/2, widthSize/2) );
		mTvLeft.setText("结余营业收入(元)");
		mTvLeft.setTextSize(16);
		mTvLeft.setTextColor(mContext.getResources().getColor(R.color.textcolor_black_light)); //  设置字体颜色
		mTvLeft.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		mTvRight=new TextView(mContext);
		// The amount takes the rest of the row width after the left label's width/2, and is
		// widthSize/2 high (180 pixels in the example above).
		mTvRight.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,widthSize/2));
		mTvRight.setSingleLine(true);
		mTvRight.setPadding(0,8, 40,0);
		mTvRight.setTextSize(23);
		mTvRight.setTextColor(mContext.getResources().getColor(R.color.textcolor_black_light)); //  设置字体颜色
		mTvRight.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		mTvRight.setText("0.00");
		mTvRight.scrollTo(0, 0);
 		layoutHorilayout.addView(mTvLeft);
 		layoutHorilayout.addView(mTvRight);
 		TextView mTvRedmin= new TextView(mContext);
 		mTvRedmin.setText("请在收款后,30天内转出营业收入");
 		mTvRedmin.setTextSize(15);
 		mTvRedmin.setTextColor(mContext.getResources().getColor(R.color.middle_text_color)); //  设置字体颜色
 		mTvRedmin.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
 		layoutMid.addView(layoutHorilayout);
 		layoutMid.addView(mTvRedmin);
 		layout.addView(layoutMid);
	}
	
	
	
	 /**
	  * Bound to the looper of the thread that first loads this class, so every message is handled
	  * on that thread.
	  */
	 public static Handler mHandler = new Handler(Looper.myLooper()) {

			@Override
			public void handleMessage(Message msg) {
				String amount="0.00";
				switch (msg.what) {
				case TOTALAMOUNT:
					 // msg.obj is converted with toString and must be non-null; other message
					 // codes leave the amount unchanged.
					 amount=msg.obj.toString();		 
					mTvRight.setText(amount+"");
					break;
				
				}
				}
		}; 
}
