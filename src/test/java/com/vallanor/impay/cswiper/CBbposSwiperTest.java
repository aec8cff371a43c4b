/*
 * Robolectric tests run the BBPOS audio-jack reader adapter against CSwiperController with staged
 * data. Setup broadcasts a sticky headset plug so the reader counts as plugged in, stages the KSN,
 * and connects. It then idles the main looper so detection reaches RecordingListener. One test
 * stages a swipe and checks the decoded fields; the other lets a read time out and then unplugs
 * the reader.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bbpos.cswiper.CSwiperController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** BBPOS audio reader (8197 and the default of initDevice): detect, swipe, timeout, unplug. */
@RunWith(RobolectricTestRunner.class)
public class CBbposSwiperTest {
	private static final String KSN = "FFFF9876543210E00001";
	private Context context;
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void plugAndConnect() {
		context = RuntimeEnvironment.getApplication();
		// Sticky, so a receiver the adapter registers later still gets state 1.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		CSwiperController.present(KSN, null, null, null);
		// as initDevice(8197): the adapter, then connectCSwiper for an audio reader
		adapter = new CBbposSwiper(context, listener);
		adapter.connectCSwiper();
		// The adapter's callbacks are posted to the main looper; idling delivers them.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeIsDecodedWithTheCardAndKsnPresented() {
		assertTrue(listener.has("detected"));
		CSwiperController.present(KSN, "%B6222021234567890^ZHANG/SAN^2512?", "6222021234567890=2512101", "996222021234567890");
		adapter.startCSwiper("3031", "A1B2C3D4");
		ShadowLooper.idleMainLooper();

		Object[] d = listener.decoded;
		assertEquals(KSN, d[RecordingListener.KSN]);
		assertEquals("622202******7890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		// 24 and 18 are the lengths of the staged second and third track strings.
		assertEquals(24, d[RecordingListener.T2LEN]);
		assertEquals(18, d[RecordingListener.T3LEN]);
		// 34 is the length of the staged first track string.
		assertEquals(34, d[3]);
		// The second startCSwiper argument comes back in slot 6.
		assertEquals("A1B2C3D4", d[6]);
		assertEquals(false, d[RecordingListener.IS_IC]);
	}

	@Test
	public void noSwipeTimesOutAndPullingTheReaderIsReported() {
		adapter.startCSwiper("3031", "A1B2C3D4");
		// Moves the clock on 30 seconds so the reader's timeout fires without a real wait.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertTrue(listener.has("timeout"));
		assertFalse(listener.has("decodeCompleted"));

		// State 0 is the unplug that the adapter must report.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		ShadowLooper.idleMainLooper();
		assertTrue(listener.has("unplugged"));
		assertFalse(adapter.isDevicePresent());
	}
}
