/*
 * Each test starts a server holding one logged-in user and one prepaid card with password and a
 * balance of 5000, then opens CardBindActivity. submit fills in the card number and password,
 * clicks OK and waits for the screen's request. The tests then check either the success path
 * (dialog, then a finished screen returning RESULT_OK with the card in its cardInfo extra) or the
 * toast for each refused input.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a prepaid card to the account against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardBindActivityTest {
	private StubServer server;
	private CardBindActivity bind;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser("13800000001", "abc123", "张三", "3", "110101199001011234", "01", "");
		// The first test sends this number with spaces and still binds the card; the result holds
		// the number without spaces.
		server.addPrepaidCard("8888000011112222", "123456", 5000);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn("13800000001", "abc123");
		bind = Robolectric.buildActivity(CardBindActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private void submit(String cardNo, String password) throws Exception {
		((EditText) bind.findViewById(R.id.et_cardid)).setText(cardNo);
		((EditText) bind.findViewById(R.id.et_cardpwd)).setText(password);
		bind.findViewById(R.id.btn_ok).performClick();
		// Waits for the request the click started; for empty fields no request is made, as the
		// actionThread check below shows.
		Screens.await(bind);
	}

	@Test
	public void bindsTheCardAndReturnsTheUsersCardList() throws Exception {
		submit("8888 0000 1111 2222", "123456");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the dialog's button posted, so the screen has finished and set its result
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bind.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		assertTrue(shadowOf(bind).getResultIntent().getStringExtra("cardInfo").contains("8888000011112222"));
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		submit("", "123456");
		assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
		submit("8888000011112222", "");
		assertEquals("卡密码不能为空", ShadowToast.getTextOfLatestToast());
		// Both empty-field refusals happen on the screen itself: no request thread was ever
		// started.
		assertNull(bind.actionThread);
		submit("8888000011112222", "654321");
		assertEquals("卡密码错误", ShadowToast.getTextOfLatestToast());
		// Only a successful bind shows a dialog, so none exists after a wrong password.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
