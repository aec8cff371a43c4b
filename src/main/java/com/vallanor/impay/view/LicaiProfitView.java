/*
 * Shows an amount and its estimated profit side by side, shrinking both texts when the combined
 * strings get long. The profit is the amount times 0.15, times 30/365, shown with two decimals.
 */
package com.vallanor.impay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;

import java.text.DecimalFormat;

public class LicaiProfitView extends LinearLayout{

	private View view;
	private TextView tv_totle_money;
	private TextView tv_profit_money;
	private int width = 0;
	
	public LicaiProfitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		view = View.inflate(context, R.layout.item_licai, this);
		tv_totle_money = (TextView) view.findViewById(R.id.tv_totle_money);
		tv_profit_money = (TextView) view.findViewById(R.id.tv_profit_money);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	}
	
	public void setMoney(String money){
		DecimalFormat format = new DecimalFormat("0.00");
		// Commas are removed before parsing. For example, "10,000" gives 10000 × 0.15 × 30 / 365 ≈
		// 123.287, shown as "123.29".
		String profit = new StringBuilder().append(format.format(Float.parseFloat(money.replace(",", ""))*0.15*30/365)).toString();
		// The length check counts the money string with its commas. Over 20 characters uses 10sp,
		// 17 to 20 uses 12sp, and anything shorter keeps the layout's size.
		if(profit.length()+money.length()>20){
			tv_totle_money.setTextSize(10.0f);
			tv_profit_money.setTextSize(10.0f);
		}else if(profit.length()+money.length()>16){
			tv_totle_money.setTextSize(12.0f);
			tv_profit_money.setTextSize(12.0f);
		}
		tv_totle_money.setText(money.replace(",", ""));
		tv_profit_money.setText(profit);
	}
	
	private void setSize(){
		LogUtil.printError("width-->"+view.getWidth());
		LogUtil.printError("PHONE WIDTH---->"+width);
		if(view.getWidth()>=width){
			int count = getChildCount();
			for(int i=1;i<count-1;i++){
				TextView textView = (TextView) getChildAt(i);
				textView.setTextSize(tv_totle_money.getTextSize()-1.0f);
			}
			setSize();
		}
	}
}
