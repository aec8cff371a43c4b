/*
 * Fills a grid of home-page icons. Each cell takes the height set by init, or wraps its content
 * until init is called. A null entry shows as an empty cell, and an icon whose iconPath names no
 * drawable falls back to home_icon_default.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.IconList;
import com.vallanor.impay.ui.rennemex.R;

import java.util.List;

/**
 * 首页功能图标的适配器: 图标(iconPath 为图片资源名)、名称, 新功能加"新"角标.
 * 列表中的 null 项(补齐最后一行)显示为空格子.
 */
public class HomeIconAdapter extends BaseAdapter {
	/**
	 * Column count used only to divide the screen width in init.
	 */
	private static final int NumColumns = 4;

	private Context mContext;
	private List<IconList> mIconList;
	private LayoutInflater mInflater;
	private int itemHeight = AbsListView.LayoutParams.WRAP_CONTENT;

	public HomeIconAdapter(Context context, List<IconList> iconList) {
		mContext = context;
		mIconList = iconList;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * 按屏幕宽度定格子高度: 每行 4 个正方形格子.
	 */
	public void init(int screenWidth, int screenHeight) {
		// Integer division: a 1080-pixel width gives 270-pixel cells, and 1081 also gives 270.
		itemHeight = screenWidth / NumColumns;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mIconList == null ? 0 : mIconList.size();
	}

	@Override
	public Object getItem(int position) {
		return mIconList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_icon_item, parent, false);
		}
		// The layout params are reset on every call, so a reused cell also gets the current
		// height.
		convertView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_home_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_home_icon_name);
		ImageView newTag = (ImageView) convertView.findViewById(R.id.iv_home_icon_new);

		IconList item = mIconList.get(position);
		// A reused cell may still hold an earlier icon, so the empty case hides the image and
		// clears the text and tag.
		if (item == null) {
			icon.setVisibility(View.INVISIBLE);
			name.setText("");
			newTag.setVisibility(View.GONE);
			return convertView;
		}
		int resId = 0;
		if (item.getIconPath() != null) {
			resId = mContext.getResources().getIdentifier(item.getIconPath(),
					"drawable", mContext.getPackageName());
		}
		// Both a null iconPath and a name with no matching drawable end up here.
		if (resId == 0) {
			resId = R.drawable.home_icon_default;
		}
		// Made visible again because this cell may have been shown as empty before.
		icon.setVisibility(View.VISIBLE);
		icon.setImageResource(resId);
		name.setText(item.getIconName());
		newTag.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
