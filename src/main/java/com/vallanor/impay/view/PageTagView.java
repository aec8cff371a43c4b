package com.vallanor.impay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallanor.impay.ui.rennemex.R;

/**
 * Draws page indicator dots, rebuilding all children on every call.
 */
public class PageTagView extends LinearLayout {

	private int curPosition = 0; 

	public PageTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * For position 1 and size 3, this adds dot, spacer, selected dot, spacer, dot: five children.
	 * A 10×10 px spacer goes before every dot except the first. A position outside 0 to size-1
	 * leaves every dot unselected.
	 */
	public void handlePageTag(int mPosition,int mSize){
		this.removeAllViews();
		this.curPosition = mPosition;
		for(int i=0;i<mSize;i++){
			final ImageView mImage1 = new ImageView(getContext());
			if(i == this.curPosition){
				mImage1.setImageResource(R.drawable.home_viewpage_selected);
			}else {
				mImage1.setImageResource(R.drawable.home_viewpage_unselected);
			}
			LinearLayout.LayoutParams mLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mImage1.setLayoutParams(mLinearLayout);
			if(i!=0){
				final LinearLayout lv = new LinearLayout(getContext());
				LinearLayout.LayoutParams mLinearLayout1 = new LinearLayout.LayoutParams(10, 10);
				lv.setLayoutParams(mLinearLayout1);
				this.addView(lv);
			}
			this.addView(mImage1);
		}
	}
}
