package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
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

/** Sign-up against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterMainActivityTest {
	private StubServer server;
	private RegisterMainActivity register;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		register = Robolectric.buildActivity(RegisterMainActivity.class).setup().get();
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
		getCode("13900000002");
		assertFalse(register.findViewById(R.id.btn_get_validate_code).isEnabled());
		type(register, R.id.et_password, "abc123!");
		type(register, R.id.et_validate_code, server.lastSmsCode("13900000002"));
		register.findViewById(R.id.btn_commit).performClick();
		await(register);

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(register.getString(R.string.msg_success_wallet_register), shadowOf(done).getMessage());
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		assertTrue(register.isFinishing());
		assertTrue(logIn("13900000002", "abc123!"));
	}

	@Test
	public void badNumbersAndTakenNumbersAreRefused() throws Exception {
		getCode("");
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		getCode("1390000");
		assertEquals(register.getString(R.string.hint_phone_number_length_error), ShadowToast.getTextOfLatestToast());
		assertNull(register.actionThread);
		assertNull(server.lastSmsCode("1390000"));

		server.addUser("13900000003", "abc123!");
		getCode("13900000003");
		AlertDialog taken = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(taken);
		assertEquals(register.getString(R.string.msg_go_login), shadowOf(taken).getMessage());
		assertNull(server.lastSmsCode("13900000003"));
		press(taken, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0x70000001, shadowOf(register).getResultCode());
		assertEquals("13900000003", shadowOf(register).getResultIntent().getStringExtra("phoneNumber"));
	}

	@Test
	public void weakPasswordIsRefusedBeforeAnyRequest() throws Exception {
		getCode("13900000004");
		Thread codeRequest = register.actionThread;
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_validate_code, server.lastSmsCode("13900000004"));
		register.findViewById(R.id.btn_commit).performClick();
		assertEquals("密码复杂度（必须数字，字母，字符）", ShadowToast.getTextOfLatestToast());
		assertTrue(codeRequest == register.actionThread);
		assertFalse(logIn("13900000004", "abc123"));
	}
}
