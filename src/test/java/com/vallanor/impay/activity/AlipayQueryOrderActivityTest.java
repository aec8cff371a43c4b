/*
 * Registers one order on PaySession's stub server and opens the query screen. query() fills in the
 * number and amount, taps query and waits for the reply. A match must open the pay-method screen
 * with the order in its payInfo extra. An unknown number or a different amount must show a toast
 * and start nothing.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Querying an Alipay order by its number and amount, then paying it. */
@RunWith(RobolectricTestRunner.class)
public class AlipayQueryOrderActivityTest {
	private PaySession session;
	private AlipayQueryOrderActivity query;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
		// 5000 is in hundredths, so a query amount of 50 matches it and the screen shows ￥50.00,
		// while 49 does not match.
		session.server.addOrder("2015000000000001", "0004000003", "0000000000", 5000, "支付宝订单");
		query = Robolectric.buildActivity(AlipayQueryOrderActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	private void query(String code, String money) throws Exception {
		((EditText) query.findViewById(R.id.et_code)).setText(code);
		((EditText) query.findViewById(R.id.et_money)).setText(money);
		query.findViewById(R.id.btn_query).performClick();
		// Waits for the network round trip before the caller reads toasts or started activities.
		PaySession.await(query);
	}

	@Test
	public void aFoundOrderOpensThePayMethods() throws Exception {
		query("2015000000000001", "50");
		PayInfo payInfo = (PayInfo) PaySession.next(query, CommonPayMethodActivity.class).getSerializableExtra("payInfo");
		assertEquals("2015000000000001", payInfo.getOrderId());
		assertEquals("0004000003", payInfo.getMerchantId());
		assertEquals("￥50.00", payInfo.getTransactAmount());
	}

	@Test
	public void unknownOrderAndOtherAmountAreRefused() throws Exception {
		query("2015000000000009", "50");
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		query("2015000000000001", "49");
		assertEquals("订单金额不符", ShadowToast.getTextOfLatestToast());
		// Neither refusal may start the pay-method screen.
		assertNull(shadowOf(query).getNextStartedActivity());
	}
}
