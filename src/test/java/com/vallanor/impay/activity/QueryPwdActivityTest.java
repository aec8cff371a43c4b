/*
 * Drives the query-password screen end to end against a StubServer. setUp registers a user, points
 * ServerSetting at the stub through a system property and logs in. It then reaches the screen by
 * clicking the password manager list's second row and building the activity from the intent that
 * click started. The shared verify helper types the login password, requests an SMS code and waits
 * until the code button's label leaves its idle text. It then types the code the stub recorded and
 * submits. The tests check what the stub stored as the query password, or that it stored nothing.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.type;
import static com.vallanor.impay.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Setting the query password (login password and SMS code, then 6 digits), opened from the password manager's second row. */
@RunWith(RobolectricTestRunner.class)
public class QueryPwdActivityTest {
	private static final String PHONE = "13800000031";
	private StubServer server;
	private ActivityController<QueryPwdActivity> controller;
	private QueryPwdActivity query;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		// A failed login ends the test here, before the password manager is opened.
		assertTrue(logIn(PHONE, "abc123"));
		PassWordManagerActivity manager = Robolectric.buildActivity(PassWordManagerActivity.class).setup().get();
		// The manager's layout root is the content frame's first child, and its child at index 1
		// must be the ListView; reordering that layout breaks the cast.
		ViewGroup root = (ViewGroup) ((ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
		((ListView) root.getChildAt(1)).performItemClick(null, 1, 1);
		// Robolectric records the started intent instead of launching it, so building from that
		// intent keeps whatever extras the manager passed.
		Intent opened = shadowOf(manager).getNextStartedActivity();
		assertEquals(QueryPwdActivity.class.getName(), opened.getComponent().getClassName());
		controller = Robolectric.buildActivity(QueryPwdActivity.class, opened).setup();
		query = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy(); // ends the code countdown's timer
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Types the login password, asks for the SMS code and waits for the countdown's first second. */
	private void verify(String loginPassword) throws Exception {
		type(query, R.id.et_correation_login_pwd, loginPassword);
		Button getCode = (Button) query.findViewById(R.id.btn_correction_get_validate_code);
		getCode.performClick();
		// await covers only the request thread, while the countdown label changes later through
		// the main looper, so until polls for that change.
		await(query);
		String idle = query.getString(R.string.text_get_validate_code);
		// The label differing from the idle text shows the code request was answered and the
		// countdown began; lastSmsCode is read only after that.
		until(() -> !idle.contentEquals(getCode.getText()));
		type(query, R.id.et_correction_validate_code, server.lastSmsCode(PHONE));
		query.findViewById(R.id.btn_correction_next).performClick();
		await(query);
	}

	@Test
	public void loginPasswordAndCodeThenSixDigitsSetTheQueryPassword() throws Exception {
		verify("abc123");
		// The complete button is looked up from the root view, so it is found wherever it sits
		// once the second step is shown.
		assertEquals(View.VISIBLE, query.findViewById(R.id.et_query_password).getRootView()
				.findViewById(R.id.btn_setting_complate).getVisibility());
		type(query, R.id.et_query_password, "135790");
		type(query, R.id.et_sure_password, "135790");
		query.findViewById(R.id.btn_setting_complate).performClick();
		await(query);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(query.isFinishing());
		// The stub keeps the value the screen sent, so this checks the request itself and not only
		// the toast.
		assertEquals("135790", server.queryPassword(PHONE));
	}

	@Test
	public void wrongLoginPasswordOrBadQueryPasswordSetsNothing() throws Exception {
		query.findViewById(R.id.btn_correction_next).performClick();
		type(query, R.id.et_correation_login_pwd, "abc123");
		query.findViewById(R.id.btn_correction_next).performClick();
		// With a login password but no code requested, the screen answers with its overdue-code
		// message.
		assertEquals(query.getString(R.string.text_check_get_overdue), ShadowToast.getTextOfLatestToast());

		verify("abc124");
		// A wrong login password keeps the password fields' container invisible and the code
		// button enabled, so a new code can be requested.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, ((View) query.findViewById(R.id.et_query_password).getParent()).getVisibility());
		assertTrue(query.findViewById(R.id.btn_correction_get_validate_code).isEnabled());

		verify("abc123");
		// Five digits are refused on the screen: the toast is checked without await, and the stub
		// still holds no query password.
		type(query, R.id.et_query_password, "13579");
		type(query, R.id.et_sure_password, "13579");
		query.findViewById(R.id.btn_setting_complate).performClick();
		assertEquals(query.getString(R.string.text_check_6pwd_in), ShadowToast.getTextOfLatestToast());
		assertNull(server.queryPassword(PHONE));
	}
}
