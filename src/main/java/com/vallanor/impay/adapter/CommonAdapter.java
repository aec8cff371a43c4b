/*
 * Base for list adapters that use one layout for every row. getView gets a new or reused row
 * through ViewHolder and passes it, with the item at that position, to convert, which subclasses
 * implement to fill the row. Item ids are simply the positions.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表 adapter：每行用同一个布局，子类只在 convert 里给一行赋值
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected int mLayoutId;

	public CommonAdapter(Context context, int layoutId, List<T> datas) {
		mContext = context;
		mLayoutId = layoutId;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	/**
	 * Called for every row shown, including reused ones, so it must set every view it uses.
	 * Otherwise values from another item remain.
	 */
	public abstract void convert(ViewHolder holder, T t);
}
