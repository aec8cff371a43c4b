/*
 * Shows the user's bound cards as selectable rows and returns the chosen one to the caller.
 * onCreate sets the GetUserCardList action with the phone number and starts the query.
 * handleResult passes the returned list string to updateCardInfoListData, which rebuilds one row
 * per card plus a trailing union-account row. Tapping a row's name or radio button puts a CardInfo
 * in the launching intent and finishes with RESULT_OK. The add button opens CardBindActivity,
 * whose RESULT_OK extra is parsed the same way as a fresh list.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.protocol.CardInfoListResponse;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonPayCardListActivity extends BaseActivity {
	private ArrayList<View> cardInfoViews = new ArrayList<View>();
	private LinearLayout cardInfoLayout = null;
	private LayoutInflater layoutInflater;

	/**
	 * Row count after updateCardInfoListData: the cards returned plus one for the union-account
	 * row, so cardNum - 1 is the union row's index.
	 */
	private int cardNum = 0;
	private ArrayList<CardInfo> cardInfoList;

	private Button mBtnAdd;
	/**
	 * Index into cardInfoList whose card id is copied into the balance result in handleResult.
	 */
	private int lastIndex = 0;

	private ButtonOnClickListener listener_btn = null;
	private CardInfo resultInfo = null;

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rdbtncl_drop
					|| v.getId() == R.id.tvcl_cardname) {
				// Tags are set to the row index in updateCardInfoListData; for example, with 3
				// cards, rows 0-2 map to cardInfoList and cardNum is 4, so index 3 takes the
				// union-account branch.
				int index = (Integer) v.getTag();
				// The launching intent is reused as the result, so any extras it already carried
				// go back to the caller too.
				Intent it = getIntent();

				// the last entry is the union account
				if (index == cardNum - 1) {
					// The union account has no entry in cardInfoList, so a new CardInfo carrying
					// only the localized alias name is returned.
					CardInfo card = new CardInfo();
					card.setCardAliasName(getResources().getString(
							R.string.text_union_account));
					it.putExtra("cardInfo", card);
				} else {
					it.putExtra("cardInfo", (Serializable) cardInfoList.get(index));
				}
				setResult(RESULT_OK, it);
				finish();
			} else if (v.getId() == R.id.btn_add_card) {
				Intent intent = new Intent();
				intent.setClass(CommonPayCardListActivity.this,
						CardBindActivity.class);
				// Request code 0; onActivityResult switches only on the result code.
				startActivityForResult(intent, 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				// A successful bind returns the refreshed card list as a string, which replaces
				// the rows shown.
				updateCardInfoListData(data.getExtras().getString("cardInfo"));
			}
			break;
		// Result 0x80 from the bind screen is passed on to this screen's caller, and this screen
		// closes.
		case 0x80:
			setResult(0x80);
			finish();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		isRunning = false;
		if (cardInfoViews != null)
			cardInfoViews.clear();
		// Each CardInfo is cleared before the list is emptied; payInfo is then cleared and
		// dropped, and the base onDestroy runs last.
		if (cardInfoList != null) {
			for (CardInfo card : cardInfoList) {
				if (card != null) {
					card.clear();
				}
			}
			cardInfoList.clear();
		}
		listener_btn = null;
		if (payInfo != null) {
			payInfo.clear();
		}
		payInfo = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_list);

		((RennemexApplication) getApplication()).addClass(CommonPayCardListActivity.class);
		initTitle(R.string.title_card_list);
		initNetwork();

		resultInfo = new CardInfo();
		listener_btn = new ButtonOnClickListener();
		// The action name selects the branch taken in handleResult when the response arrives.
		payInfo.setDoAction("GetUserCardList");
		AddHashMap("mobileNo", payInfo.getPhoneNum());

		mBtnAdd = (Button) findViewById(R.id.btn_add_card);
		mBtnAdd.setOnClickListener(listener_btn);

		cardInfoLayout = (LinearLayout) findViewById(R.id.rlframe);
		// Hidden until the first list arrives; updateCardInfoListData makes it visible.
		cardInfoLayout.setVisibility(View.GONE);

		startAction(getResources().getString(R.string.msg_wait_to_query), false);

	}

	private void updateCardInfoListData(String resultStr) {
		if (cardInfoList != null) {
			cardInfoList.clear();
		}
		CardInfoListResponse capre = new CardInfoListResponse();
		capre.parserCardInfoList(resultStr);
		cardInfoList = capre.getCardList();
		cardNum = capre.getCardCount();
		cardInfoLayout.setVisibility(View.VISIBLE);
		layoutInflater = this.getLayoutInflater();
		// Old rows are removed so that repeated refreshes do not stack rows on top of each other.
		cardInfoLayout.removeAllViews();

		
		// one extra row for the union account
		for (int i = 0; i <= cardNum; i++) {
			final View cardInfoView = layoutInflater.inflate(
					R.layout.card_info, null);
			cardInfoViews.add(cardInfoView);
			TextView cardInfo_name = (TextView) cardInfoView
					.findViewById(R.id.tvcl_cardname);
			if (i < cardNum) {
				cardInfo_name.setText(cardInfoList.get(i).getCardAliasName()
						+ cardInfoList.get(i).getCardId());
			} else {
				cardInfo_name.setText(getResources().getString(
						R.string.text_union_account));
			}
			cardInfo_name.setTag(i);
			cardInfo_name.setOnClickListener(listener_btn);

			RadioButton cardInfo_btn_drop = (RadioButton) cardInfoView
					.findViewById(R.id.rdbtncl_drop);
			cardInfo_btn_drop.setOnClickListener(listener_btn);
			cardInfo_btn_drop.setTag(i);

			RelativeLayout rl = (RelativeLayout) cardInfoView
					.findViewById(R.id.rlsub02);
			// The rlsub02 section of each row is hidden in this list.
			rl.setVisibility(View.GONE);

			cardInfoLayout.addView(cardInfoView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Counts the union-account row, which keeps index == cardNum - 1 true for that row in
		// onClick.
		cardNum++;
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		if (payInfo.getDoAction().equals("GetUserCardList")) {
			updateCardInfoListData(xmlData.getCardInfoList());
			LogUtil.printInfo("isRunning = false");
			isRunning = false;
		} else if (payInfo.getDoAction().equals("UserCardBalanceEnquiry")) {
			Intent intent = new Intent();
			intent.setClass(this, CardBalanceActivity.class);
			// The balance response supplies the name and balance; the card id comes from the local
			// list.
			resultInfo.setCardId(cardInfoList.get(lastIndex).getCardId());
			resultInfo.setCardAliasName(xmlData.getName());
			resultInfo.setCardBalance(xmlData.getBalanceValue());
			intent.putExtra("cardInfo", resultInfo);
			startActivity(intent);
			isRunning = false;
		} else if (payInfo.getDoAction().equals("UserCardUnBind")) {
			isRunning = false;
			payInfo.setDoAction("GetUserCardList");
			startAction(getResources().getString(
					R.string.msg_wait_to_query_cardinfo), false);
		} else {
			isRunning = false;

			payInfo.setDoAction("GetUserCardList");
			startAction(getResources().getString(
					R.string.msg_wait_to_query_cardinfo), false);
		}
	}

}
