/*
 * Seeds one reader terminal and one bound card for a logged-in user, opens MyswiperListActivity,
 * awaits its requests, and reads the rows straight from the list adapter. With one of each, the
 * count is 2: row 0 is the reader and row 1 is the card.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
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

/** The user's readers and withdrawal cards as the backend stand-in holds them. */
@RunWith(RobolectricTestRunner.class)
public class MyswiperListActivityTest {
	private static final String PHONE = "13800000001";
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start(0);
		server.addUser(PHONE, "abc123", "张三", "3", "110101199001011234", "01", "");
		System.setProperty(ServerSetting.PROPERTY, server.url());
		Screens.logIn(PHONE, "abc123");
	}

	@After
	public void tearDown() {
		System.clearProperty(ServerSetting.PROPERTY);
		server.stop();
	}

	@Test
	public void listsTheBoundReadersAndCards() throws Exception {
		// Both are added before the screen is built, so the requests it sends on opening already
		// find them.
		server.addTerminal(PHONE, "T0001234");
		server.bindBankCard(PHONE, "01", "6222020000000001");
		MyswiperListActivity swipers = Robolectric.buildActivity(MyswiperListActivity.class).setup().get();
		Screens.await(swipers);

		ListAdapter rows = ((android.widget.ListView) swipers.findViewById(R.id.lvfi)).getAdapter();
		assertEquals(2, rows.getCount());
		// Used only as the parent that getView inflates each row against.
		FrameLayout parent = new FrameLayout(swipers);
		View reader = rows.getView(0, null, parent);
		// The adapter shows the reader row as the label, two spaces and the terminal id.
		assertEquals("刷卡器  T0001234", ((TextView) reader.findViewById(R.id.tv_swiper)).getText().toString());
		View card = rows.getView(1, null, parent);
		assertEquals("6222020000000001", ((TextView) card.findViewById(R.id.tv_card)).getText().toString());
	}
}
