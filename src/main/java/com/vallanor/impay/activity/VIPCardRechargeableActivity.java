/*
 * Lets the user pick a member card recharge amount, either from one of four preset views whose tag
 * holds the amount or by typing a custom amount, then starts the payment screen with it. The
 * TextWatcher trims each edit through controlInput and moves the highlight between the presets and
 * the input field via changeClolor, which also keeps money and lastIndex current. On next, a typed
 * amount is padded by fillValData and range-checked by checkData, while a preset amount is only
 * padded. A payment result of 129 or 131 sets needFlush and closes the screen.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;
import com.zalrinor.ext.NFCPay;

public class VIPCardRechargeableActivity extends Activity implements
		View.OnClickListener {

	private SharedPreferences mSettings;
	private EditText mVipRgEtCustomMoney;
	/**
	 * Amount to charge, as text. It is set from the selected preset's tag, replaced by the padded
	 * custom amount on next, or emptied when that amount fails the range check.
	 */
	private String money = "";
	/**
	 * Index in vipRgTvArray of the last selected preset, re-highlighted when the custom field is
	 * cleared.
	 */
	private int lastIndex = 0;
	private String cardNum = "";
	public static final int VIPCARDRECHARGEABLE = 0x789;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipcardrechargeable);
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NFC is turned off through NFCPay on every resume, not only the first.
		NFCPay.getInstance().disableNFC(this);
	}

	private void init() {

		cardNum = getIntent().getStringExtra("cardNum");
		mVipRgEtCustomMoney = (EditText) findViewById(R.id.vip_rg_et_custom_money);
		mVipRgTv100 = (TextView) findViewById(R.id.vip_rg_tv_100);
		mVipRgTv300 = (TextView) findViewById(R.id.vip_rg_tv_300);
		mVipRgTv500 = (TextView) findViewById(R.id.vip_rg_tv_500);
		mVipRgTv1000 = (TextView) findViewById(R.id.vip_rg_tv_1000);
		vipRgTvArray = new TextView[] { mVipRgTv100, mVipRgTv300, mVipRgTv500,
				mVipRgTv1000 };

		findViewById(R.id.vip_rg_btn_next).setOnClickListener(this);
		mVipRgEtCustomMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int count,
					int end) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				controlInput(arg0);
				// Clearing the field re-highlights the last preset, which also puts its tag back
				// into money; any text moves the highlight off all presets instead.
				if (arg0.toString().length() == 0) {
					changeClolor(vipRgTvArray[lastIndex]);
				} else {
					changeClolor(mVipRgEtCustomMoney);
				}
			}
		});
	}

	private boolean checkData(final String amount) {
		// Expects the two-decimal form from fillValData, so removing the dot yields hundredths.
		// "10.00" gives 1000, the lowest accepted value, and "5000.01" gives 500001, above the
		// 500000 limit.
		String temp = amount.replace(".", "");
		boolean isTrue = false;
		int hundredths = Integer.parseInt(temp);
		if (hundredths < 1000) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.vip_tv_money_s10),
							Toast.LENGTH_SHORT).show();
		} else if (hundredths > 500000) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.vip_tv_money_b5000),
							Toast.LENGTH_SHORT).show();
		} else {
			isTrue = true;
		}
		return isTrue;
	}

	private String fillValData(final String amount) {
		String temp = amount;
		// Pads to two decimals: "12" becomes "12.00", "12." becomes "12.00", "12.5" becomes
		// "12.50", and "12.55" is left as it is.
		if (!amount.contains(".")) {
			temp = amount + ".00";
		} else {
			if (amount.charAt(amount.length() - 1) == '.') {
				temp = amount + "00";
			} else if (amount.charAt(amount.length() - 2) == '.') {
				temp = amount + "0";
			}
		}
		return temp;
	}

	private TextView mVipRgTv100;
	private TextView mVipRgTv300;
	private TextView mVipRgTv500;
	private TextView mVipRgTv1000;
	private TextView[] vipRgTvArray;

	private void controlInput(Editable s) {
		String temp = null == s ? null : s.toString();
		int length = s.toString().length();
		if (null == s || s.length() == 0) {
			return;
		}
		// A lone "." or "0" as the first character is removed, so the whole part cannot start with
		// a zero.
		if (length == 1 && (temp.equals(".") || temp.equals("0"))) {
			s.delete(0, 1);
		}
		// 判断.的个数，若达到2个，则删除最后一次输入的字符
		int count = 0;
		// temp holds the text as it was before any delete above. Each delete re-enters
		// afterTextChanged, which runs these checks again on the shortened text.
		for (int i = 0; i < temp.length(); i++) {
			if (temp.charAt(i) == '.') {
				++count;
				if (count == 2) {
					s.delete(temp.length() - 1, temp.length());
					return;
				}
			}
		}

		String[] arr = temp.split("\\.");
		if (arr.length == 1) {
			String tempStr = arr[0];
			int len = 0;
			for (int i = 0; i < tempStr.length(); i++) {
				// len counts digits from the first non-zero one. For "12345" it is 5, so the
				// character at index 4 is deleted, leaving "1234".
				if (tempStr.charAt(i) != '0') {
					len = tempStr.length() - i;
					break;
				}
			}

			if (len > 4) {
				s.delete(4, len);
				return;
			}
		}
		if (arr.length == 2) {
			String tempStr = arr[1];
			// More than two decimals drops the last typed digit, so "3.456" becomes "3.45".
			if (tempStr.length() > 2) {
				s.delete(temp.length() - 1, temp.length());
				return;
			}
		}
	}

	public void onMoney(View v) {
		// Clearing the field first fires the watcher, which re-highlights the old preset;
		// changeClolor(v) then moves the highlight and money to the tapped view.
		mVipRgEtCustomMoney.setText("");
		changeClolor(v);
	}
 
	@Override
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.vip_rg_btn_next: {

			if (mVipRgEtCustomMoney.getText().toString().length() == 0
					&& money.length() == 0) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.vip_tv_money_isempty),
								Toast.LENGTH_SHORT).show();
			} else {
				// A typed amount takes priority over a selected preset. Presets skip checkData and
				// are only padded.
				if (mVipRgEtCustomMoney.getText().toString().length() != 0) {
					if (checkData(fillValData(mVipRgEtCustomMoney.getText()
							.toString()))) {
						money = fillValData(mVipRgEtCustomMoney.getText()
								.toString());
					} else {
						money = "";
					}
				} else {
					if (mVipRgEtCustomMoney.getText().toString().length() == 0
							&& money.length() != 0) {
						money = fillValData(money);
					}
				}

				if (money.length() != 0) {
					onRechargeaForNext();
				}
			}
		}
			break;

		default:
			break;
		}
	}
 
	private void changeClolor(View v) {
		for (int i = 0; i < vipRgTvArray.length; i++) {
			// Only a preset whose id matches v is highlighted and copies its tag into money.
			// Passing the input field matches none, so all presets get the outline style and money
			// keeps its previous value.
			if (v.getId() == vipRgTvArray[i].getId()) {
				lastIndex = i;
				money = (String) vipRgTvArray[i].getTag();
				vipRgTvArray[i].setTextColor(Color.rgb(255, 255, 255));
				vipRgTvArray[i].setBackground(getResources().getDrawable(R.drawable.btn_bule_bg));
			} else {
				vipRgTvArray[i].setTextColor(Color.rgb(81, 176, 214));
				vipRgTvArray[i].setBackground(getResources().getDrawable(R.drawable.btn_stroke_blue_bg));
			}
		}
	}

	private void onRechargeaForNext() {
		PayInfo payinfo = new PayInfo();
		payinfo.setProductType("会员卡充值");
		// The amount is sent with a ￥ prefix, and the card number becomes the order description.
		payinfo.setTransactAmount("￥" + money);
		payinfo.setMerchantId("0010000001");
		payinfo.setProductId("0000000000");
		payinfo.setOrderDesc(cardNum + "");
		payinfo.setCardType("0000000000");

		Intent intent = new Intent(this, CommonPayMethodActivity.class);
		intent.putExtra("payInfo", payinfo);
		startActivityForResult(intent, VIPCARDRECHARGEABLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 129: 支付成功, 131: 支付流程结束
		if (requestCode == VIPCARDRECHARGEABLE
				&& resultCode == 129
				|| resultCode == 131) {
			// needFlush is written with commit, which stores it synchronously before the activity
			// finishes.
			mSettings.edit().putBoolean("needFlush", true).commit();
			finish();
		}
	}

}
