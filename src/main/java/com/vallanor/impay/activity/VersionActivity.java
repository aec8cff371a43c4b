/*
 * Shows the "about" screen with the app version name filled into the text_version string. Tapping
 * linearLayout1 counts taps, and the seventh tap shows the git_tag_number string in a long toast.
 * handleResult is required by the base class and does nothing here.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.AppUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;

/**
 * 更多-关于-列表
 */
public class VersionActivity extends BaseActivity {

	private TextView tv_version;
	private ImageView iv_version;
	private LinearLayout linearLayout1;
    /**
     * Tap counter for linearLayout1; it keeps growing and is never reset.
     */
    private int count=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.text_more_about);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// MessageFormat fills the text_version pattern with the version name returned by AppUtil.
		tv_version.setText(MessageFormat.format(getResources().getString(
				R.string.text_version), AppUtil.getAppVersionName(this)));
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				count++;
				// Only the exact seventh tap shows the toast, so later taps stay silent.
				if (count == 7) {
					Toast toast = Toast.makeText(VersionActivity.this, R.string.git_tag_number,Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {

	}

}
