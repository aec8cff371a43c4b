package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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

/** Picking a bank from the list that the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class BankHeadListActivityTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(0);
		System.setProperty(ServerSetting.PROPERTY, server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	@Test
	public void listsTheServersBanksAndReturnsThePickedOne() throws Exception {
		BankHeadListActivity banks = Robolectric.buildActivity(BankHeadListActivity.class).setup().get();
		ListView list = (ListView) banks.findViewById(R.id.lvfac);
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) { // the screen's own thread posts the list
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		assertTrue(banks.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
		BankInfo bank = (BankInfo) shadowOf(banks).getResultIntent().getSerializableExtra("result");
		assertEquals("103", bank.getBankId());
		assertEquals("中国农业银行", bank.getBankName());
	}
}
