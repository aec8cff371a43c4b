/*
 * Logs in through Session, registers a pending scan login T100 for app shop01 on the stub server,
 * and opens the main menu. Scanned codes reach AuthorizeActivity either through the menu's scan
 * path or directly through authorize(). confirm() taps the authorise button and waits, unless the
 * screen finished while starting. Tests check that the server binds the session's phone to the
 * code, along with the screen's text, button and result code. They also check that reused,
 * unreadable or mismatched codes bind nothing.
 */
package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** QR login: the logged-in app user authorises the web session whose code was scanned. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {
	/**
	 * tempCode and appId must match a scan login registered on the stub; name is percent-encoded
	 * and imgUrl is left empty.
	 */
	private static final String SCANNED = "https://open.example/auth?tempCode=T100&appId=shop01&name=%E5%95%86%E5%9F%8E"
			+ "&imgUrl=&scope=base&sign=ab12";
	private Session session;
	private MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		session = new Session("3");
		session.server.addScanLogin("T100", "shop01");
		menu = session.openMenu().get();
	}

	@After
	public void tearDown() {
		session.close();
	}

	private AuthorizeActivity authorize(String scanned) throws Exception {
		return confirm(Robolectric.buildActivity(AuthorizeActivity.class, new Intent().putExtra("scan_info", scanned))
				.setup().get());
	}

	private static AuthorizeActivity confirm(AuthorizeActivity authorize) throws Exception {
		// A code the screen cannot read makes it finish while starting, so there is no button
		// worth tapping.
		if (!authorize.isFinishing()) {
			authorize.findViewById(R.id.gotoBtn).performClick();
			await(authorize);
		}
		return authorize;
	}

	@Test
	public void confirmingLogsTheWebSessionInAsTheUser() throws Exception {
		AuthorizeActivity authorize = confirm(Screens.next(Session.scan(menu, SCANNED), AuthorizeActivity.class));
		assertEquals(Session.PHONE, session.server.scanLoginUser("T100"));
		assertEquals(authorize.getString(R.string.auth_success), ((TextView) authorize.findViewById(R.id.nameTv)).getText().toString());
		assertEquals(View.GONE, authorize.findViewById(R.id.gotoBtn).getVisibility());
		authorize.findViewById(R.id.sureBtn).performClick();
		// 100 is the result code the screen sets after a successful authorisation; the failure
		// path below leaves 0.
		assertEquals(100, shadowOf(authorize).getResultCode());
		assertTrue(authorize.isFinishing());
	}

	@Test
	public void usedOrUnreadableCodesAuthoriseNothing() throws Exception {
		authorize(SCANNED);
		// The first call used up T100, so this second call gets the failure text.
		AuthorizeActivity again = authorize(SCANNED);
		assertEquals(again.getString(R.string.auth_faile), ((TextView) again.findViewById(R.id.nameTv)).getText().toString());
		again.findViewById(R.id.sureBtn).performClick();
		assertEquals(0, shadowOf(again).getResultCode());

		AuthorizeActivity unreadable = authorize("https://open.example/auth");
		assertEquals("抱歉，二维码信息不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(unreadable.isFinishing());
		session.server.addScanLogin("T200", "shop01");
		// T200 is registered for shop01 but the scan names shop02, so the server must bind no user
		// to it.
		authorize(SCANNED.replace("T100", "T200").replace("shop01", "shop02"));
		assertNull(session.server.scanLoginUser("T200"));
	}
}
