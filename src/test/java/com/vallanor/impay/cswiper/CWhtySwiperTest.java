/*
 * Pairs a CWhtySwiper in setup, waits for the KSN it reports after connecting and sets a 12-digit
 * amount before any read. One test presents a stripe card with a PIN through
 * CWhtySwiperControllerImpl.present and checks the decode and the kept PIN block. The other starts
 * a read with nothing presented and stops it.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cylalix.impay.device.CWhtySwiperControllerImpl;
import com.dspread.xpos.QPOSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Whty Bluetooth reader (8212; 8215 the same in mode 2): pairing, a swipe with the PIN keyed on the reader, a stopped read. */
@RunWith(RobolectricTestRunner.class)
public class CWhtySwiperTest {
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		adapter = new CWhtySwiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		// The awaited KSN repeats the twelve hex digits of the address passed to connect, followed
		// by eight zeros; setAmount is only called once it has arrived.
		listener.await("ksn:00112233445500000000");
		adapter.setAmount("000000001000", "amount", "156", QPOSService.TransactionType.GOODS);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeIsDecodedWithThePinBlockKept() throws Exception {
		CWhtySwiperControllerImpl.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, "123456");
		adapter.startCSwiper(3, new byte[] { 0x12, 0x34 }, "20240315000001".getBytes(), 40);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		assertEquals("00112233445500000000", d[RecordingListener.KSN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		// Only the last four digits are checked, so a masked PAN also passes.
		assertTrue(((String) d[RecordingListener.PAN]).endsWith("7890"));
		assertEquals(false, d[RecordingListener.IS_IC]);
		// Same block as in CPinposSwiperTest: PIN 123456 in a format-0 block XORed with this PAN's
		// twelve digits before the check digit.
		assertEquals("06121477DCBA9876", adapter.getPin().toUpperCase());
	}

	@Test
	public void aStoppedReadIsACancelledTrade() throws Exception {
		adapter.startCSwiper(3, new byte[] { 0x12, 0x34 }, "20240315000001".getBytes(), 40);
		listener.await("waitingForCardSwipe");
		// Stopping the waiting read must report tradeCancel, and no decode may follow.
		adapter.stopCSwiper();
		listener.await("tradeCancel");
		assertFalse(listener.has("decodeCompleted"));
	}
}
