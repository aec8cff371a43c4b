/*
 * Adapts a list of maps, one per reader found, to bluetooth_device_item rows, reusing a recycled
 * row when one is given. Each row shows the ICON entry as an image resource and the TITLE entry as
 * text.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

import java.util.List;
import java.util.Map;

/**
 * 扫描到的蓝牙刷卡器列表：每项显示刷卡器图标(ICON)与 名字(地址)(TITLE)。
 */
public class BlueToothListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<Map<String, ?>> data;

	public BlueToothListAdapter(Context context, List<Map<String, ?>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bluetooth_device_item, parent, false);
		}
		Map<String, ?> item = data.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_bluetooth_icon);
		TextView title = (TextView) convertView.findViewById(R.id.tv_bluetooth_name);
		Object res = item.get("ICON");
		// Only an Integer ICON is applied. Otherwise the image keeps whatever a reused row showed
		// before.
		if (res instanceof Integer) {
			icon.setImageResource((Integer) res);
		}
		// String.valueOf turns a missing TITLE into the text null instead of throwing.
		title.setText(String.valueOf(item.get("TITLE")));
		return convertView;
	}
}
