/*
 * Shows a help screen of common questions, grouped into categories read from a raw JSON resource,
 * in an expandable list that keeps at most one category open. initData parses the JSON into
 * eParent (category names in file order) and eMap (name to its question list), and the inner
 * adapter reads both by position for every row. initBitmap decodes the arrow and category icons
 * once so that rows reuse them. Tapping a question or the footer row opens ChatActivity with the
 * text passed as the "msg" extra. init must fill these fields before it sets the adapter.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.FileUtils;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMQuestionActivity extends BaseActivity {

	private ExpandableListView eListView;
	private MyExpandableAdapter myExpandableAdapter;
	private List<String> eParent;
	private Map<String, List<String>> eMap;
	private Bitmap bitmap_arrow_up;
	private Bitmap bitmap_arrow_down;
	private Bitmap bitmap_elistview_account;
	private Bitmap bitmap_elistview_app;
	private Bitmap bitmap_elistview_transaction;
	private Bitmap bitmap_elistview_swipe;
	private LinearLayout.LayoutParams lp_child_divider;
	private RelativeLayout footer_rel;
	private ImageView parent_arrow_iv;
	/**
	 * Left inset in pixels for child dividers, set in initData from 20dp and applied to every
	 * divider except the last one in a group.
	 */
	private int lp_child_divider_margin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_question_activity);
		((RennemexApplication)getApplication()).addClass(getClass());
		initTitle(R.string.im_question_title);
		init();
	}

	/**
	 * The order matters: data and bitmaps must be ready before setAdapter, because the adapter
	 * reads eParent, eMap and the bitmaps as soon as the list lays out rows.
	 */
	private void init() {
		initData();
		initBitmap();
		eListView = (ExpandableListView) findViewById(R.id.im_question_elistview);

		// ExpandableListView设置脚布局
		View view = LayoutInflater.from(IMQuestionActivity.this).inflate(
				R.layout.im_question_elistview_footer, null);
		eListView.addFooterView(view);

		// The built-in indicator is removed because each group row draws its own arrow image.
		eListView.setGroupIndicator(null);
		eListView.setDividerHeight(0);

		myExpandableAdapter = new MyExpandableAdapter(IMQuestionActivity.this);
		eListView.setAdapter(myExpandableAdapter);

		// 点击Group的事件
		eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(final ExpandableListView parent,
					final View v, int groupPosition, final long id) {

				// v is the group row built by getGroupView, so it holds the arrow view looked up
				// here.
				parent_arrow_iv = (ImageView) v
						.findViewById(R.id.elistview_parent_arrow);

				// The listener runs before the list toggles the group, so an expanded group is
				// about to collapse and gets the down arrow.
				if (eListView.isGroupExpanded(groupPosition)) {

					parent_arrow_iv.setImageBitmap(bitmap_arrow_down);

				} else {

					parent_arrow_iv.setImageBitmap(bitmap_arrow_up);
				}

				// Returning false lets the list go on to do its own expand or collapse.
				return false;
			}
		});

		// 点击Child的事件
		eListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// The child object is the question string, which becomes the chat message.
						String msg = (String) myExpandableAdapter.getChild(groupPosition,
								childPosition);
						gotoChatActivity(msg);
						return false;
					}
				});

		/** Group展开事件,只保留一个展开 **/
		eListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group, so only one stays open; for example,
						// expanding group 2 of 4 collapses groups 0, 1 and 3.
						for (int i = 0; i < myExpandableAdapter.getGroupCount(); i++) {
							if (groupPosition != i) {
								eListView.collapseGroup(i);
							}
						}
					}
				});

		footer_rel = (RelativeLayout) view.findViewById(R.id.elistview_footer_rel);
		footer_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer sends a fixed message instead of a question.
				gotoChatActivity("正在转在线客服中...");
			}
		});
	}

	private void gotoChatActivity(String msg) {
		Intent intent = new Intent(IMQuestionActivity.this, ChatActivity.class);
		intent.putExtra("msg", msg);
		startActivity(intent);
	}

	@Override
	protected void handleResult(IpayXMLData xmldata) {

	}
	private void initData() {
		// For example, at density 1.5 this gives 20 * 1.5 + 0.5 = 30.5, truncated to 30 px.
		lp_child_divider_margin = dip2px(IMQuestionActivity.this, 20);

		eParent = new ArrayList<String>();
		eMap = new HashMap<String, List<String>>();
		// The resource must hold a JSON array of objects, each with a "name" string and a "data"
		// array of objects carrying a "question" string.
		String result = FileUtils.readRawByName(this, R.raw.im_question);
		try {
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				List<String> list_child = new ArrayList<String>();
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				String name = jsonObject.getString("name");
				eParent.add(name);
				JSONArray jsonArray2 = jsonObject.getJSONArray("data");

				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray2.get(j);
					String question = jsonObject2.getString("question");
					list_child.add(question);
				}

				// Entries are keyed by name, so two categories with the same name both appear in
				// eParent but share the list stored last.
				eMap.put(name, list_child);
			}

		} catch (JSONException e) {
			// Parsing stops at the first malformed entry, and categories already added are kept.
			e.printStackTrace();
		}

	}

	private void initBitmap() {
		bitmap_arrow_up = getResourceBitmap(IMQuestionActivity.this,
				R.drawable.elistview_arrow_up);
		bitmap_arrow_down = getResourceBitmap(IMQuestionActivity.this,
				R.drawable.elistview_arrow_down);
		bitmap_elistview_account = getResourceBitmap(IMQuestionActivity.this,
				R.drawable.elistview_account);
		bitmap_elistview_app = getResourceBitmap(IMQuestionActivity.this,
				R.drawable.elistview_app);
		bitmap_elistview_transaction = getResourceBitmap(
				IMQuestionActivity.this, R.drawable.elistview_transaction);
		bitmap_elistview_swipe = getResourceBitmap(IMQuestionActivity.this,
				R.drawable.elistview_swipe);
	}

	private Bitmap getResourceBitmap(Context context, int resourceId) {
		return BitmapFactory.decodeResource(context.getResources(),
				resourceId);
	}

	/**
	 * Serves rows from eParent and eMap by position; group and child positions index straight into
	 * those lists.
	 */
	private class MyExpandableAdapter extends BaseExpandableListAdapter {
		private LayoutInflater parentLI;
		private LayoutInflater childLI;

		public MyExpandableAdapter(Context context) {
			parentLI = LayoutInflater.from(context);
			childLI = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			String string = eParent.get(groupPosition);
			return eMap.get(string).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			String info = eMap.get(eParent.get(groupPosition)).get(childPosition);
			ChildHolder childHolder;
			// A recycled row keeps its ChildHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				convertView = childLI.inflate(
						R.layout.im_question_elistview_child, null);

				childHolder = new ChildHolder();

				childHolder.childTitle = (TextView) convertView
						.findViewById(R.id.elistview_child_tv);
				childHolder.childDivider = convertView
						.findViewById(R.id.elistview_child_divider);
				convertView.setTag(childHolder);

			} else {

				childHolder = (ChildHolder) convertView.getTag();
			}

			childHolder.childTitle.setText(info);
			setChildDivider(childHolder.childDivider, groupPosition,
					childPosition);
			return convertView;
		}

		private void setChildDivider(View view, int groupPosition,
				int childPosition) {
			// Writes into the shared activity field; each call replaces it, so the field holds
			// only the last row's params.
			lp_child_divider = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			// The last child gets a full-width divider (margin 0) and the others are inset; for a
			// group with 3 children, children 0 and 1 are inset and child 2 is not.
			if (getChildrenCount(groupPosition) - 1 == childPosition) {

				lp_child_divider.leftMargin = 0;

			} else {

				lp_child_divider.leftMargin = lp_child_divider_margin;
			}

			// Setting the params again is needed so a recycled view drops the margin from the row
			// it showed before.
			view.setLayoutParams(lp_child_divider);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return eMap.get(eParent.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return eParent.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return eParent.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ParentHolder parentHolder;
			if (convertView == null) {
				convertView = parentLI.inflate(
						R.layout.im_question_elistview_parent, null);

				parentHolder = new ParentHolder();

				parentHolder.parentIcon = (ImageView) convertView
						.findViewById(R.id.elistview_parent_icon_iv);
				parentHolder.parentTitle = (TextView) convertView
						.findViewById(R.id.elistview_parent_sort_tv);
				parentHolder.parentArrow = (ImageView) convertView
						.findViewById(R.id.elistview_parent_arrow);
				convertView.setTag(parentHolder);

			} else {

				parentHolder = (ParentHolder) convertView.getTag();
			}

			setParentData(groupPosition, parentHolder.parentIcon,
					parentHolder.parentTitle, parentHolder.parentArrow);

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private void setParentData(int groupPosition, ImageView iv_icon,
				TextView tv, ImageView iv_arrow) {
			tv.setText(eParent.get(groupPosition));

			// The arrow is set from the current state on each bind, because a recycled row would
			// otherwise keep the arrow of the group it showed before.
			if (eListView.isGroupExpanded(groupPosition)) {

				iv_arrow.setImageBitmap(bitmap_arrow_up);

			} else {

				iv_arrow.setImageBitmap(bitmap_arrow_down);
			}

			// Icons go by position, not by name; a group at index 4 or above gets no icon set here
			// and keeps whatever image its view already had.
			switch (groupPosition) {
			case 0:
				iv_icon.setImageBitmap(bitmap_elistview_account);
				break;

			case 1:
				iv_icon.setImageBitmap(bitmap_elistview_app);
				break;

			case 2:
				iv_icon.setImageBitmap(bitmap_elistview_transaction);
				break;

			case 3:
				iv_icon.setImageBitmap(bitmap_elistview_swipe);
				break;
			default:
				break;
			}
		}

		private class ChildHolder {
			TextView childTitle;
			View childDivider;
		}

		private class ParentHolder {
			ImageView parentIcon;
			TextView parentTitle;
			ImageView parentArrow;
		}
	}

	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive value to the nearest pixel rather than
		// truncating it.
		return (int) (dpValue * scale + 0.5f);
	}

}
