/*
 * Shows one card's balance from the CardInfo in the "cardInfo" intent extra: its alias name, card
 * number, and balance decoded with MoneyEncoder. When the alias equals the text_union_account
 * string, the image, number title, number and divider are hidden. onDestroy clears the CardInfo.
 */
package com.vallanor.impay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;

//卡余额查询
public class CardBalanceActivity extends BaseActivity {
	private TextView mTvImage;
	private TextView mTvCardName;
	private TextView mTvCardIdTitle;
	private TextView mTvCardId;
	private View mTvCardIdView;
	private TextView mTvCardBalance;
	
	private CardInfo cardInfo = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_balance);
		RennemexApplication currentApp = (RennemexApplication) getApplication();
		currentApp.addClass(CardBalanceActivity.class);

		initTitle(R.string.title_card_balance);
		
		mTvImage = (TextView) findViewById(R.id.tvcb_param01);
		mTvCardName = (TextView) findViewById(R.id.tvcb_param01_content);
		mTvCardIdTitle = (TextView) findViewById(R.id.tvcb_param02);
		mTvCardId = (TextView) findViewById(R.id.tvcb_param02_content);
		mTvCardIdView = findViewById(R.id.vDivision02);
		mTvCardBalance = (TextView) findViewById(R.id.tvcb_param03_content);
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");

		// Without the extra, every label keeps its layout default.
		if (cardInfo != null) {
			mTvCardName.setText(cardInfo.getCardAliasName());
			// The choice is made by comparing the displayed alias with the text_union_account
			// string resource, not with a field of CardInfo.
			if (mTvCardName.getText().toString().equals(getResources().getString(R.string.text_union_account))) {
				mTvImage.setVisibility(View.INVISIBLE);
				mTvCardIdTitle.setVisibility(View.GONE);
				mTvCardId.setVisibility(View.GONE);
				mTvCardIdView.setVisibility(View.GONE);
			} else {
				mTvImage.setVisibility(View.VISIBLE);
				mTvCardIdTitle.setVisibility(View.VISIBLE);
				mTvCardId.setVisibility(View.VISIBLE);
				mTvCardIdView.setVisibility(View.VISIBLE);
			}
			mTvCardId.setText(cardInfo.getCardId());
			mTvCardBalance.setText(MoneyEncoder.decodeFormat(cardInfo.getCardBalance()));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the passed CardInfo before the screen is destroyed; a missing extra is skipped.
		if (cardInfo != null) {
			cardInfo.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void handleResult(IpayXMLData resultMsg) {

	}

}
