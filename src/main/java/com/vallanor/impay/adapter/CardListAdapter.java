/*
 * Backs a list view of credit card identification records. Callers replace, prepend or remove
 * rows, and each change calls notifyDataSetChanged so the list redraws. getView inflates or reuses
 * a row and fills it in setDataToView with the bank name and a state marker, the holder name, a
 * masked account number and a bank logo found by name among the app's drawables.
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

import com.vallanor.impay.data.CreditCardIdentificationInfo;
import com.vallanor.impay.ui.rennemex.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CardListAdapter extends BaseAdapter {

	private ArrayList<CreditCardIdentificationInfo> mList;
	private Context mContext;

	public CardListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<CreditCardIdentificationInfo>();
	}

	public void addAll(ArrayList<CreditCardIdentificationInfo> data) {
		// Only null is rejected, so an empty list still clears every row.
		if (null != data && data.size() >= 0) {
			mList.clear();
			mList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void addOne(CreditCardIdentificationInfo data) {
		if (data != null) {
			// Index 0 puts the new card in the top row.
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

	public void removeOne(String cardId) {
		if (!TextUtils.isEmpty(cardId)) {
			// Only the first card with a matching id is removed, and the break stops the loop
			// before the shifted indexes are read.
			for (int i = 0; i < mList.size(); i++) {
				if (TextUtils.equals(mList.get(i).getId(), cardId)) {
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
	public CreditCardIdentificationInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever rows are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder in its tag, so the views are looked up
		// once per inflated row.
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
		CreditCardIdentificationInfo listInfos = mList.get(position);
		viewHolder.cardBankName.setText(listInfos.getBankName());
		viewHolder.cardUserName.setText(listInfos.getRealName());
		String tmpAccountNo = listInfos.getAccountNo();
		// Keeps the last four characters after a fixed mask, e.g. 6225881234567890 becomes ****
		// **** **** 7890, so the account number must be non-null with at least four characters.
		viewHolder.cardNum.setText("**** **** **** " +tmpAccountNo.substring(tmpAccountNo.length() - 4, tmpAccountNo.length()));
		if (!StringUtils.isBlank(listInfos.getBankId())) {
			// getIdentifier returns 0 when no drawable has that name, e.g. bank id 102 looks up
			// bank_102 and falls back to bank_000 if it is absent.
			int resStyleId = mContext.getResources().getIdentifier(
					"bank_" + listInfos.getBankId(), "drawable",
					mContext.getPackageName());
			if (resStyleId == 0) {
				resStyleId = mContext.getResources().getIdentifier("bank_000",
						"drawable", mContext.getPackageName());
			}
			viewHolder.cardImg.setImageResource(resStyleId);
		} else {
			viewHolder.cardImg.setImageResource(mContext.getResources().getIdentifier(
					"bank_000", "drawable", mContext.getPackageName()));
		}
		// 验证结果   （S：成功；F：失败；P:处理中）；
		if (TextUtils.equals("S", listInfos.getIdentificationState())) {
			setRightDrawable(viewHolder,R.drawable.creditcrad_state_s);
		} else if (TextUtils.equals("F", listInfos.getIdentificationState())) {
			setRightDrawable(viewHolder,R.drawable.creditcrad_state_f);
		} else if(TextUtils.equals("P", listInfos.getIdentificationState())){
			setRightDrawable(viewHolder,R.drawable.creditcrad_state_p);
		}else{
			// Any other state, null included, shows the P marker, and since every branch sets one,
			// a recycled row never keeps an earlier row's marker.
			setRightDrawable(viewHolder,R.drawable.creditcrad_state_p);
		}
	}

	private void setRightDrawable(ViewHolder viewHolder,int res) {
		Drawable drawableTmp = mContext.getResources()
				.getDrawable(res);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size before it is placed right of the bank name.
		drawableTmp.setBounds(0, 0, drawableTmp.getMinimumWidth(), drawableTmp.getMinimumHeight());
		viewHolder.cardBankName.setCompoundDrawables(null, null, drawableTmp, null);
	}
	

	public class ViewHolder {
		ImageView cardImg;
		TextView cardBankName;
		TextView cardUserName;
		TextView cardNum;

		ViewHolder(View convertView) {
			cardImg = (ImageView) convertView.findViewById(R.id.img_bank);
			cardBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
			cardUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			cardNum = (TextView) convertView.findViewById(R.id.tv_bank_account);
		}
	}

}
