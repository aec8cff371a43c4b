/*
 * Exercises sign-up, which starts from the login screen's link carrying the phone number and
 * password typed there. openSignUp builds RegisterMainActivity from the intent the link started,
 * and getCode types a phone number and requests a code. answer hands the sign-up screen's result
 * back to the login screen by hand. Each test checks the screen's feedback and what the StubServer
 * recorded, such as the SMS codes it issued. tearDown ends the SMS countdown before stopping the
 * server, so no tick thread outlives the test.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.next;
import static com.vallanor.impay.activity.Screens.press;
import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/** Sign-up from the login screen's link, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterMainActivityTest {
	private StubServer server;
	private LoginActivity login;
	private RegisterMainActivity register;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The login screen's sign-up link, with what is typed on the login screen. */
	private void openSignUp(String phone, String password) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_pwd, password);
		login.findViewById(R.id.tv_register).performClick();
		register = next(login, RegisterMainActivity.class);
	}

	/** The sign-up screen's answer, back on the login screen. */
	private void answer() {
		// Robolectric does not deliver results between activities, so the result code and intent
		// are passed to the login screen here.
		shadowOf(login).receiveResult(register.getIntent(), shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
	}

	@After
	public void tearDown() throws Exception {
		Screens.endCountdown(register);
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private void getCode(String phone) throws Exception {
		type(register, R.id.et_phoneNumber, phone);
		register.findViewById(R.id.btn_get_validate_code).performClick();
		await(register);
	}

	@Test
	public void signUpWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
		openSignUp("13900000002", "abc123!");
		getCode("13900000002");
		// The button stays disabled while the countdown that follows a successful request is
		// running.
		assertFalse(register.findViewById(R.id.btn_get_validate_code).isEnabled());
		// The password typed on the login screen has been carried into the sign-up form.
		assertEquals("abc123!", ((EditText) register.findViewById(R.id.et_password)).getText().toString());
		type(register, R.id.et_validate_code, server.lastSmsCode("13900000002"));
		register.findViewById(R.id.btn_commit).performClick();
		await(register);

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.msg_success_wallet_register), shadowOf(done).getMessage());
		press(done, DialogInterface.BUTTON_POSITIVE);
		// Pressing the dialog's positive button is what sets RESULT_OK and finishes the screen.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		answer();
		login.findViewById(R.id.btn_login).performClick();
		await(login);
		// This login succeeds only if the stub created the account, so the stored isLogin flag and
		// the member1 phone number confirm the sign-up.
		assertTrue(login.mSettings.getBoolean("isLogin", false));
		assertEquals("13900000002", login.mSettings.getString("member1", ""));
	}

	@Test
	public void badNumbersAndTakenNumbersAreRefused() throws Exception {
		openSignUp("", "");
		// Empty and seven-digit numbers are refused on the screen: no request thread is started
		// and the stub issues no code.
		getCode("");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		getCode("1390000");
		assertEquals(register.getString(R.string.hint_phone_number_length_error), ShadowToast.getTextOfLatestToast());
		assertNull(register.actionThread);
		assertNull(server.lastSmsCode("1390000"));

		// A number already registered gets no code from the stub, and the dialog offers to log in
		// instead.
		server.addUser("13900000003", "abc123!");
		getCode("13900000003");
		AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(taken);
		assertEquals(register.getString(R.string.msg_go_login), shadowOf(taken).getMessage());
		assertNull(server.lastSmsCode("13900000003"));
		press(taken, DialogInterface.BUTTON_POSITIVE);
		// The positive button returns this result code, and the login screen then fills in the
		// taken number.
		assertEquals(0x70000001, shadowOf(register).getResultCode());
		answer();
		assertEquals("13900000003", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
	}

	@Test
	public void weakPasswordIsRefusedBeforeAnyRequest() throws Exception {
		openSignUp("", "");
		// The code request for a new number succeeds, and its thread is kept to show that the
		// commit starts no new one.
		getCode("13900000004");
		Thread codeRequest = register.actionThread;
		// abc123 has no symbol, so the screen rejects it on complexity before any request, and
		// actionThread is still the code request's thread.
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_validate_code, server.lastSmsCode("13900000004"));
		register.findViewById(R.id.btn_commit).performClick();
		assertEquals("密码复杂度（必须数字，字母，字符）", ShadowToast.getTextOfLatestToast());
		assertTrue(codeRequest == register.actionThread);
		// The stub never created the account, so logging in with it fails.
		assertFalse(logIn("13900000004", "abc123"));
	}
}
