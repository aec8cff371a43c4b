/*
 * Shows the text of one push message passed in the intent and, when its state extra is "0", marks
 * it read in storage. It parses the "jpush" preference string into pushlist and sets state "1" on
 * each record whose id equals the intent's id. It then rebuilds the string as 'id|value|state;'
 * records and commits it under the same key, which NoticeManageActivity reads when its push tab is
 * tapped.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PushInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * 公告内容页面
 */
public class NoticePushAnnounceActivity extends BaseActivity {
	private TextView tv_notice_title;
	private TextView tv_notice_content;

	/**
	 * Starts empty for each instance; splitstring only appends to it, so it is filled once per
	 * onCreate.
	 */
	private ArrayList<PushInfo> pushlist = new ArrayList<PushInfo>();

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_announce);
		((RennemexApplication) getApplication()).addClass(getClass());
		tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		initTitle(R.string.title_push);
		String id = getIntent().getStringExtra("pushid");
		Log.v("jics noticepushannounce", id + "");
		String notice = getIntent().getStringExtra("pushvalue");
		Log.v("jics noticepushannouncecontent", notice + "");
		String state = getIntent().getStringExtra("pushstate");
		if (notice != null) {
			tv_notice_content.setText(notice);
		}
		if ("0".equals(state))// 未阅读 需要状态更新
		{
			String pushStr = mSettings.getString("jpush", "");
			if (!StringUtils.isBlank(pushStr)) {
				splitstring(pushStr);
			}
			// Every record whose id matches is set to "1", so any duplicates of that id are all
			// marked read.
			for (int i = 0; i < pushlist.size(); i++) {
				if (id.equals(pushlist.get(i).getId())) {
					pushlist.get(i).setState("1");
				}
			}
			if (pushlist != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < pushlist.size(); i++) {
					// Example: records (7, Hi, 1) and (8, Yo, 0) become "7|Hi|1;8|Yo|0;". The
					// trailing ';' is dropped again when the string is split.
					sb = sb.append(pushlist.get(i).getId()).append("|").append(pushlist.get(i).getValue())
							.append("|").append(pushlist.get(i).getState()).append(";");
				}
				// 重新刷新一遍 覆盖save
				mSettings.edit().putString("jpush", sb.toString()).commit();
			}
		}

	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	private void splitstring(String str) {

		if (!StringUtils.isBlank(str)) {
			String[] arry1 = str.split(";");
			for (int i = 0; i < arry1.length; i++) {
				String[] arry2 = arry1[i].split("\\|");
				PushInfo mpush = new PushInfo();
				mpush.setId(arry2[0]);
				mpush.setValue(arry2[1]);
				mpush.setState(arry2[2]);
				pushlist.add(mpush);
			}
		}
	}
}
