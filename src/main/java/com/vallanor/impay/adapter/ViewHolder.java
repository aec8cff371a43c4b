/*
 * Ties one inflated row to its holder through the view tag. The private constructor inflates the
 * row and tags it, and get either builds a new holder or returns the one tagged on a reused view,
 * with its position updated.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表一行的视图与它当前所在的位置；行视图复用时随之复用
 */
public class ViewHolder {

	private View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** convertView 为空时新建一行，否则复用它的 ViewHolder 并记下新位置 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// Requires convertView to have been created by this class, because the tag is cast to
		// ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getPosition() {
		return mPosition;
	}
}
