/*
 * Reuses the recharge screen with its own ids and an account rule that also accepts email
 * addresses.
 */
package com.vallanor.impay.activity;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 支付宝充值: 与手机充值同一流程, 账户为支付宝账号(手机号或邮箱).
 */
public class AlipayRechargeActivity extends MobileRechargeActivity {

	{
		// Runs after the parent's field initializers, so these values replace the mobile ones
		// before onCreate reads productType.
		merchantId = "0001000002";
		productId = "0000020001";
		productType = R.string.text_alipay_recharge;
	}

	@Override
	protected int hintAccount() {
		return R.string.hint_recharge_alipay;
	}

	@Override
	protected boolean checkAccount(String account) {
		return super.checkAccount(account) || account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
