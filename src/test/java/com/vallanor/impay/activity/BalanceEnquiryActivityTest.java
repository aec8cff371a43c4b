/*
 * Opens the balance screen against PaySession's stub backend, taps its button and builds the
 * confirm screen it starts. It then swipes a card, types PaySession's PIN and confirms. Once the
 * reply arrives, the confirm screen itself must show the balance with a currency sign and a
 * thousands separator.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A bank card's balance by swipe and PIN. */
@RunWith(RobolectricTestRunner.class)
public class BalanceEnquiryActivityTest {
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
	public void swipeAndPinShowTheCardsBalance() throws Exception {
		BalanceEnquiryActivity enquiry = Robolectric.buildActivity(BalanceEnquiryActivity.class).setup().get();
		enquiry.findViewById(R.id.btn_pay).performClick();
		CommonPayConfirmActivity confirm = Robolectric.buildActivity(CommonPayConfirmActivity.class,
				PaySession.next(enquiry, CommonPayConfirmActivity.class)).setup().get();
		PaySession.swipe(confirm);
		((EditText) confirm.findViewById(R.id.et_password)).setText(PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		// Waits for the balance reply before the text is read.
		PaySession.await(confirm);
		assertEquals("￥1,000.00", ((TextView) confirm.findViewById(R.id.tv_bankcard_balance_content)).getText().toString());
	}
}
