/*
 * Uses Session to log in and open the main menu, then opens the side menu and idles the main
 * looper so its views are ready before they are clicked. One test taps every account entry and
 * checks which screen each starts, and that each screen builds without finishing itself. The other
 * walks from settings through safe exit and its confirm dialog to the login screen. It then checks
 * that the token is gone and that the account button now asks for login again. tearDown closes the
 * session after each test.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The account tab opens each of its entries; its settings' logout ends the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageMoreActivity2Test {
	private final Session session = new Session("3");

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void entriesOpenTheirScreens() throws Exception {
		MainMenuActivity menu = session.openMenu().get();
		menu.findViewById(R.id.img_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pairs each account entry's view id with the activity class that entry must start.
		Object[][] entries = { { R.id.acc_settings_lay, SettingsActivity.class },
				{ R.id.acc_help_lay, HelpActivity.class }, { R.id.acc_share_lay, ShareActivity.class },
				{ R.id.acc_more_lay, MoreActivity.class }, { R.id.acc_records_lay, TransactionRecordActivity.class },
				{ R.id.acc_personal_info_lay, PersonalInfoActivity.class } };
		for (Object[] entry : entries) {
			menu.findViewById((Integer) entry[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own click produced.
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			// Building the target from the captured intent proves it does not finish on start with
			// what the menu passes it.
			assertFalse(Robolectric.buildActivity((Class<? extends Activity>) entry[1], next).setup().get().isFinishing());
		}
	}

	@Test
	public void logoutEndsTheLoginSoTheMenuAsksForItAgain() throws Exception {
		MainMenuActivity menu = session.openMenu().get();
		menu.findViewById(R.id.img_left_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		menu.findViewById(R.id.acc_settings_lay).performClick();
		SettingsActivity settings = Screens.next(menu, SettingsActivity.class);
		settings.findViewById(R.id.setting_btn_safe_exit).performClick();
		// Confirms the logout dialog; without this no login screen is started.
		Screens.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Screens.next(settings, LoginActivity.class);
		// Logout must remove the token key from the menu's preferences, not only open the login
		// screen.
		assertFalse(menu.mSettings.contains("token"));

		menu.findViewById(R.id.ll_account).performClick();
		// Once no token is stored, the account button starts login for a result.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
