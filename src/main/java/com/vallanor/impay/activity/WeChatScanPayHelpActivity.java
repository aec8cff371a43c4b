/*
 * Shows the wx_help tutorial image at full screen width. onResume decodes the drawable each time
 * the screen comes forward and sizes the view so the height keeps the image's proportions.
 * onDestroy recycles the bitmap held in helpbmp.
 */
package com.vallanor.impay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AppUtil;
import com.vallanor.impay.xml.IpayXMLData;

public class WeChatScanPayHelpActivity extends BaseActivity {
    private ImageView wxhelpImg;
    private Bitmap helpbmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_wx_scan_pay_help);
	((RennemexApplication) getApplication()).addClass(getClass());
	initTitle("新手教程");
	// initView runs before onResume, so wxhelpImg is set when onResume sizes it.
	initNetwork();
	initView();
    }

    private void initView() {
	wxhelpImg = (ImageView) findViewById(R.id.wxhelpImg);


    }

    @Override
    protected void onResume() {
	super.onResume();
	// Decoded here rather than in onCreate, so each return to the screen replaces helpbmp with a
	// new bitmap.
	helpbmp = BitmapFactory.decodeResource(getResources(),
		R.drawable.wx_help);
	int width = AppUtil.getDisplayMetrics(this).widthPixels;
	int hight = AppUtil.getDisplayMetrics(this).heightPixels;
	// Example: a 1080-pixel-wide screen and a 720x2400 bitmap give a height of 2400*1080/720 =
	// 3600. Multiplying before dividing keeps integer precision, and any remainder is truncated.
	wxhelpImg.getLayoutParams().width = width;
	// scale the image height to keep its aspect ratio at full screen width
	wxhelpImg.getLayoutParams().height = helpbmp.getHeight() * width
			/ helpbmp.getWidth();
	wxhelpImg.setImageBitmap(helpbmp);
    }

    @Override
    protected void handleResult(IpayXMLData xmlData) {

    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
        if(helpbmp!=null){
        	// Frees the pixel memory of the bitmap held at destruction; the null check covers an
        	// activity destroyed before onResume ran.
        	helpbmp.recycle();
        }
    }
}
