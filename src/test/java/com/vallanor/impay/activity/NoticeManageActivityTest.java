/*
 * Two notices are put on the server before the menu opens, so the login brings them and the menu
 * line reports two unread. The badge click starts NoticeManageActivity, which is built from that
 * intent and lists both notices. Clicking row 1 starts NoticeAnnounceActivity with the NoticeInfo
 * in its intent. The notice list saved in SETTINGINFOS under "notice" plus the phone must then
 * hold a noticeTag of 1 before a noticeTag of 0.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notices: those the server holds come with the login; the menu's badge opens the list, a row opens the notice and is marked read. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManageActivityTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own session from this
	 * initializer.
	 */
	private final Session session = new Session("3");

	@After
	public void tearDown() {
		session.close();
	}

	@Test
	public void noticesListAndOpen() throws Exception {
		session.server.addNotice("系统升级", "今晚升级", "2024-05-01");
		session.server.addNotice("费率调整", "费率下调", "2024-05-02");
		// The notices must already be on the server here; ones added after the login would not
		// appear in the count.
		MainMenuActivity menu = session.openMenu().get(); // the login saves the server's notices as unread
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
		assertEquals("尾号0001，欢迎回来！您有2条未读消息", ((TextView) menu.findViewById(R.id.tv_info)).getText().toString());

		menu.findViewById(R.id.img_message_num).performClick();
		NoticeManageActivity list = Robolectric
				.buildActivity(NoticeManageActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_notice);
		assertEquals(2, rows.getAdapter().getCount());
		// Row 1 is the second notice added; its content text is checked, and its title is checked
		// once it opens.
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("费率下调", ((TextView) second.findViewById(R.id.tv_notice)).getText().toString());
		second.findViewById(R.id.rlsub01).performClick();

		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals("费率调整", ((NoticeInfo) open.getSerializableExtra("notice")).getTitle());
		NoticeAnnounceActivity notice = Robolectric.buildActivity(NoticeAnnounceActivity.class, open).setup().get();
		assertEquals("费率调整", ((TextView) notice.findViewById(R.id.tv_notice_title)).getText().toString());
		assertEquals("费率下调", ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());
		// The empty default makes the match fail, and the assertion message shows whatever text
		// was stored.
		String stored = prefs.getString("notice" + Session.PHONE, "");
		// The pattern needs a "1" tag somewhere before a "0" tag, so only one of the two notices
		// has changed its tag.
		assertTrue(stored, stored.matches(".*\"noticeTag\":\"1\".*\"noticeTag\":\"0\".*"));
	}
}
