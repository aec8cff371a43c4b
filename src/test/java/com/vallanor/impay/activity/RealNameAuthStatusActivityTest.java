/*
 * Checks that the real-name status screen shows the review result held by the stub server and
 * saves it to preferences. setUp registers a user and logs in. open builds the screen with the
 * flag read from SETTINGINFOS as the authFlag extra, waits for the query thread to appear and then
 * awaits its answer. The test changes the stub's result between two openings, so the second
 * opening is passed the flag the first one saved.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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

/** The real-name state screen shows what the server's review says. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthStatusActivityTest {
	private static final String PHONE = "13800000051";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "赵六", "2", "110101199303031236", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		assertTrue(logIn(PHONE, "abc123"));
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Opens the screen as the main menu does (the stored flag as extra) and waits for its query to be answered. */
	private RealNameAuthStatusActivity open() throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, and "0" is the extra used when no flag has been stored
		// yet.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
		RealNameAuthStatusActivity status = Robolectric.buildActivity(RealNameAuthStatusActivity.class,
				new Intent().putExtra("authFlag", prefs.getString("authFlag", "0"))).setup().get();
		until(() -> status.actionThread != null); // the query starts from a timer thread
		await(status);
		return status;
	}

	@Test
	public void refusalWithItsRemarkThenApproval() throws Exception {
		// Result "4" with a remark: the remark becomes the notice, the choice row stays visible,
		// the credit-card button is hidden and the failure image is shown.
		server.setAuthResult(PHONE, "4", "照片模糊，请重新上传");
		RealNameAuthStatusActivity status = open();
		assertEquals("照片模糊，请重新上传", ((TextView) status.findViewById(R.id.tv_authNotice)).getText().toString());
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_authChoise).getVisibility());
		assertEquals(View.GONE, status.findViewById(R.id.btn_creditCardAuth).getVisibility());
		assertEquals(R.drawable.auth_failed, shadowOf(((ImageView) status.findViewById(R.id.iv_authStatusPic))
				.getDrawable()).getCreatedFromResId());
		// The screen saves the flag from the server's answer, so the next open passes "4" as its
		// extra.
		assertEquals("4", status.mSettings.getString("authFlag", ""));

		// Result "3" with no remark hides the choice row and shows the success image.
		server.setAuthResult(PHONE, "3", "");
		status = open();
		assertEquals(View.GONE, status.findViewById(R.id.ll_authChoise).getVisibility());
		assertEquals(R.drawable.auth_success, shadowOf(((ImageView) status.findViewById(R.id.iv_authStatusPic))
				.getDrawable()).getCreatedFromResId());
		assertEquals("3", status.mSettings.getString("authFlag", ""));
	}
}
