package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.CreditCardList3;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import java.text.MessageFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Repaying a credit card: the card and holder checked by the server, then the amount to the pay-method step; repaid cards fill the list. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardBindActivityTest {
	private PaySession session;
	private StubServer server;
	private CreditCardBindActivity bind;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
		server = session.server;
		// as the credit-card list opens it
		bind = Robolectric.buildActivity(CreditCardBindActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreditCardBindActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/** Card and holder name, OK; the repay screen it opens (or null). */
	private CreditCardRepayActivity2 query(String cardNo, String name) throws Exception {
		type(bind, R.id.et_cardid, cardNo);
		type(bind, R.id.et_name, name);
		bind.findViewById(R.id.btn_ok).performClick();
		Screens.await(bind);
		Intent next = shadowOf(bind).getNextStartedActivity();
		return next == null ? null : Robolectric.buildActivity(CreditCardRepayActivity2.class, next).setup().get();
	}

	/** Types the amount and presses next; the pay-method screen it opens (or null). */
	private static Intent pay(CreditCardRepayActivity2 repay, String amount) {
		type(repay, R.id.et_amount, amount);
		repay.findViewById(R.id.btn_next).performClick();
		return shadowOf(repay).getNextStartedActivity();
	}

	@Test
	public void theRepayAmountAndFeeReachThePayMethodStep() throws Exception {
		CreditCardRepayActivity2 repay = query("6225750000000001", "张三");
		Screens.await(repay);
		assertEquals("招商银行", ((TextView) repay.findViewById(R.id.tv_cardname)).getText().toString());
		assertEquals("**** **** **** 0001", ((TextView) repay.findViewById(R.id.tv_cardid)).getText().toString());

		Intent started = pay(repay, "600");
		assertEquals(CommonPayMethodActivity.class.getName(), started.getComponent().getClassName());
		PayInfo order = (PayInfo) started.getSerializableExtra("payInfo");
		assertEquals("0002000001", order.getMerchantId());
		assertEquals("6225750000000001", order.getOrderDesc());
		CommonPayMethodActivity method = Robolectric.buildActivity(CommonPayMethodActivity.class, started).setup().get();
		assertEquals("￥602.00", ((TextView) method.findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void cardsRepaidByCardFillTheCreditCardList() throws Exception {
		for (String cardNo : new String[] { "6225750000000001", "6225750000000002" }) {
			CreditCardRepayActivity2 repay = query(cardNo, "张三");
			Screens.await(repay);
			PaySession.payByCard(pay(repay, "300"), PaySession.PIN);
		}
		assertEquals(100000 - 2 * 30200, server.bankCardBalance(PaySession.CARD));

		CreditCardListActivity list = Robolectric.buildActivity(CreditCardListActivity.class).setup().get();
		Screens.await(list);
		Adapter cards = ((ListView) list.findViewById(R.id.cardList)).getAdapter();
		assertEquals(2, cards.getCount());
		assertEquals("6225750000000002", ((CreditCardList3) cards.getItem(1)).getAccountNo());
		assertEquals("张三", ((CreditCardList3) cards.getItem(1)).getName());
	}

	@Test
	public void anotherHoldersNameADebitCardOrAnAmountOutOfLimitsIsRefused() throws Exception {
		assertNull(query("6225750000000001", "李四"));
		assertEquals("持卡人姓名与实名不符", ShadowToast.getTextOfLatestToast());
		assertNull(query("6222020000000001", "张三"));
		assertEquals(bind.getString(R.string.hint_card_no_accept),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		CreditCardRepayActivity2 repay = query("6225750000000001", "张三");
		Screens.await(repay);
		assertNull(pay(repay, "."));
		assertEquals(MessageFormat.format(repay.getString(R.string.hint_sth_is_null), repay.getString(R.string.hint_repay_amount)),
				ShadowToast.getTextOfLatestToast());
		assertNull(pay(repay, "9.99"));
		assertEquals("单笔还款金额不能低于10元", ShadowToast.getTextOfLatestToast());
		assertNull(pay(repay, "50000.01"));
		assertEquals("单笔还款金额不能高于5万元", ShadowToast.getTextOfLatestToast());
	}
}
