/*
 * Shows a horizontally scrolling guide of two inflated pages inside a ScrollLayout, copying the
 * launch extras (message, update URL and the UpdateNeed and Negative flags) into fields. Tapping
 * the image on the second page opens MainMenuActivity, passes those values back on, and closes the
 * guide.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.widget.ScrollLayout;

public class AdvertiseActivity extends Activity {
	private String message;
	private boolean updateNeed;// 升级标志
	private String updateUrl;
	private boolean negative;
	private ScrollLayout curPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.advertise);
		// The extras may be absent, in which case the four fields keep their defaults of null and
		// false.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			message = bundle.getString("Message");
			updateUrl = bundle.getString("UpdateUrl");
			updateNeed = bundle.getBoolean("UpdateNeed", false);
			negative = bundle.getBoolean("Negative", false);
		}
		// 滚动引导页
		curPage = (ScrollLayout) findViewById(R.id.src);
		curPage.setPageListener(new ScrollLayout.PageListener() {
			@Override
			public void page(int page) {
				setCurPage(page);
			}
		});
	
		View firstLayout = getLayoutInflater().inflate(R.layout.introduce_1,
				null);
		// Pages appear in the order they are added, so introduce_1 comes first and introduce_2,
		// which holds the exit image, comes last.
		curPage.addView(firstLayout);
		
		View v = getLayoutInflater().inflate(R.layout.introduce_2, null);
		curPage.addView(v);
		ImageView img_last = (ImageView) v.findViewById(R.id.imageView1);
		img_last.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(AdvertiseActivity.this, MainMenuActivity.class);
				// The values are re-packed only when this activity was started with extras, so
				// MainMenuActivity receives no bundle if none arrived.
				if (AdvertiseActivity.this.getIntent().getExtras() != null) {
					Bundle bundle = new Bundle();
					bundle.putString("Message", message);
					bundle.putBoolean("UpdateNeed", updateNeed);
					bundle.putString("UpdateUrl", updateUrl);
					bundle.putBoolean("Negative", negative);
					intent.putExtras(bundle);
				}
				AdvertiseActivity.this.startActivity(intent);
				// Finishing here removes the guide from the back stack.
				AdvertiseActivity.this.finish();
			}});
		
	}

	public void setCurPage(int page) {
		curPage.getPage();
	}
}
