package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.CreditCardIdentificationInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Checking a credit card (SMS code to the bank's phone) from the list of checked cards, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardCertListActivityTest {
	private static final String PHONE = "13800000001";
	private static final String BANK_PHONE = "13900000002";
	private StubServer server;
	private ActivityController<CreditCardCertListActivity> controller;
	private CreditCardCertListActivity list;
	private IntentForResult add;
	private CreditCardCertActivity cert;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn(PHONE, "abc123");
		// as the account tab opens it (AccountManageMoreActivity2)
		controller = Robolectric.buildActivity(CreditCardCertListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CreditCardCertListActivity.class)).setup();
		list = controller.get();
		Screens.await(list);
		list.findViewById(R.id.btn_add).performClick();
		add = shadowOf(list).getNextStartedActivityForResult();
		cert = Robolectric.buildActivity(CreditCardCertActivity.class, add.intent).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Card number and bank phone, the SMS code the server sent there (or another), then the check. */
	private void check(String cardNo, boolean rightCode) throws Exception {
		type(cert, R.id.et_cardid, cardNo);
		type(cert, R.id.phone, BANK_PHONE);
		cert.findViewById(R.id.getCodeBtn).performClick();
		Screens.await(cert);
		String code = server.lastSmsCode(BANK_PHONE);
		type(cert, R.id.duanxinCodeEd, rightCode ? code : code.equals("000000") ? "111111" : "000000");
		cert.findViewById(R.id.btn_ok).performClick();
		Screens.await(cert);
	}

	@Test
	public void checksACreditCardAndTheListShowsItPassed() throws Exception {
		check("6225750000000001", true);
		assertTrue(cert.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cert).getResultCode());

		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(cert).getResultIntent());
		controller.pause().stop().restart().resume(); // back on the list: it asks again (restart() runs onStart too)
		Screens.await(list);
		ListView cards = (ListView) list.findViewById(R.id.cardList);
		assertEquals(1, cards.getAdapter().getCount());
		CreditCardIdentificationInfo card = (CreditCardIdentificationInfo) cards.getAdapter().getItem(0);
		assertEquals("6225750000000001", card.getAccountNo());
		assertEquals("S", card.getIdentificationState());

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(129, shadowOf(list).getResultCode());
	}

	@Test
	public void aWrongCodeOrADebitCardIsNotChecked() throws Exception {
		check("6225750000000001", false);
		assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("", ((TextView) cert.findViewById(R.id.duanxinCodeEd)).getText().toString());

		check("6222020000000001", true);
		assertEquals(cert.getString(R.string.hint_card_no_accept),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(cert.isFinishing());
		controller.pause().stop().restart().resume();
		Screens.await(list);
		assertEquals(0, ((ListView) list.findViewById(R.id.cardList)).getAdapter().getCount());
	}
}
