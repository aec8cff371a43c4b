/*
 * Uses PaySession to run a bank-card payment while StubServer marks the user's reader broken, then
 * follows the offer of a new reader into ApplySwiperActivity. The payment steps run in the flow's
 * own order: confirm, swipe, PIN, confirm click, signature. Screens.until polls for results that
 * arrive off the test's own steps, such as the next screen and the stored application.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** A payment whose reader the server reports broken (HEMC): the offer of a new reader and its application. */
@RunWith(RobolectricTestRunner.class)
public class HandSignActivityTest {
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
	public void brokenReaderLeadsToAnApplicationForANewOne() throws Exception {
		// The reader is marked broken before the payment starts, so the server's answer to this
		// payment reports it.
		session.server.setDeviceBroken(PaySession.PHONE);
		CommonPayConfirmActivity confirm = PaySession.confirm("0017000001", "12.34", R.id.rd_bank_card);
		PaySession.swipe(confirm);
		Screens.type(confirm, R.id.et_password, PaySession.PIN);
		confirm.findViewById(R.id.btn_confirm).performClick();
		HandSignActivity sign = PaySession.signAndPay(PaySession.next(confirm, HandSignActivity.class));
		Screens.press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE); // 立即申请
		Screens.until(() -> shadowOf(sign).peekNextStartedActivity() != null);
		ApplySwiperActivity apply = Screens.next(sign, ApplySwiperActivity.class);
		// No transaction is stored, so the payment stopped at the broken reader.
		assertTrue(session.server.transactions().isEmpty());

		apply.findViewById(R.id.btn_apply_submit).performClick();
		// Submitting with no address is refused by a toast, and no application is stored.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_error_apply_swiper_empty),
				ShadowToast.getTextOfLatestToast());
		Screens.type(apply, R.id.et_apply_address, "北京市海淀区中关村大街1号");
		apply.findViewById(R.id.btn_apply_submit).performClick();
		Screens.until(() -> session.server.deviceApplication(PaySession.PHONE) != null);
		// The server stores the application as the user's real name and the typed address, joined
		// by one space.
		assertEquals("张三 北京市海淀区中关村大街1号", session.server.deviceApplication(PaySession.PHONE));
		Screens.until(apply::isFinishing);
		assertEquals("申请已提交，新刷卡器将尽快寄出", ShadowToast.getTextOfLatestToast());
	}
}
