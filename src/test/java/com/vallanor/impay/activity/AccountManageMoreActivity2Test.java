package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account tab opens each of its entries. */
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
		Object[][] entries = { { R.id.acc_settings_lay, SettingsActivity.class },
				{ R.id.acc_help_lay, HelpActivity.class }, { R.id.acc_share_lay, ShareActivity.class },
				{ R.id.acc_more_lay, MoreActivity.class }, { R.id.acc_records_lay, TransactionRecordActivity.class },
				{ R.id.acc_personal_info_lay, PersonalInfoActivity.class } };
		for (Object[] entry : entries) {
			menu.findViewById((Integer) entry[0]).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity((Class<? extends Activity>) entry[1], next).setup().get().isFinishing());
		}
	}
}
