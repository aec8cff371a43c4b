/*
 * Opens MoreActivity with an explicit intent. Each check clicks the version row and waits until a
 * toast or an alert dialog exists. The server's client version and forced flag decide which one
 * appears: 3.8.2 gives the info toast and sets SETTING_ISCLIENTUPDATE, 3.9.0 gives a dialog naming
 * V3.9.0 with a shown cancel button, a forced 4.0.0 gives a dialog that cannot be cancelled, and a
 * stopped server gives the no-response toast.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check of the 更多 screen, against the stand-in's current client version. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private Session session;
	private MoreActivity more;

	@Before
	public void setUp() {
		session = new Session("3");
		// opened as the account tab's 更多 entry opens it
		more = Robolectric.buildActivity(MoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		session.close();
	}

	private void check() throws Exception {
		more.findViewById(R.id.more_check_version_lay).performClick();
		// Either result ends the wait, so the earlier toast or dialog must be reset between
		// checks, or the wait would pass at once on the old one.
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void versionCheckTellsAnOldVersionFromTheCurrentOne() throws Exception {
		session.server.setClientVersion("3.8.2", false);
		check();
		assertEquals(more.getString(R.string.text_more_update_version_info), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SharedPreferences prefs = more.getSharedPreferences("SETTINGINFOS", 0);
		assertTrue(prefs.getBoolean("SETTING_ISCLIENTUPDATE", false));

		// Without this reset, the toast from the first check would satisfy the next wait and the
		// null-toast assertion.
		ShadowToast.reset();
		session.server.setClientVersion("3.9.0", false);
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("V3.9.0"));
		assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown()); // 取消: not forced
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aForcedUpdateCannotBeDeclinedAndNoAnswerIsReported() throws Exception {
		session.server.setClientVersion("4.0.0", true);
		check();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		// A forced dialog may have no negative button or a hidden one; either case counts as no
		// way to decline.
		assertFalse(cancel != null && cancel.isShown());

		// The forced dialog is cleared, so the next wait can only end on the toast from the failed
		// request.
		ShadowAlertDialog.reset();
		session.server.stop();
		check();
		assertEquals(more.getString(R.string.msg_error_net_no_response), ShadowToast.getTextOfLatestToast());
	}
}
