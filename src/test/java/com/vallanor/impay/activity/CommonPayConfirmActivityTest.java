package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.itron.protol.android.ItronDevice;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The confirm screen's chip-card payment (write-back of the host's answer) and its account payment. */
@RunWith(RobolectricTestRunner.class)
public class CommonPayConfirmActivityTest {
	private static final String SHOP = "0003000001"; // a shop: an account payment to it leaves the account
	private PaySession session;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void chipCardPaymentWritesTheHostAnswerBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE).edit().putInt("device_type", 8193).commit();
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", "12.34", R.id.rd_bank_card);
		ItronDevice.present(PaySession.CARD, PaySession.CARD + "=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", null);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		PaySession.idleUntil(() -> confirm.findViewById(R.id.et_password).isShown());
		Screens.type(confirm, R.id.et_password, PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		assertEquals(100000 - 1234, session.server.bankCardBalance(PaySession.CARD));
		String orderId = session.server.transactions().get(0)[4];
		Screens.until(() -> session.server.icWriteBack(orderId) != null);
		assertEquals("9F2608A1B2C3D4E5F607188A023030", session.server.icWriteBack(orderId));
	}

	@Test
	public void accountPaymentMovesTheBalance() throws Exception {
		session.server.setBalance(PaySession.PHONE, 5000, 5000);
		CommonPayConfirmActivity confirm = PaySession.confirm(SHOP, "12.34", R.id.rd_account);
		PaySession.accountPay(confirm, session.server, null);
		assertEquals(5000 - 1234, session.server.balance(PaySession.PHONE));
		assertEquals("账户支付", session.server.transactions().get(0)[2]);
	}

	@Test
	public void wrongCodeAndLowBalanceAreRefused() throws Exception {
		session.server.setBalance(PaySession.PHONE, 1000, 1000);
		CommonPayConfirmActivity confirm = PaySession.confirm(SHOP, "9.00", R.id.rd_account);
		PaySession.accountPay(confirm, session.server, "000000");
		Screens.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		confirm = PaySession.confirm(SHOP, "12.34", R.id.rd_account);
		PaySession.accountPay(confirm, session.server, null);
		Screens.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, session.server.balance(PaySession.PHONE));
		assertTrue(session.server.transactions().isEmpty());
	}
}
