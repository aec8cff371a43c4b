/*
 * Drives the logged-in tab host under Robolectric. setUp marks the session's phone with setQxUser
 * on the server, opens the menu, and takes its first two fragments as the home and account tabs.
 * Every click or back key is followed by idling the main looper, so fragment changes and toasts
 * are in place before the assertions run. The second test opens another screen first, then turns
 * System.exit into a catchable exception so that the double-back exit can be checked.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.vallanor.impay.ui.rennemex.R;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The tab host after login: its two tabs, the startup queries, back and the double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private Session session;
	private MainMenuActivity menu;
	private Fragment home;
	private Fragment account;

	@Before
	public void setUp() throws Exception {
		session = new Session("3");
		session.server.setQxUser(Session.PHONE, true);
		menu = session.openMenu().get();
		// The tests rely on index 0 being home and index 1 being account; the account fragment is
		// not added until its tab is first opened.
		home = menu.fragments.get(0);
		account = menu.fragments.get(1);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so every test begins with a fresh session.
		session.close();
	}

	private void click(int id) {
		menu.findViewById(id).performClick();
		// Fragment transactions and toasts are posted to the main looper; without this idle, the
		// assertions would still see the state from before the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void back() {
		// Only a down event is sent, and the tests show it is enough to trigger the menu's back
		// handling.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensOnHomeAndSwitchesBetweenBothTabs() throws Exception {
		SharedPreferences prefs = menu.getSharedPreferences("SETTINGINFOS", 0);
		// The startup query writes this key while the menu opens, so the test waits for it before
		// reading its value.
		Session.await(() -> prefs.contains(Session.PHONE + "is_show_qixin"));
		assertTrue(prefs.getBoolean(Session.PHONE + "is_show_qixin", false)); // the startup isExits query
		assertTrue(home.isVisible());
		assertFalse(account.isAdded());

		click(R.id.img_left_menu);
		assertTrue(account.isVisible());
		assertTrue(home.isHidden());
		click(R.id.btn_back1);
		assertTrue(home.isVisible());
		assertTrue(account.isHidden());

		click(R.id.img_left_menu);
		back();
		assertTrue(home.isVisible());
		// A null toast shows that back on the account tab never reached the exit prompt.
		assertNull(ShadowToast.getTextOfLatestToast()); // back on the account tab only goes home
	}

	@Test
	public void doubleBackOnHomeClosesTheApp() throws Exception {
		// The started NoticeManageActivity is built so that it is a second live activity; its
		// finishing state is checked once the exit attempt is over.
		click(R.id.img_message_num); // a second registered screen, which closeApp must close too
		NoticeManageActivity notices = Robolectric
				.buildActivity(NoticeManageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		click(R.id.img_left_menu);
		click(R.id.btn_back1);
		back();
		assertEquals(menu.getString(R.string.text_confirm_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		// The empty checkPermission lets every other permission check through; only checkExit
		// throws, so System.exit(0) becomes an exception here and the JVM keeps running.
		SecurityManager exitStopper = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(exitStopper);
		try {
			back();
			fail("System.exit was not called");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Removed in finally so that a failed assertion cannot leave the exit blocked for
			// later tests.
			System.setSecurityManager(null);
		}
		// Both screens are already finishing when the exit throws, so they were finished before
		// System.exit was called.
		assertTrue(menu.isFinishing());
		assertTrue(notices.isFinishing());
	}
}
