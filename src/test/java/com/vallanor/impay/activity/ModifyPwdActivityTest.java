/*
 * Each test starts a server with one user, sets its URL as the ServerSetting property, logs in,
 * and reaches ModifyPwdActivity by clicking the first row of the password manager. submit fills
 * the old, new and confirm fields, presses OK and awaits the screen. The tests then check the
 * toast, whether the screen is finishing, and which password logs in afterwards, so a change is
 * proven at the server and not only on screen.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.next;
import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;

import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the login password, opened from the password manager's first row, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {
	private static final String PHONE = "13800000021";
	private StubServer server;
	private ModifyPwdActivity modify;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		// logIn returns whether the login succeeded; the tests reuse it later to tell which
		// password the server now accepts.
		assertTrue(logIn(PHONE, "abc123"));
		PassWordManagerActivity manager = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
		// This follows the layout order: the content root's child 1 is the row list, so a
		// reordered layout breaks the lookup.
		ViewGroup root = (ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		ListView rows = (ListView) root.getChildAt(1);
		// Clicks position 0, the first row, with no row view.
		rows.performItemClick(null, 0, 0);
		modify = next(manager, ModifyPwdActivity.class);
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private void submit(String old, String newPassword, String confirm) throws Exception {
		type(modify, R.id.et_old_password, old);
		type(modify, R.id.et_new_password, newPassword);
		type(modify, R.id.et_confirm_password, confirm);
		modify.findViewById(R.id.btn_ok).performClick();
		// Awaited before any assertion, so the reply to a request, if one was sent, has been
		// handled and its toast shown.
		await(modify);
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		submit("abc123", "new456", "new456");
		assertEquals(modify.getString(R.string.msg_success_modify_password), ShadowToast.getTextOfLatestToast());
		assertTrue(modify.isFinishing());
		assertFalse(logIn(PHONE, "abc123"));
		assertTrue(logIn(PHONE, "new456"));
	}

	@Test
	public void wrongOldPasswordAndBadNewOnesLeaveThePassword() throws Exception {
		submit("abc124", "new456", "new456");
		// This expected text is a literal, unlike the resource strings checked below, so it comes
		// from the server's reply.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
		// This keeps the thread of the one request sent. The next three submits (five characters,
		// less than six; a mismatched confirm; new equal to old) are refused on the screen, so
		// actionThread must still be the same object.
		Thread sent = modify.actionThread;
		submit("abc123", "new45", "new45");
		assertEquals(modify.getString(R.string.msg_error_password_length_less_than_six), ShadowToast.getTextOfLatestToast());
		submit("abc123", "new456", "new457");
		assertEquals(modify.getString(R.string.hint_password_not_match), ShadowToast.getTextOfLatestToast());
		submit("abc123", "abc123", "abc123");
		assertEquals(modify.getString(R.string.msg_error_password_not_changed), ShadowToast.getTextOfLatestToast());
		assertTrue(sent == modify.actionThread);
		// Nothing was changed, so the old password still logs in.
		assertTrue(logIn(PHONE, "abc123"));
	}
}
