package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader list (raw/swipelistinfo): a name for every type initDevice builds, and Bluetooth names to types. */
@RunWith(RobolectricTestRunner.class)
public class SwipeControllerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyTypeInitDeviceBuildsHasANameAndBluetoothOnesAPrefix() {
		int[] types = { 8193, 8196, 8197, 8198, 8199, 8201, 8208, 8200, 8209, 8210, 8212, 8213, 8214, 8215, 8216,
				8217, 8224, 8225, 8226, 8227, 8228, 8211 };
		for (int type : types) {
			assertFalse("type " + type, SwipeController.getSwipeShortNameForType(context, type).isEmpty());
			assertFalse("type " + type, SwipeController.getSwipeShortNameStringForType(context, type).isEmpty());
		}
		assertEquals("CZ", SwipeController.getSwipeShortNameForType(context, 8197));
		assertEquals(8210, typeOf("MY-000123"));
		assertEquals(8209, typeOf("JF-000123"));
		assertEquals(8227, typeOf("BJ0001"));
		assertEquals(8224, typeOf("DL-P27"));
	}

	@Test
	public void mposSerialsInTheBzRangeAreBzReadersAndOtherNamesNone() {
		assertEquals(8214, typeOf("MPOS-10085375A"));
		assertEquals(8214, typeOf("MPOS-10090374A"));
		assertEquals(8200, typeOf("MPOS-10090375A"));
		assertEquals(8200, typeOf("MPOS"));
		assertEquals(8200, typeOf("MPOS-A1B2"));
		assertNull(SwipeController.getSwipeBeginBuleToothNameForType(context, "Headset 5"));
	}

	private int typeOf(String name) {
		return (Integer) SwipeController.getSwipeBeginBuleToothNameForType(context, name).get(0).get("SwipeType");
	}
}
