/*
 * Checks the transaction records list with a PaySession. Eleven card payments are made first, then
 * the list is opened and its paging and detail screen are checked. The first page holds ten rows
 * with the newest amount on top. The next page appends the eleventh row and removes the footer.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The records list: the payments made, newest first, ten a page; a tap opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRecordActivityTest {
	private PaySession session;

	@Before
	public void setUp() throws Exception {
		session = new PaySession();
	}

	@After
	public void tearDown() {
		session.stop();
	}

	@Test
	public void listPagesAndOpensADetail() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Amounts are in cents: the i-th payment is 100*i, shown as i.00, so the newest is
			// 11.00 and the oldest 1.00.
			PaySession.cardPay(Integer.toString(100 * i));
		}
		TransactionRecordActivity records = Robolectric.buildActivity(TransactionRecordActivity.class).setup().get();
		PaySession.await(records);
		ListView list = (ListView) records.findViewById(R.id.lv_passenger);
		// Footer views count in the adapter's total, so they are subtracted to get the number of
		// records.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("11.00", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("amount"));

		records.findViewById(R.id.next_page).performClick();
		PaySession.await(records);
		assertEquals(0, list.getFooterViewsCount()); // last page
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("1.00", ((java.util.Map<?, ?>) list.getAdapter().getItem(10)).get("amount"));

		// Tapping row 0 opens the detail for the newest record, passed as a string extra.
		list.performItemClick(null, 0, 0);
		Intent detail = PaySession.next(records, TransactionRecordDetail.class);
		assertTrue(detail.getStringExtra("transaction").contains("11.00"));
		TransactionRecordDetail screen = Robolectric.buildActivity(TransactionRecordDetail.class, detail).setup().get();
		assertEquals("11.00", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
	}
}
