/*
 * Robolectric tests run the JHL Bluetooth reader adapter against JHLSwiperController, which plays
 * back staged card data. Each test pairs by address, sees the bounded and KSN events, and sets the
 * amount before reading. RecordingListener keeps the event names and the arguments of the last
 * decode. One test stages a chip card and checks the decoded fields; the other starts a read with
 * nothing staged and stops it.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jhl.controller.JHLSwiperController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JHL Bluetooth reader (8227, CBJ2Swiper as initDevice makes it): pairing, a chip card read, a stopped read. */
@RunWith(RobolectricTestRunner.class)
public class CBJ2SwiperTest {
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		adapter = new CBJ2Swiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		assertTrue(listener.has("bounded"));
		assertTrue(listener.has("ksn:00112233445500000000"));
		// Set here so every test's read has an amount.
		adapter.setAmount("000000001000", "amount", "156", 536875010);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void chipCardIsDecodedWithTheDataPresented() throws Exception {
		// Stages the chip card that the controller returns on the next read.
		JHLSwiperController.present("6222021234567890", "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718");
		adapter.startCSwiper(3, "000001".getBytes(), "20240315000001".getBytes(), 60);
		listener.await("decodeCompleted");
		assertTrue(listener.has("detectIcc"));
		Object[] d = listener.decoded;
		assertEquals("00112233445500000000", d[RecordingListener.KSN]);
		// The PAN comes back masked, with the first six and last four digits kept.
		assertEquals("622202******7890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals("9F2608A1B2C3D4E5F60718", d[RecordingListener.IC_DATA]);
		assertEquals(true, d[RecordingListener.IS_IC]);
	}

	@Test
	public void aStoppedReadIsACancelledTrade() throws Exception {
		// Nothing is staged, so the reader stays waiting for a card.
		adapter.startCSwiper(3, "000001".getBytes(), "20240315000001".getBytes(), 60);
		listener.await("waitingForCardSwipe");
		adapter.stopCSwiper();
		listener.await("tradeCancel");
		// A stopped read reports no decode.
		assertFalse(listener.has("decodeCompleted"));
	}
}
