/*
 * Each test starts a fresh StubServer, adds one user, points the app at the server through the
 * ServerSetting system property and logs that user in. The test marks the user as bound on the
 * server, opens BundWxActivity and waits for the unbind panel. It then clicks unbind and checks
 * the panels, the server's bound flag and the screen's saved setting. tearDown clears the property
 * before stopping the server, so no later test is left pointing at a stopped address.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.logIn;
import static com.vallanor.impay.activity.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

/** The WeChat binding screen: it shows the state the server holds and unbinds. */
@RunWith(RobolectricTestRunner.class)
public class BundWxActivityTest {
	private static final String PHONE = "13800000081";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		// The assertion stops the test here if login fails, rather than letting the screen fail
		// later for an unrelated reason.
		assertTrue(logIn(PHONE, "abc123"));
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	/** Waits for the panel (the requests run on threads the screen does not keep). */
	private static void awaitPanel(View panel, int visibility) throws InterruptedException {
		until(() -> panel.getVisibility() == visibility);
		// until may return without the condition holding; this assertion then reports both the
		// expected and the actual visibility.
		assertEquals(visibility, panel.getVisibility());
	}

	@Test
	public void boundUserSeesTheUnbindPanelAndUnbinds() throws Exception {
		// The bound state is set on the server before the screen is built, so the screen's first
		// request already sees it.
		server.setWxBound(PHONE, true);
		BundWxActivity bund = Robolectric.buildActivity(BundWxActivity.class, new Intent().putExtra("bundFlag", "1"))
				.setup().get();
		awaitPanel(bund.findViewById(R.id.rl_unband), View.VISIBLE);
		assertEquals(View.GONE, bund.findViewById(R.id.ll_content).getVisibility());

		bund.findViewById(R.id.btn_unbandwx).performClick();
		awaitPanel(bund.findViewById(R.id.ll_content), View.VISIBLE);
		assertEquals(View.GONE, bund.findViewById(R.id.rl_unband).getVisibility());
		assertFalse(server.isWxBound(PHONE));
		// After unbinding, the screen's settings hold "1" under wx_user_code.
		assertEquals("1", bund.mSettings.getString("wx_user_code", ""));

		bund.findViewById(R.id.btn_back).performClick();
		// Going back after an unbind ends the screen with result code 3, which the caller
		// receives.
		assertEquals(3, shadowOf(bund).getResultCode());
	}
}
