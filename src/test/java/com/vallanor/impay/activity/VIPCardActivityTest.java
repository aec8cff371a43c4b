package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The member (VIP) card, from the account tab's entry: recharge by a preset tile, refund. */
@RunWith(RobolectricTestRunner.class)
public class VIPCardActivityTest {
	private PaySession session;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	/** The account tab's VIP entry, once the card's balance has come. */
	private static VIPCardActivity memberCard() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.img_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.acc_vip_lay).performClick();
		VIPCardActivity card = Screens.next(menu, VIPCardActivity.class);
		TextView balance = (TextView) card.findViewById(R.id.vip_tv_balance);
		Screens.until(() -> !"--".equals(balance.getText().toString()));
		return card;
	}

	@Test
	public void emptyAmountIsRefusedAndATileRecharges() throws Exception {
		session.server.setMemberCardBalance(PaySession.PHONE, 0);
		VIPCardActivity card = memberCard();
		card.findViewById(R.id.vip_btn_rechargeable).performClick();
		VIPCardRechargeableActivity recharge = Screens.next(card, VIPCardRechargeableActivity.class);
		recharge.findViewById(R.id.vip_rg_btn_next).performClick();
		assertEquals(recharge.getString(R.string.vip_tv_money_isempty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(recharge).getNextStartedActivity());
		Screens.type(recharge, R.id.vip_rg_et_custom_money, "5");
		Screens.type(recharge, R.id.vip_rg_et_custom_money, ""); // the amount goes back to the first tile's
		recharge.findViewById(R.id.vip_rg_btn_next).performClick();
		Intent first = PaySession.next(recharge, CommonPayMethodActivity.class);
		assertEquals("￥100.00", ((PayInfo) first.getSerializableExtra("payInfo")).getTransactAmount());

		recharge.findViewById(R.id.vip_rg_tv_300).performClick();
		recharge.findViewById(R.id.vip_rg_btn_next).performClick();
		PaySession.payByCard(PaySession.next(recharge, CommonPayMethodActivity.class), PaySession.PIN);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_success_pay),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(30000, session.server.memberCardBalance(PaySession.PHONE));
		assertEquals(100000 - 30000, session.server.bankCardBalance(PaySession.CARD));
	}

	@Test
	public void refundMovesTheCardBalanceToTheAccount() throws Exception {
		session.server.setMemberCardBalance(PaySession.PHONE, 2500);
		VIPCardActivity card = memberCard();
		card.findViewById(R.id.vip_btn_money_back).performClick();
		VIPMoneyBackActivity back = Screens.next(card, VIPMoneyBackActivity.class);
		back.findViewById(R.id.vip_btn_moneybackForJF).performClick();
		Screens.until(() -> shadowOf(back).peekNextStartedActivity() != null);
		CommonPayConfirmActivity confirm = Robolectric.buildActivity(CommonPayConfirmActivity.class,
				PaySession.next(back, CommonPayConfirmActivity.class)).setup().get();
		PaySession.accountPay(confirm, session.server, null);
		assertEquals(0, session.server.memberCardBalance(PaySession.PHONE));
		assertEquals(2500, session.server.balance(PaySession.PHONE));
	}
}
