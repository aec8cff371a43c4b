/*
 * Shows one notice's title, content and release time, taken from a NoticeInfo passed in the
 * launching intent under the "notice" key.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

public class NoticeAnnounceActivity extends BaseActivity {
	private TextView tv_notice_title;

	private TextView tv_notice_content;

	private TextView tv_notice_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_announce);
		((RennemexApplication) getApplication()).addClass(getClass());
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		tv_notice_time = (TextView) findViewById(R.id.tv_time);
		initTitle(R.string.title_notice);
		NoticeInfo notice = (NoticeInfo) getIntent().getSerializableExtra("notice");
		// Without that extra, the three text views keep whatever the layout gives them. When the
		// extra is present, the cast above requires it to be a NoticeInfo.
		if (notice != null) {
			LogUtil.printInfo(notice.toString());
			tv_notice_title.setText(notice.getTitle());
			tv_notice_content.setText(notice.getContent());
			tv_notice_time.setText(notice.getReleaseTime());
		}
	}

	/**
	 * Left empty because this screen only shows data it was handed and starts no request.
	 */
	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

}
