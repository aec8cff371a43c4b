package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Querying an Alipay bill by its number and amount from the home tab's icon, then paying it by card, once. */
@RunWith(RobolectricTestRunner.class)
public class AlipayQueryOrderActivityTest {
	private PaySession session;
	private AlipayQueryOrderActivity query;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
		session.server.addOrder("2015000000000001", "0004000003", "0000000000", 5000, "支付宝订单");
		session.server.addOrder("2015000000000002", "0004000003", "0000000000", 2000, "支付宝订单");
		query = PaySession.fromHome("支付宝账单", AlipayQueryOrderActivity.class);
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private void query(String code, String money) throws Exception {
		((EditText) query.findViewById(R.id.et_code)).setText(code);
		((EditText) query.findViewById(R.id.et_money)).setText(money);
		query.findViewById(R.id.btn_query).performClick();
		PaySession.await(query);
	}

	@Test
	public void eachBillIsPaidOnceAndThenRefused() throws Exception {
		String[][] bills = { { "2015000000000001", "50" }, { "2015000000000002", "20" } };
		for (String[] bill : bills) {
			query(bill[0], bill[1]);
			Intent payMethods = PaySession.next(query, CommonPayMethodActivity.class);
			PayInfo payInfo = (PayInfo) payMethods.getSerializableExtra("payInfo");
			assertEquals(bill[0], payInfo.getOrderId());
			assertEquals("0004000003", payInfo.getMerchantId());
			PaySession.payByCard(payMethods, PaySession.PIN);
			assertEquals("01", session.server.orderStatus(bill[0]));
		}
		assertEquals(100000 - 5000 - 2000, session.server.bankCardBalance(PaySession.CARD));
		for (String[] bill : bills) {
			query(bill[0], bill[1]);
			assertEquals(query.getString(R.string.hint_alipay_no_pay), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(query).getNextStartedActivity());
		}
	}

	@Test
	public void theScannedCodeOfABillFillsItsNumber() throws Exception {
		Screens.tap(query, R.id.btn_scan);
		IntentForResult scan = shadowOf(query).getNextStartedActivityForResult();
		ScanActivity scanner = Session.show(Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get(),
				"2015000000000002");
		assertTrue(scanner.isFinishing());
		shadowOf(query).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("2015000000000002", ((EditText) query.findViewById(R.id.et_code)).getText().toString());
	}

	@Test
	public void unknownOrderAndOtherAmountAreRefused() throws Exception {
		query("2015000000000009", "50");
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		query("2015000000000001", "49");
		assertEquals("订单金额不符", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(query).getNextStartedActivity());
	}
}
