/*
 * setUp walks the whole add-card path. It opens CardInfoListActivity, clicks add, builds the
 * CardBindActivity from the started intent and binds the server's prepaid card. It then accepts
 * the success dialog and hands the bind screen's result back to the list, so each test begins with
 * two rows: the card, then the account. press opens a row's actions by clicking its name, clicks
 * one action inside that row and waits for the list's request. The tests check the rows left after
 * an unbind and the server balance after a merge, which asks for the password on a popup keyboard.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The user's prepaid cards: add one through the bind screen, then unbind it or merge its balance into the account. */
@RunWith(RobolectricTestRunner.class)
public class CardInfoListActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;
	private CardInfoListActivity list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		server.addPrepaidCard("8888000011112222", "123456", 5000);
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn(PHONE, "abc123");
		list = Robolectric.buildActivity(CardInfoListActivity.class).setup().get();
		// Lets the list's first request finish before the add flow starts.
		Screens.await(list);

		// btn_add_card opens the bind screen; its result updates the list
		list.findViewById(R.id.btn_add_card).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		CardBindActivity bind = Robolectric.buildActivity(CardBindActivity.class, add).setup().get();
		((EditText) bind.findViewById(R.id.et_cardid)).setText("8888000011112222");
		((EditText) bind.findViewById(R.id.et_cardpwd)).setText("123456");
		bind.findViewById(R.id.btn_ok).performClick();
		Screens.await(bind);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// receiveResult delivers the bind screen's result intent to the list as the system would
		// when that screen returns; the list updates its rows from it.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	private LinearLayout rows() {
		return (LinearLayout) list.findViewById(R.id.rlframe);
	}

	private void press(int row, int button) throws Exception {
		rows().getChildAt(row).findViewById(R.id.tvcl_cardname).performClick(); // opens the row's actions
		rows().getChildAt(row).findViewById(button).performClick();
		Screens.await(list);
	}

	@Test
	public void theBoundCardIsListedAboveTheAccountAndCanBeUnbound() throws Exception {
		// Two rows: the bound card at index 0 and the account at index 1.
		assertEquals(2, rows().getChildCount());
		assertEquals("预付卡8888000011112222", ((TextView) rows().getChildAt(0).findViewById(R.id.tvcl_cardname)).getText());
		assertEquals(list.getString(R.string.text_union_account), ((TextView) rows().getChildAt(1).findViewById(R.id.tvcl_cardname)).getText().toString());

		press(0, R.id.btn_action02);
		// After the unbind only the account row is left.
		assertEquals(1, rows().getChildCount());
	}

	@Test
	public void mergingMovesTheCardBalanceIntoTheAccount() throws Exception {
		press(0, R.id.btn_action03);
		// The merge's password pad is a popup window, found as the latest one the application
		// opened.
		PopupWindow keyboard = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pad = keyboard.getContentView();
		((EditText) pad.findViewById(R.id.et_password)).setText("abc123");
		pad.findViewById(R.id.btn_confirm).performClick();
		Screens.await(list);
		// The account now holds the card's 5000.
		assertEquals(5000, server.balance(PHONE));
	}
}
