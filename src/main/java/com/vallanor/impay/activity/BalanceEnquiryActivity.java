/*
 * Lets the user choose how a card balance query is made, then forwards it to
 * CommonPayConfirmActivity. The shared payInfo starts with pay tool "01" in onCreate and is
 * switched between "01" and "06" by the NFC toggle. Just before it goes into the intent, it gets
 * the action, an all-zero order id and the stored bound phone number. index records the chosen
 * source, 1, 2 or 3, and only index 1 shows the swiper row. That row's label and the pay button
 * state are refreshed from preferences in every onResume.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 银行卡余额查询界面
 */
public class BalanceEnquiryActivity extends BaseActivity {
	private static String TAG = BalanceEnquiryActivity.class.getSimpleName();
	/**
	 * 1 is the bank card choice; onHandleClick sets 2 or 3 for the other two radio choices.
	 */
	private int index = 1;
	private Button btn_pay;// 付款按钮
	// 刷卡器选择
	private RelativeLayout rl_choise_swiper;
	private TextView tv_swiper_name;


	private RelativeLayout layoutNFC;
	private TextView tvNFC;
	private ImageView imgNFC;


	private CardInfo cardInfo = null;
	private boolean autoDetect = false;
	/**
	 * Flipped on each tap of the NFC label, together with the pay tool and the check image, so the
	 * two always change as a pair.
	 */
	private boolean isCheckNFC = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_balance_enquiry);
		((RennemexApplication) getApplication()).addClass(BalanceEnquiryActivity.class);
		initTitle(R.string.title_swiper_settings);
		initView();
		initNetwork();
		// 银行类型指定
		payInfo.setPayTool("01");// 银行卡有卡
	}

	private void initView() {
		// 选择刷卡器
		rl_choise_swiper = (RelativeLayout) findViewById(R.id.rl_choise_swiper);
		rl_choise_swiper.setOnClickListener(listener_v);
		tv_swiper_name = (TextView) findViewById(R.id.tv_swiper_name);
		// 支付按钮颜色控制
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(listener_v);

		layoutNFC = (RelativeLayout)findViewById(R.id.NFC_layout);
		tvNFC = (TextView) findViewById(R.id.NFC_tv);
		imgNFC = (ImageView) findViewById(R.id.NFC_check_img);
		tvNFC.setOnClickListener(listener_v);

	}

	String swipeName;

	/**
	 * Does nothing unless index is 1. The button is first disabled and the auto-detect label
	 * shown, but because autoDetect is a boolean, one of the two branches below always runs. The
	 * final state is therefore always an enabled, opaque button. For example, autoDetect false
	 * with swipeName X shows X plus the swipe-name suffix, while true shows the to-other text.
	 */
	private void setEnabledBtnPay(boolean autoDetect, String swipeName) {
		if (index == 1) {
			btn_pay.setEnabled(false);
			btn_pay.setAlpha(0.5f);
			tv_swiper_name.setTextColor(getResources().getColor(
					R.color.FONT_GRAY));
			tv_swiper_name.setText(getString(R.string.text_auto_detect));
			if (!autoDetect) {
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1);
				tv_swiper_name.setTextColor(getResources().getColor(
						R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name
						.setText(swipeName + getResources().getString(R.string.text_swipe_name));
			} else if (autoDetect) {
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1);
				tv_swiper_name.setTextColor(getResources().getColor(
						R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name
						.setText(getString(R.string.text_swipe_name_to_other));
			}
		}
	}

	@Override
	protected void onResume() {
		// Defaults to true when the preference is absent, so the to-other label shows until a
		// setting is saved.
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT",
				true);

		// When no device type is stored, the default 8193 is used to look up the short swiper
		// name.
		swipeName = SwipeController
				.getSwipeShortNameForType(this, mSettings.getInt(
						"device_type",
						8193));
		setEnabledBtnPay(autoDetect, swipeName);
		super.onResume();

		// The NFC row is hidden when the flag is missing or false. Nothing here makes it visible
		// again.
		boolean isSupportNfc = mSettings.getBoolean("isSupportNfc",false);
		if(!isSupportNfc){
			layoutNFC.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		clear();

		if (cardInfo != null)
			cardInfo.clear();
		cardInfo = null;
		super.onDestroy();
	}

	/**
	 * Used for the account and prepaid card choices, which need no card reader, so the pay button
	 * is enabled directly.
	 */
	private void setInVisableChoiseSwiper() {
		btn_pay.setEnabled(true);
		btn_pay.setAlpha(1);
		rl_choise_swiper.setVisibility(View.GONE);
	}

	@Override
	protected void onHandleClick(View v) {
		if (v.getId() == R.id.rd_bank_card) {
			index = 1;
			rl_choise_swiper.setVisibility(View.VISIBLE);
			setEnabledBtnPay(autoDetect, swipeName);
		} else if (v.getId() == R.id.rd_account) {
			setInVisableChoiseSwiper();
			index = 2;
		} else if (v.getId() == R.id.rd_prepay_card) {
			setInVisableChoiseSwiper();
			index = 3;
		} else if (v.getId() == R.id.btn_pay) {
			doPay();
		} else if (v.getId() == R.id.rl_choise_swiper) {
			Intent intent = new Intent();
			intent.setClass(BalanceEnquiryActivity.this,
					SwiperSettingActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.NFC_tv){
			if(!isCheckNFC){
				isCheckNFC = true;
				payInfo.setPayTool("06");// NFC
				imgNFC.setImageDrawable(getResources().getDrawable(R.drawable.realname_known_selectet));
			}else{
				isCheckNFC = false;
				payInfo.setPayTool("01");// 银行卡有卡
				imgNFC.setImageDrawable(getResources().getDrawable(R.drawable.realname_known_normal));
			}
		}
		// The base handler runs after the local branch for every clicked id.
		super.onHandleClick(v);
	}

	private void doPay() {

		payInfo.setDoAction("BankCardBalance");

		// A fixed sixteen-zero order id is sent for the balance query. The phone number is empty
		// when BINDPHONENUM was never stored.
		payInfo.setOrderId("0000000000000000");
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));// 手机号

		Intent intent = new Intent(this, CommonPayConfirmActivity.class);
		intent.putExtra("payInfo", payInfo);
		startActivity(intent);
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
	}

}
