/*
 * Backs a list view of credit cards with the same row layout as the identification list. addAll,
 * addOne and the two removeOne overloads change the rows and call notifyDataSetChanged. getView
 * reuses or inflates a row and fills it in setDataToView with bank name, holder name, masked
 * account number and bank logo, plus a marker for cards whose source is auth.
 */
package com.vallanor.impay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.CreditCardList3;
import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CreditCardListAdapter extends BaseAdapter {

	private ArrayList<CreditCardList3> mList;
	private Context mContext;

	public CreditCardListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<CreditCardList3>();
	}

	public void addAll(ArrayList<CreditCardList3> data) {
		// An empty list clears all rows; only null leaves them unchanged.
		if (null != data && data.size() >= 0) {
			mList.clear();
			mList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void addOne(CreditCardList3 data) {
		if (data != null) {
			mList.add(0, data);
			notifyDataSetChanged();
		}
	}

	public void removeOne(int position) {
		// Positions outside the current rows are ignored.
		if (position >= 0 && position < mList.size()) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	public void removeOne(String cardIdx) {
		if (!TextUtils.isEmpty(cardIdx)) {
			for (int i = 0; i < mList.size(); i++) {
				// Matches on card index rather than position and removes only the first match.
				if (TextUtils.equals(mList.get(i).getCardIdx(), cardIdx)) {
					mList.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CreditCardList3 getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift after any add or remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.list_item_credit_card, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		setDataToView(viewHolder, position);
		return convertView;
	}

	private void setDataToView(ViewHolder viewHolder, int position) {
		CreditCardList3 listInfos = mList.get(position);
		viewHolder.cardBankName.setText(listInfos.getBankName());
		viewHolder.cardUserName.setText(listInfos.getName());
		String tmpAccountNo = listInfos.getAccountNo();
		// Keeps the last four characters, e.g. 4392260012345678 gives **** **** **** 5678, so
		// account numbers need at least four characters.
		viewHolder.cardNum.setText("**** **** **** " +tmpAccountNo.substring(tmpAccountNo.length() - 4, tmpAccountNo.length()));
		if (!StringUtils.isBlank(listInfos.getBankId())) {
			int resStyleId = mContext.getResources().getIdentifier(
					"bank_" + listInfos.getBankId(), "drawable",
					mContext.getPackageName());
			// 0 means no drawable named bank_ plus the bank id exists, so the generic bank_000
			// logo is used instead.
			if (0 == resStyleId) {
				resStyleId = mContext.getResources().getIdentifier("bank_000",
						"drawable", mContext.getPackageName());
			}
			viewHolder.cardImg.setImageResource(resStyleId);
		} else {
			// Unlike an unknown bank id, a blank one shows no image at all, and clearing it stops
			// a recycled row from keeping an earlier card's logo.
			viewHolder.cardImg.setImageDrawable(null);
		}
		if (TextUtils.equals(listInfos.getCardSource(), "auth")) {
			Drawable drawableTmp = mContext.getResources()
					.getDrawable(R.drawable.creditcrad_state_ok);
			drawableTmp.setBounds(0, 0, drawableTmp.getMinimumWidth(),
					drawableTmp.getMinimumHeight());
			viewHolder.cardBankName.setCompoundDrawables(null, null, drawableTmp, null);
		} else {
			// Rows are recycled, so without this a card from another source could keep the marker
			// left by an earlier auth row.
			viewHolder.cardBankName.setCompoundDrawables(null, null, null, null);
		}
	}

	public class ViewHolder {
		ImageView cardImg;
		TextView cardBankName;
		TextView cardUserName;
		TextView cardNum;

		ViewHolder(View convertView) {
			cardImg = (ImageView) convertView.findViewById(R.id.img_bank);
			cardBankName = (TextView) convertView
					.findViewById(R.id.tv_bank_name);
			cardUserName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			cardNum = (TextView) convertView.findViewById(R.id.tv_bank_account);
		}
	}

}
