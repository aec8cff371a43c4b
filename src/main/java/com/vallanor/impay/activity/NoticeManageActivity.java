/*
 * Shows two lists in one ListView and swaps between them with two tab buttons: notices restored
 * from a JSON string saved in mSettings under "notice" plus the phone number, and push messages
 * rebuilt from the "jpush" setting. The flag field records which tab is active, so refresh only
 * attaches the push adapter while the push tab is selected. Tapping a notice row clears its unread
 * tag, writes the whole notice list back to the same setting through saveJsonData and opens
 * NoticeAnnounceActivity. Tapping a push row opens NoticePushAnnounceActivity with that message's
 * id, value and state.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PushInfo;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * 公告管理页面
 */
public class NoticeManageActivity extends BaseActivity {
	private ListView lv_notice;
	private TextView btn_notice;
	private TextView btn_push;

	/**
	 * Notice adapter; it stays null when no saved notice string exists or parsing throws, and the
	 * list then starts empty.
	 */
	private MyAdapter adapter;
	private MyPushAdapter pushadapter;

	/**
	 * Push messages filled by splitstring; the same list object is cleared and refilled on each
	 * non-blank parse and is shared with every MyPushAdapter that refresh builds.
	 */
	private ArrayList<PushInfo> pushlist = new ArrayList<PushInfo>();
	/**
	 * Position of the last tapped row, set by either adapter's click listener from the row's tag.
	 */
	private int index = 0;
	/**
	 * Active tab, "notice" or "push"; refresh checks it before showing push data.
	 */
	private String flag = "notice";

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_manage);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(R.string.title_notice);
		
		lv_notice = (ListView) findViewById(R.id.lv_notice);
		btn_notice = (TextView) findViewById(R.id.btn_notice);
		btn_push = (TextView) findViewById(R.id.btn_push);
		initNetwork();
		// Saved notices are kept per user by appending the phone number, the same key that
		// saveJsonData writes to.
		String noticeStr = mSettings.getString("notice" + payInfo.getPhoneNum(), "");
		LogUtil.printInfo(noticeStr);
		if (!StringUtils.isBlank(noticeStr)) {
			NoticeResponse noticeResponse = new NoticeResponse();// json 解析
			try {
				noticeResponse.parseResponse(noticeStr);
				adapter = new MyAdapter(this, noticeResponse.getList());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		lv_notice.setAdapter(adapter);

		btn_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = "notice";
				btn_notice.setTextColor(getResources().getColor(R.color.FONT_BROWN));
				btn_notice.setBackgroundResource(R.drawable.tab_single);

				btn_push.setTextColor(Color.WHITE);
				btn_push.setBackgroundDrawable(null);
				// Reattaches the adapter built in onCreate rather than rebuilding it, so the
				// in-memory list, including read marks set in this session, is shown.
				lv_notice.setAdapter(adapter);
			}
		});
		btn_push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = "push";
				btn_push.setTextColor(getResources().getColor(R.color.FONT_BROWN));
				btn_push.setBackgroundResource(R.drawable.tab_single);

				btn_notice.setTextColor(Color.WHITE);
				btn_notice.setBackgroundDrawable(null);
				// Push data is re-read from settings on every tap of this tab; flag is set first
				// so that refresh attaches the new adapter.
				refresh();

			}
		});
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 刷新数据
	 */
	private void refresh() {

		// When "jpush" is blank, splitstring is skipped and pushlist keeps whatever an earlier
		// refresh put in it.
		String pushStr = mSettings.getString("jpush", "");
		if (!StringUtils.isBlank(pushStr)) {
			splitstring(pushStr);
		}
		pushadapter = new MyPushAdapter(this, pushlist);
		if ("push".equals(flag)) {
			lv_notice.setAdapter(pushadapter);
		}

	}

	/**
	 * Records are separated by ";" and each holds id, value and state separated by "|", e.g.
	 * "7|Hello|0;8|Hi|1" gives two PushInfo entries, the first unread. The "|" is escaped because
	 * split takes a regular expression.
	 */
	private void splitstring(String str) {
		if (!StringUtils.isBlank(str)) {
			pushlist.clear();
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

	protected void onDestroy() {
		super.onDestroy();
	}

	class MyAdapter extends BaseAdapter {
		private Context context;
		private List<NoticeInfo> arrayList;

		public MyAdapter(Context context, List<NoticeInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		public int getCount() {
			// A null list and an empty list both report zero rows.
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
		}

		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_notice, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_notice);
				viewHolder.releaseTime = (TextView) convertView.findViewById(R.id.tv_time);

				viewHolder.backView = (RelativeLayout) convertView.findViewById(R.id.rlsub01);
				viewHolder.title.setTag(position);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 复用的条目也要更新位置
			viewHolder.backView.setTag(position);
			NoticeInfo ni = new NoticeInfo();
			ni = arrayList.get(position);
			viewHolder.title.setText(ni.getContent());
			viewHolder.releaseTime.setText(ni.getReleaseTime());

			viewHolder.backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is reset on every bind, so a recycled row still yields its current
					// position rather than the one it was created for.
					index = (Integer) v.getTag();
					// Tag 0 marks the notice as read; getView hides the unread icon only when the
					// tag is not 1.
					arrayList.get(index).setTag(0);
					// Resetting the adapter and notifying it redraws the rows, so the cleared icon
					// disappears at once.
					lv_notice.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					if (arrayList != null) {
						try {
							// Persisting the whole list keeps the read mark after the activity is
							// recreated, because onCreate restores from this setting.
							saveJsonData(arrayList);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					Intent it = new Intent(NoticeManageActivity.this, NoticeAnnounceActivity.class);
					// The tapped notice is handed to the detail screen under the "notice" key.
					it.putExtra("notice", (Serializable) arrayList.get(index));
					startActivity(it);

				}
			});

			// 赋值图标
			if (ni.getTag() == 1)// 未阅读
				viewHolder.icon.setVisibility(View.VISIBLE);
			else
				viewHolder.icon.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			// 标题
			TextView title;
			// 发布时间
			TextView releaseTime;
			ImageView icon;
			RelativeLayout backView;
		}

	}// end MyAdapter

	/******************************************************************************
	 * @category JPush
	 *****************************************************************************/

	class MyPushAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PushInfo> arrayList;

		public MyPushAdapter(Context context, ArrayList<PushInfo> arrayList) {
			this.context = context;
			this.arrayList = arrayList;
		}

		public int getCount() {
			return (arrayList != null && arrayList.size() > 0) ? arrayList.size() : 0;
		}

		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_notice, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_notice);
				viewHolder.backView = (RelativeLayout) convertView.findViewById(R.id.rlsub01);
				viewHolder.title.setTag(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 复用的条目也要更新位置
			viewHolder.backView.setTag(position);
			PushInfo pi = new PushInfo();
			pi = arrayList.get(position);
			viewHolder.title.setText(pi.getValue());

			viewHolder.backView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the id, value and state strings are passed on, each under its own extra
					// key, and the state is not changed here.
					index = (Integer) v.getTag();

					Intent it = new Intent(NoticeManageActivity.this, NoticePushAnnounceActivity.class);
					it.putExtra("pushid", arrayList.get(index).getId())
							.putExtra("pushvalue", arrayList.get(index).getValue())
							.putExtra("pushstate", arrayList.get(index).getState());
					startActivity(it);

				}
			});

			// 赋值图标
			if ("0".equals(pi.getState()))// 未阅读
				viewHolder.icon.setVisibility(View.VISIBLE);
			else
				viewHolder.icon.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			// 标题
			TextView title;
			ImageView icon;
			RelativeLayout backView;
		}
	}// end MyPushAdapter

	/** 保存公告数据 */
	private void saveJsonData(List<NoticeInfo> arrayList) throws JSONException {
		// Rebuilds the full response JSON from the in-memory list: one object per notice under
		// "resultBean" with the tag stored as a string, plus a "result" object with code "0000"
		// and message "success". It is stored under the same per-phone key that onCreate parses
		// with NoticeResponse.
		JSONObject joRoot = new JSONObject(); // 根目录

		JSONArray jaResultBeanArray = new JSONArray();

		for (int i = 0; i < arrayList.size(); i++) {
			NoticeInfo resultbean = arrayList.get(i);
			JSONObject joResultBean = new JSONObject();

			joResultBean.put("noticeContent", resultbean.getContent());
			joResultBean.put("noticeCode", resultbean.getCode());
			joResultBean.put("noticeTag", Integer.toString(resultbean.getTag()));
			joResultBean.put("noticeTitle", resultbean.getTitle());
			joResultBean.put("releaseTime", resultbean.getReleaseTime());

			jaResultBeanArray.put(joResultBean);

		}
		joRoot.put("resultBean", jaResultBeanArray);

		JSONObject joResult = new JSONObject(); // result info
		joResult.put("resultCode", "0000");
		joResult.put("message", "success");

		joRoot.put("result", joResult);

		// commit writes synchronously, so the data is saved before the detail activity is started.
		mSettings.edit().putString("notice" + payInfo.getPhoneNum(), joRoot.toString()).commit();// 数据存储
		LogUtil.printInfo(joRoot.toString());
	}

}
