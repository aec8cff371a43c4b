/*
 * Turns a scanned order link into a payment request and hands off at once. onCreate parses the
 * "requestUrl" extra and rejects it unless order id, merchant id and amount are all present. It
 * then fills the inherited payInfo and starts CommonPayMethodActivity with it. The activity shows
 * no screen of its own and finishes on both paths, so going back from the payment screen skips it.
 */
package com.vallanor.impay.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PartnerInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.rennemex.R;
import com.vallanor.impay.xml.IpayXMLData;

/**
 * 二维码下单：extra "requestUrl" 为扫到的下单链接（partner_id、out_order_id、merchant_id、product_id、amount……），
 * 解析成订单后交给 CommonPayMethodActivity 选择支付方式。
 */
public class CommonPayMethodSDKActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initNetwork();
		PartnerInfo partnerInfo = new SDKParamsUtils().praseUrl(getIntent().getStringExtra("requestUrl"));
		// A null parse result and any empty required field lead to the same toast and exit.
		if (partnerInfo == null || TextUtils.isEmpty(partnerInfo.getOrder_id())
				|| TextUtils.isEmpty(partnerInfo.getMerchant_id()) || TextUtils.isEmpty(partnerInfo.getAmount())) {
			Toast.makeText(this, getResources().getString(R.string.msg_error_qrcode_format_error), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}
		payInfo.setMerchantId(partnerInfo.getMerchant_id());
		payInfo.setOrderId(partnerInfo.getOrder_id());
		payInfo.setOrderDesc(partnerInfo.getOrder_id());
		// An empty product id is replaced by a fixed default, so the field is never blank
		// downstream.
		payInfo.setProductId(TextUtils.isEmpty(partnerInfo.getProduct_id()) ? "0000000000" : partnerInfo.getProduct_id());
		payInfo.setOrderRemark("");
		payInfo.setProductType("扫码支付");
		payInfo.setTransactAmount(MoneyEncoder.decodeFormat(partnerInfo.getAmount()));
		Intent intent = new Intent();
		intent.setClass(this, com.vallanor.impay.activity.CommonPayMethodActivity.class);
		intent.putExtra("payInfo", payInfo);
		startActivity(intent);
		finish();
	}

	@Override
	protected void handleResult(IpayXMLData mEXMLData) {
	}
}
