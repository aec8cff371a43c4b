/*
 * Checks the account with checkAccount and requires a positive amount. Then it fills payInfo and
 * opens CommonPayMethodActivity for payment. Subclasses change merchantId, productId, productType,
 * hintAccount and checkAccount to reuse the screen for other products.
 */
package com.vallanor.impay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 手机充值: 输入手机号码和充值金额, 交给支付方式页面(payInfo)付款.
 */
public class MobileRechargeActivity extends BaseActivity {

	/** 手机充值的商户号, 与 QueryOrderActivity 中的 "手机充值" 一致 */
	protected String merchantId = "0001000001";
	protected String productId = "0000010001";
	/**
	 * String resource id, used as the title and, once resolved, as payInfo's product type.
	 */
	protected int productType = R.string.text_mobile_recharge;

	private EditText et_account;
	private EditText et_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		((RennemexApplication) getApplication()).addClass(getClass());
		initTitle(productType);
		initNetwork();
		et_account = (EditText) findViewById(R.id.et_account);
		et_money = (EditText) findViewById(R.id.et_money);
		// The same hint is shown as a toast when the account is invalid.
		et_account.setHint(hintAccount());
		((Button) findViewById(R.id.btn_next)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doNext();
			}
		});
	}

	protected int hintAccount() {
		return R.string.hint_recharge_mobile;
	}

	protected boolean checkAccount(String account) {
		// Eleven digits starting with 1, for example 13800000000; spaces or a country prefix fail.
		return account.matches("1\\d{10}");
	}

	private void doNext() {
		String account = et_account.getText().toString().trim();
		String money = et_money.getText().toString().trim();
		if (!checkAccount(account)) {
			toast(hintAccount());
			return;
		}
		double amount;
		try {
			// Empty or unparsable text such as "abc" becomes 0 and is rejected below, along with
			// zero and negative amounts.
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			toast(R.string.hint_recharge_amount);
			return;
		}
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		payInfo.setProductType(getString(productType));
		// The typed text is encoded, not the parsed double, so "12.5" is passed as entered.
		payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(money));
		payInfo.setMerchantId(merchantId);
		payInfo.setProductId(productId);
		// The recharge account travels to payment as the order description.
		payInfo.setOrderDesc(account);
		payInfo.setOrderRemark("");
		Intent it = new Intent();
		it.setClass(this, CommonPayMethodActivity.class);
		it.putExtra("payInfo", payInfo);
		startActivityForResult(it, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付完成(128)后关闭本页
		if (resultCode == 128) {
			finish();
		}
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
