/*
 * Tests LoginActivity against a StubServer with one user. A right password stores the login in the
 * "SETTINGINFOS" preferences and moves on to MainMenuActivity, a wrong one shows the server's
 * message, and empty fields are refused before any request. setUp points ServerSetting at the
 * server before the screen is built, and tearDown clears it and stops the server.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowToast;

/** The login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.addUser("13800000001", "abc123", "张三", "3", "110101199001011234", "01", "z@example.com");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private void submit(String phone, String pwd) throws Exception {
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// The asserts run only after Screens.await, once the login answer has been handled on the
		// screen.
		Screens.await(login);
	}

	private SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and the file name must match the one the login screen writes to.
		return login.getSharedPreferences("SETTINGINFOS", 0);
	}

	@Test
	public void rightPasswordStoresTheLoginAndOpensTheMainMenu() throws Exception {
		submit("13800000001", "abc123");
		assertTrue(prefs().getBoolean("isLogin", false));
		assertEquals("13800000001", prefs().getString("BINDPHONENUM", ""));
		assertEquals("张三", prefs().getString("realName", ""));
		assertEquals("3", prefs().getString("authFlag", ""));
		// Only the token's presence is checked, since its value comes from the server.
		assertFalse(prefs().getString("token", "").isEmpty());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
		// The login screen finishes itself once it has started the menu.
		assertTrue(login.isFinishing());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
		assertFalse(menu.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStaysLoggedOut() throws Exception {
		submit("13800000001", "wrong1");
		assertFalse(prefs().getBoolean("isLogin", false));
		// A failed login stores nothing and starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAreAnsweredBeforeAnyRequest() throws Exception {
		submit("", "abc123");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		submit("13800000001", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A still-null actionThread shows that neither empty field started a request.
		assertNull(login.actionThread);
	}
}
