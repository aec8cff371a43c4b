/*
 * Fills a StubServer with 25 branches of bank 102 in province 11 and city 1100, plus one in
 * another city and one of another bank. It then opens the branch list for a BankInfo naming that
 * bank and city. The first page, fetched in setUp, holds 20 rows and a next-page footer. Tests
 * page forward, pick a row and search by keyword, checking that only branches of the chosen bank
 * and city appear.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.vallanor.impay.data.BankInfo;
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

/** Branches of the chosen bank in the chosen city, 20 a page, searched by name. */
@RunWith(RobolectricTestRunner.class)
public class BankBranchListActivityTest {
	private StubServer server;
	private BankBranchListActivity branches;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		for (int i = 1; i <= 25; i++) {
			server.addBranch("B" + i, "102", "11", "1100", "中国工商银行北京支行" + i);
		}
		// The same bank in another city, and another bank in the same city; neither may appear in
		// any count below.
		server.addBranch("C1", "102", "31", "3100", "中国工商银行上海支行");
		server.addBranch("D1", "103", "11", "1100", "中国农业银行北京支行");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		BankInfo bank = new BankInfo();
		bank.setBankId("102");
		bank.setBankProvinceId("11");
		bank.setBankCityId("1100");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BankBranchListActivity.class).putExtra("bank", bank);
		branches = Robolectric.buildActivity(BankBranchListActivity.class, open).setup().get();
		// Waits for the first page before list is read.
		Screens.await(branches);
		list = (ListView) branches.findViewById(R.id.lv_passenger);
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	@Test
	public void pagesThroughTheCitysBranchesAndReturnsThePickedOne() throws Exception {
		// getCount includes footer views, so the footer is subtracted to count branches.
		assertEquals(20, list.getCount() - list.getFooterViewsCount());
		assertEquals(1, list.getFooterViewsCount());
		list.findViewById(R.id.next_page).performClick();
		Screens.await(branches);
		// 20 + 5 = 25, so the second page is appended to the first rather than replacing it.
		assertEquals(25, list.getCount());
		assertEquals(0, list.getFooterViewsCount()); // the last page removes "next page"

		// Position 24 is the 25th branch, B25, and it is the last row now that the footer is gone.
		shadowOf(list).performItemClick(24);
		assertEquals(Activity.RESULT_OK, shadowOf(branches).getResultCode());
		BankInfo branch = (BankInfo) shadowOf(branches).getResultIntent().getSerializableExtra("result");
		assertEquals("B25", branch.getBankId());
		assertEquals("中国工商银行北京支行25", branch.getBankName());
	}

	@Test
	public void searchStartsOverWithTheBranchesWhoseNameHasTheKeyword() throws Exception {
		((EditText) branches.findViewById(R.id.etKeyword)).setText("支行2");
		branches.findViewById(R.id.btnSearch).performClick();
		Screens.await(branches);
		// Only branches of the chosen bank and city are searched, so the other-city and other-bank
		// rows stay out of the seven.
		assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount()); // 2, 20..25
	}
}
