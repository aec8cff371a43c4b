/*
 * Builds wheel rows from a layout resource and fills one TextView in each row with the text from
 * getItemText. Rows outside the data return null, and blank rows reuse the same layout so they
 * keep the same height. It also keeps the list of data observers and sends change or invalidation
 * events to them.
 */
package com.vallanor.impay.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 文字行的 Wheel 适配器：每行由 itemResource 布局生成，把 getItemText 的文字放进其中 id 为
 * itemTextResource 的 TextView（itemTextResource 为 0 时整行本身就是 TextView）
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	/**
	 * Created on the first register call; it stays null until then.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** 第 index 行的文字 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Returns null for an index out of range; WheelView then asks for getEmptyItem.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// Inflates with attachToRoot false, so the row gets the parent's layout params but is
			// not added to the parent here.
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = itemTextResourceId == 0 ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		CharSequence text = getItemText(index);
		// Null text becomes an empty string.
		textView.setText(text == null ? "" : text);
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(itemResourceId, parent, false);
		}
		TextView textView = itemTextResourceId == 0 ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		// A blank row keeps the same layout, so it keeps the same height as a data row; WheelView
		// takes its row height from the first row, which may be blank.
		textView.setText("");
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		// There is no duplicate check, so an observer registered twice is notified twice.
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			// LinkedList.remove drops only the first matching entry.
			datasetObservers.remove(observer);
		}
	}

	/** 数据有变：Wheel 按新数据重画 */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	/** 数据作废：Wheel 丢掉已有的行重建 */
	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
