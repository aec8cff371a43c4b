package com.vallanor.impay.activity;

import static com.vallanor.impay.activity.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice list (the public notices kept per phone) and the notice it opens. */
@RunWith(RobolectricTestRunner.class)
public class NoticeManageActivityTest {
	private static final String PHONE = "13800000061";

	/** A GetPublicNotice answer holding one notice. */
	private static String answer(String code, String title, String content, String time) {
		return "{\"result\":{\"resultCode\":\"0000\",\"message\":\"success\"},\"resultBean\":[{\"noticeCode\":\"" + code
				+ "\",\"noticeTitle\":\"" + title + "\",\"noticeContent\":\"" + content + "\",\"releaseTime\":\"" + time
				+ "\",\"noticeTag\":\"1\"}]}";
	}

	@Before
	public void setUp() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", 0);
		prefs.edit().putString("BINDPHONENUM", PHONE).commit();
		NoticeResponse notices = new NoticeResponse();
		notices.savaPublicNotice(prefs, PHONE, answer("000001", "系统维护", "周六凌晨系统维护两小时", "2024-05-01 10:00"));
		notices.savaPublicNotice(prefs, PHONE, answer("000002", "费率调整", "6月起快捷支付费率调整", "2024-05-20 09:30"));
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	@Test
	public void newNoticesAreUnreadAndOpeningOneShowsItAndMarksItRead() {
		NoticeManageActivity manage = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
		ListView list = (ListView) manage.findViewById(R.id.lv_notice);
		assertEquals(2, list.getAdapter().getCount());
		View newest = row(list, 0);
		assertEquals("6月起快捷支付费率调整", ((TextView) newest.findViewById(R.id.tv_notice)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.icon).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.icon).getVisibility());

		newest.findViewById(R.id.rlsub01).performClick();
		NoticeAnnounceActivity announce = next(manage, NoticeAnnounceActivity.class);
		assertEquals("费率调整", ((TextView) announce.findViewById(R.id.tv_notice_title)).getText().toString());
		assertEquals("6月起快捷支付费率调整", ((TextView) announce.findViewById(R.id.tv_notice_content)).getText().toString());
		assertEquals("2024-05-20 09:30", ((TextView) announce.findViewById(R.id.tv_time)).getText().toString());

		NoticeManageActivity again = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.lv_notice);
		assertEquals(2, kept.getAdapter().getCount());
		assertEquals(View.GONE, row(kept, 0).findViewById(R.id.icon).getVisibility());
		assertTrue(again.mSettings.getString("notice" + PHONE, "").contains("000001"));
	}
}
