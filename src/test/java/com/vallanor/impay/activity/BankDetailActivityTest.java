/*
 * Logs a user into a StubServer and opens the receiving-card list with bindType 01 and the real
 * name. It taps add and builds BankDetailActivity from the intent the list started for a result.
 * bind() types the card number and its confirmation, waits for the card lookup that runs once they
 * match, then saves and waits again. One test follows a good card to the server's bound cards and
 * back into the list via the activity result. The other covers a mismatch and a number the lookup
 * does not know: the bank is picked by hand and the save is still refused.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Binding a withdrawal (debit) card from the card list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private RecvBankListActivity list;
	private IntentForResult add;
	private BankDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		// Stores the user the app logs in as, with the password logIn uses and the real name the
		// detail screen must show.
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		// The server property must already be set, since the login goes to the stub.
		Screens.logIn(PHONE, "abc123");
		// the list opens the screen with its own bindType and the real name (RecvBankListActivity.onClick)
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RecvBankListActivity.class)
				.putExtra("bindType", "01").putExtra("realName", "张三");
		list = Robolectric.buildActivity(RecvBankListActivity.class, open).setup().get();
		Screens.await(list);
		list.findViewById(R.id.btn_add_bank).performClick();
		// Kept so the detail screen can be built from it, and so its result can later be fed back
		// to the list under the same request.
		add = shadowOf(list).getNextStartedActivityForResult();
		detail = Robolectric.buildActivity(BankDetailActivity.class, add.intent).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Types the number and its confirmation (the card lookup runs once both match) and saves. */
	private void bind(String cardNo, String confirm) throws Exception {
		type(detail, R.id.et_passenger_name, cardNo);
		type(detail, R.id.et_bank_account_confirm, confirm);
		// Waits for the card lookup, which fills in the bank name before save is tapped.
		Screens.await(detail);
		detail.findViewById(R.id.btn_save).performClick();
		Screens.await(detail);
	}

	@Test
	public void bindsTheCardAndTheListShowsIt() throws Exception {
		assertEquals("张三", ((TextView) detail.findViewById(R.id.et_real_name)).getText().toString());
		// The real name comes from the list's extra and cannot be edited.
		assertFalse(detail.findViewById(R.id.et_real_name).isEnabled());
		bind("6222020000000001", "6222020000000001");
		assertEquals("中国工商银行", ((TextView) detail.findViewById(R.id.tv_bank_name)).getText().toString());
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// The finished screen's result is handed to the list here, together with the original
		// request intent, so the list can reload.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		Screens.await(list);
		ListView banks = (ListView) list.findViewById(R.id.lv_recv_banks);
		assertEquals(1, banks.getAdapter().getCount());
		// Index 4 of the server's record holds the card number.
		assertEquals("6222020000000001", server.boundCards(PHONE).get(0)[4]);
	}

	@Test
	public void mismatchedNumbersAndACardTheServerDoesNotKnowAreRefused() throws Exception {
		bind("6222020000000001", "6222020000000002");
		assertEquals(detail.getString(R.string.msg_error_recv_bank_account_not_match), ShadowToast.getTextOfLatestToast());

		// the lookup does not know the number, so the bank is picked from the head-bank list (request 987)
		detail.findViewById(R.id.btn_bank_name).performClick();
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		// 987 is the request code the detail screen uses for the head-bank picker.
		assertEquals(987, pick.requestCode);
		BankInfo icbc = new BankInfo();
		icbc.setBankId("102");
		icbc.setBankName("中国工商银行");
		// Returns the chosen bank in the result extra, as the picker would.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("result", icbc));
		bind("6000000000000001", "6000000000000001");
		assertEquals("卡号有误，请核对", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// The refused save must not reach the server.
		assertTrue(server.boundCards(PHONE).isEmpty());
	}
}
