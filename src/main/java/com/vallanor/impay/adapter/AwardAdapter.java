/*
 * Binds each TransDetailList item to an item_vippaydetail row: name, local date and time joined by
 * a space, and amount. CommonAdapter handles inflating and reusing the rows.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.widget.TextView;

import com.vallanor.impay.data.TransDetailList;
import com.vallanor.impay.ui.rennemex.R;

import java.util.List;

/**
 * 交易详情中营业款转存的明细：名称、时间、金额，一条一行
 */
public class AwardAdapter extends CommonAdapter<TransDetailList> {

	public AwardAdapter(Context context, List<TransDetailList> datas) {
		super(context, R.layout.item_vippaydetail, datas);
	}

	/**
	 * Date and time are shown as stored, with no formatting. A null part prints as the text null.
	 */
	@Override
	public void convert(ViewHolder holder, TransDetailList t) {
		((TextView) holder.getConvertView().findViewById(R.id.vipdetail_tv_type)).setText(t.getTransName());
		((TextView) holder.getConvertView().findViewById(R.id.vipdetail_tv_time))
				.setText(t.getLocalDate() + " " + t.getLocalTime());
		((TextView) holder.getConvertView().findViewById(R.id.vipdetail_tv_money)).setText(t.getAmount());
	}
}
