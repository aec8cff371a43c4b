/*
 * Tests password recovery reached from LoginActivity's link. FindPasswordActivity takes the phone
 * and fetches the user's auth level, sends an SMS code, and checks name, ID and code.
 * ResetPasswordActivity then submits the new password. Whether the password changed is judged by
 * logging in afterwards with the old and the new one against StubServer. setUp leaves the find
 * screen with the phone typed in, and tearDown ends the screen's code countdown before clearing
 * the server setting and stopping the server.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.next;
import static com.vallanor.impay.activity.Screens.press;
import static com.vallanor.impay.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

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

/** Finding and resetting a password from the login screen's link: FindPasswordActivity, then ResetPasswordActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {
	private static final String PHONE = "13800000011";
	private StubServer server;
	private FindPasswordActivity find;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "old123!", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		logIn(PHONE, "old123!"); // an earlier login leaves the auth level stored; the login screen opens again (as a logout opens it)
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_find_password).performClick();
		// next builds the screen that the link click started, from the intent the login screen
		// sent.
		find = next(login, FindPasswordActivity.class);
		type(find, R.id.et_phoneNumber, PHONE); // 11 digits: the screen asks the server for the user's auth level
		await(find);
	}

	@After
	public void tearDown() throws Exception {
		Screens.endCountdown(find);
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Asks for the SMS code, fills name, ID and code, and submits the new password on the reset screen. */
	private ResetPasswordActivity reset(String name, String identity, String newPassword) throws Exception {
		find.findViewById(R.id.btn_get_validate_code).performClick();
		await(find);
		type(find, R.id.et_realName, name);
		type(find, R.id.et_identity, identity);
		// The code is the one StubServer recorded for PHONE, so this step works only after the
		// get-code click has reached the server.
		type(find, R.id.et_validate_code, server.lastSmsCode(PHONE));
		find.findViewById(R.id.btn_next).performClick();
		ResetPasswordActivity reset = next(find, ResetPasswordActivity.class);
		type(reset, R.id.et_new_password, newPassword);
		type(reset, R.id.et_confirm_password, newPassword);
		reset.findViewById(R.id.btn_ok).performClick();
		await(reset);
		return reset;
	}

	@Test
	public void verifiedUserResetsThePasswordAndLogsInWithTheNewOneOnly() throws Exception {
		// The auth level given in addUser reaches the find screen as the authFlag extra. For level
		// "3" the name and ID fields are shown.
		assertEquals("3", find.getIntent().getStringExtra("authFlag"));
		assertEquals(View.VISIBLE, find.findViewById(R.id.ll_userInfo).getVisibility());
		ResetPasswordActivity reset = reset("张三", "110101199001011234", "new456!");
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reset.getString(R.string.msg_success_find_password), shadowOf(done).getMessage());
		press(done, DialogInterface.BUTTON_POSITIVE);
		// Closing the success dialog finishes the reset screen with result code 128, the same code
		// the refusal path gives.
		assertEquals(128, shadowOf(reset).getResultCode());
		assertFalse(logIn(PHONE, "old123!"));
		assertTrue(logIn(PHONE, "new456!"));
	}

	@Test
	public void wrongNameOrIdIsRefusedByTheServerAndKeepsThePassword() throws Exception {
		ResetPasswordActivity reset = reset("李四", "110101199001011234", "new456!");
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		// Only the ending of the refusal message is checked: the service number it closes with.
		assertTrue(shadowOf(refused).getMessage().toString().endsWith("400-000-0000"));
		press(refused, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(128, shadowOf(reset).getResultCode());
		// The negative button both sets result 128 and finishes the reset screen.
		assertTrue(reset.isFinishing());
		assertFalse(logIn(PHONE, "new456!"));
		assertTrue(logIn(PHONE, "old123!"));
	}

	@Test
	public void incompleteFormsStayOnTheScreen() throws Exception {
		type(find, R.id.et_realName, "张三李四王五赵"); // a name without a middle dot is 2 to 6 characters
		find.findViewById(R.id.btn_next).performClick();
		// The over-long name gets the same toast as an empty one, and the form goes no further.
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_realName, "张三");
		type(find, R.id.et_identity, "110101199001011234");
		type(find, R.id.et_validate_code, "123456");
		// The form is otherwise filled in, but no code was requested in this test, so the screen
		// asks for one first.
		find.findViewById(R.id.btn_next).performClick();
		assertEquals(find.getString(R.string.hint_get_validate_code_first), ShadowToast.getTextOfLatestToast());
		// Fourteen digits is not a valid ID length, so the ID check now fails before the code
		// check is reached.
		type(find, R.id.et_identity, "11010119900101");
		find.findViewById(R.id.btn_next).performClick();
		assertEquals(find.getString(R.string.hint_user_identity_wrong), ShadowToast.getTextOfLatestToast());
		type(find, R.id.et_phoneNumber, "1380000");
		find.findViewById(R.id.btn_get_validate_code).performClick();
		assertEquals(find.getString(R.string.hint_phone_number_length_error), ShadowToast.getTextOfLatestToast());
		// A seven-digit phone is refused on the screen: the server records no code for it and no
		// next screen is started.
		assertNull(server.lastSmsCode("1380000"));
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
