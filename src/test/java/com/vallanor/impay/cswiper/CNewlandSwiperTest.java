/*
 * Drives the CNewlandSwiper adapter end to end under Robolectric. Setup announces a plugged
 * headset and hands ME11Driver a KSN before the adapter is built. Each test calls present with the
 * card it wants read, then startCSwiper, then blocks in RecordingListener.await on a named event.
 * It then checks the argument array of the last onDecodeCompleted through the listener's index
 * constants. Teardown clears the presented data before stopping and releasing the adapter.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.newland.me.ME11Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Newland ME11 on the audio jack (8199), started as swiperCard starts it: startCSwiper(orderId,
 * hex random) connects to the reader itself. (connectCSwiper only asks for the KSN after a fixed
 * five-second wait, so these runs do not call it.)
 */
@RunWith(RobolectricTestRunner.class)
public class CNewlandSwiperTest {
	private static final String KSN = "12345678900000000012";
	private static final String PAN = "6222021234567890";
	private Context context;
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void plugIn() {
		context = RuntimeEnvironment.getApplication();
		// The broadcast is sticky, so the adapter constructed two lines later still sees the
		// plugged state (state 1, with a microphone).
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		// Only the KSN is presented before construction; each test that reads a card replaces it
		// with its own card data.
		ME11Driver.present(KSN, null, null, null, null, null, null);
		adapter = new CNewlandSwiper(context, listener);
	}

	@After
	public void release() {
		// Presented data is static, so it is cleared before stop and release to keep one test's
		// card out of the next test.
		ME11Driver.present(null, null, null, null, null, null, null);
		adapter.stopCSwiper();
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeIsDecodedWithTheCardAndKsnPresented() throws Exception {
		ME11Driver.present(KSN, PAN, "6222021234567890=2512101", "996222021234567890", "2512", null, null);
		adapter.startCSwiper("20240315000001", "A1B2C3D4");
		listener.await("decodeCompleted");

		Object[] d = listener.decoded;
		// Only the prefix is checked: the reported KSN may carry more after the 20 characters
		// handed to the driver.
		assertTrue((String) d[RecordingListener.KSN], ((String) d[RecordingListener.KSN]).startsWith(KSN));
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		// The 23-character track 2 handed to present is expected as 12 here, while
		// CPinposSwiperTest expects 24 for the same track, so the length convention differs per
		// adapter.
		assertEquals(12, d[RecordingListener.T2LEN]);
		// The '=' separator of the presented track 2 must appear as the hex digit D in the
		// reported tracks string once it is upper-cased.
		assertTrue(((String) d[RecordingListener.TRACKS]).toUpperCase().startsWith("6222021234567890D2512101"));
		assertEquals(false, d[RecordingListener.IS_IC]);
	}

	@Test
	public void chipCardRunsTheEmvPassAndIsDecodedWithItsField55() throws Exception {
		ME11Driver.present(KSN, PAN, "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", null);
		adapter.startCSwiper("20240315000001", "A1B2C3D4");
		listener.await("decodeCompleted");

		// The chip path must report detectIcc before the decode; the IC data below is upper-cased
		// before comparing, so its hex case is not asserted.
		assertTrue(listener.has("detectIcc"));
		Object[] d = listener.decoded;
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertTrue(((String) d[RecordingListener.KSN]).startsWith(KSN));
		assertEquals("9F2608A1B2C3D4E5F60718", ((String) d[RecordingListener.IC_DATA]).toUpperCase());
		assertEquals(true, d[RecordingListener.IS_IC]);
	}

	@Test
	public void pullingTheReaderDuringTheWaitIsReported() throws Exception {
		adapter.startCSwiper("20240315000001", "A1B2C3D4");
		listener.await("waitingForCardSwipe");
		// Unplugging is a second sticky broadcast with state 0, sent only once the adapter waits
		// for a swipe; decodeCompleted must then not appear.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		listener.await("unplugged");
		assertFalse(listener.has("decodeCompleted"));
	}
}
