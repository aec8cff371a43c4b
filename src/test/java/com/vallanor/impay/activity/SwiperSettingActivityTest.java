/*
 * Checks the card-reader settings screen in two ways. pick builds the screen, switches to the
 * audio tab if asked, populates the grid and taps one position; the tests then read SETTINGINFOS.
 * The first test picks a Bluetooth reader and then, in a new screen, an audio reader, showing that
 * the second choice overwrites the first and resets the Bluetooth position. The second test checks
 * that each grid entry agrees with SwipeController on its short name, whether it is a Bluetooth
 * reader, and its name-prefix lookup.
 */
package com.vallanor.impay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;

import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.SwiperSettingsBean.SwipeConfigBean;
import com.vallanor.impay.ui.rennemex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the card reader: the choice is kept in the prefs that the pay screens read. */
@RunWith(RobolectricTestRunner.class)
public class SwiperSettingActivityTest {

	private SwiperSettingActivity pick(boolean audioTab, int position) {
		SwiperSettingActivity settings = Robolectric.buildActivity(SwiperSettingActivity.class).setup().get();
		if (audioTab) {
			settings.findViewById(R.id.tv_audio_swiper).performClick();
		}
		// Idles the main looper so any posted grid update has run before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) settings.findViewById(R.id.gridview_swiper);
		// populateItems creates the grid's child views, so getChildAt(position) returns a row for
		// the click.
		shadowOf(grid).populateItems();
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		return settings;
	}

	@Test
	public void theChosenReaderIsStoredAndTheOtherTabsChoiceCleared() {
		SwiperSettingActivity settings = pick(false, 2); // 新大陆蓝牙刷卡器, 0x2012
		SharedPreferences prefs = settings.getSharedPreferences("SETTINGINFOS", 0);
		assertTrue(settings.isFinishing());
		assertEquals(0x2012, prefs.getInt("device_type", 0));
		assertTrue(prefs.getBoolean("isBlueToothSwiper", false));
		assertEquals(2, prefs.getInt("bluetooth_swiper_position", -1));

		pick(true, 0); // the first audio-jack reader, 0x2001
		assertEquals(0x2001, prefs.getInt("device_type", 0));
		assertFalse(prefs.getBoolean("isBlueToothSwiper", true));
		// Reading with a default of 0 and getting -1 shows the key was written as -1, not left
		// absent.
		assertEquals(-1, prefs.getInt("bluetooth_swiper_position", 0));
		assertEquals(0, prefs.getInt("audio_swiper_position", -1));
	}

	@Test
	public void eachReaderIsListedAsThePayScreenNamesAndFindsIt() {
		SwiperSettingActivity settings = Robolectric.buildActivity(SwiperSettingActivity.class).setup().get();
		for (int tab : new int[] { R.id.tv_bluetooth_swiper, R.id.tv_audio_swiper }) {
			settings.findViewById(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			GridView grid = (GridView) settings.findViewById(R.id.gridview_swiper);
			for (int i = 0; i < grid.getCount(); i++) {
				SwipeConfigBean reader = (SwipeConfigBean) grid.getItemAtPosition(i);
				// swipe_type is hex after a two-character prefix: for example "0x2012" parses to
				// 8210.
				int type = Integer.parseInt(reader.getSwipe_type().substring(2), 16);
				assertEquals(reader.getTitle_name(), SwipeController.getSwipeShortNameForType(settings, type), reader.getShort_name());
				assertEquals(reader.getTitle_name(), tab == R.id.tv_bluetooth_swiper,
						SwipeController.getBuleToothType(settings).contains(type));
				// Each comma-separated name prefix, with a suffix appended, must map back to this
				// reader's type; readers that are not Bluetooth have no prefixes to check.
				for (String prefix : reader.isIs_bluetooth_swiper() ? reader.getBuletooth_begin_name().split(",") : new String[0]) {
					assertEquals(reader.getTitle_name(), type,
							SwipeController.getSwipeBeginBuleToothNameForType(settings, prefix + "0001").get(0).get("SwipeType"));
				}
			}
		}
	}
}
