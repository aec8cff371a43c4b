/*
 * Checks the withdrawal-card picker against a StubServer. Two cards with different bind types are
 * bound for a logged-in user, and the screen is opened with bindType "01". Only the matching card
 * should be listed. The list is laid out by hand so its row views exist. A tap must then finish
 * the screen with RESULT_OK and a BankInfo extra whose account number and card index match the
 * stub's first bound card.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of the user's withdrawal cards against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecvBankListActivityTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser("13800000001", "abc123", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	@Test
	public void listsTheBoundDebitCardsAndReturnsThePickedOne() throws Exception {
		server.bindBankCard("13800000001", "01", "6222020000000001");
		server.bindBankCard("13800000001", "04", "6253300000000002"); // a repayment card: not a withdrawal card
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RecvBankListActivity.class)
				.putExtra("bindType", "01").putExtra("realName", "张三");
		RecvBankListActivity list = Robolectric.buildActivity(RecvBankListActivity.class, open).setup().get();
		Screens.await(list);

		ListView banks = (ListView) list.findViewById(R.id.lv_recv_banks);
		// One row: the card bound with type "04" is left out.
		assertEquals(1, banks.getAdapter().getCount());
		// A ListView creates no row views until it is measured and laid out, so getChildAt(0)
		// would be null without these two calls.
		banks.measure(0, 0);
		banks.layout(0, 0, 480, 800);
		assertEquals("中国工商银行", ((TextView) banks.getChildAt(0).findViewById(R.id.bank_items_text)).getText());
		// The row shows only the account's last four digits, here 0001 from 6222020000000001.
		assertEquals("尾号0001", ((TextView) banks.getChildAt(0).findViewById(R.id.bank_items_no)).getText());

		shadowOf(banks).performItemClick(0);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		BankInfo bank = (BankInfo) shadowOf(list).getResultIntent().getSerializableExtra("bank");
		assertEquals("6222020000000001", bank.getAccountNo());
		// The stub's first bound-card entry holds its index at element 0, which must match the
		// index carried back in BankInfo.
		assertEquals(server.boundCards("13800000001").get(0)[0], bank.getCardIdx());
	}
}
