package com.vallanor.impay.volleynetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.https.ServerSetting;
import com.vallanor.impay.stubserver.StubServer;
import com.vallanor.impay.utils.RSAHelper;
import com.vallanor.impay.xml.IpayXMLData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The volley stack: a signed JFPay request to the unified endpoint and its answer on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class JFRequestTest {
	private static final String PHONE = "13800138000";
	private StubServer server;
	private Activity activity;
	private String[] answer;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Posts the request and idles the main looper until the listener has its answer: {"ok", token} or {code, message}. */
	private void post(JMap j) throws Exception {
		answer = null;
		JFRequest.post(activity, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				answer = new String[] { "ok", xmlData.getToken() };
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				answer = new String[] { errorCode, errorMessage };
			}
		});
		for (int i = 0; i < 1000 && answer == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void login(String pwd) throws Exception {
		JMap j = new JMap();
		j.putValues("application", "UserLogin");
		j.putValues("mobileNo", PHONE);
		j.putValues("password", new RSAHelper().getPwdEncipher(pwd, PHONE));
		post(j);
	}

	@Test
	public void userLoginAnswersTheTokenOrTheServersMessage() throws Exception {
		login("abc123");
		assertEquals("ok", answer[0]);
		assertFalse(answer[1] == null || answer[1].isEmpty());
		login("wrong1");
		assertEquals("", answer[0]);
		assertEquals("密码错误", answer[1]);
	}

	@Test
	public void anExpiredSessionSendsTheUserBackToLogin() throws Exception {
		JMap j = new JMap();
		j.putValues("application", "RenneMexAcctEnquiry");
		post(j);
		assertEquals("", answer[0]);
		assertEquals("", answer[1]);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("登录已过期，请重新登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
