/*
 * Shows one page of a menu grid. The constructor copies at most SIZE entries from the full list,
 * starting at page mCurIndex. getView treats each entry as a drawable name, resolves it, and sets
 * it as the item's background.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;
import java.util.List;

public class DateAdapter extends BaseAdapter {
	
	/**
	 * Number of entries shown on each page.
	 */
	public static final int SIZE = 9;
	private List<String> lstDate;
	private Context context;
	
	/**主菜单数据适配器
	 * @param mContext
	 * @param data:menu数据
	 * @param mCurIndex:当前页
	 */
	public DateAdapter(Context mContext, List<String> data, int mCurIndex) {
		this.context = mContext;
		lstDate = new ArrayList<String>();
		// E.g. page 2 covers indexes 18 to 26; the size check stops early on a shorter last page,
		// and a page past the end gives an empty adapter.
		int iStart = mCurIndex * SIZE;
		int iEnd = iStart + SIZE;
		for (int i = iStart; i < data.size() && i < iEnd; i++) {
			lstDate.add(data.get(i));
		}
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String image = lstDate.get(position);
		// A fresh view is inflated on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
		// getIdentifier returns 0 when no drawable has this name.
		int id = context.getResources().getIdentifier(image, "drawable",context.getPackageName());
		ImageView imageView = (ImageView) view.findViewById(R.id.imageBtn);
		imageView.setBackgroundResource(id);
		
		return view;
	}

}
