/*
 * Runs HXSwiper over Robolectric's Bluetooth shadows. Setup enables the adapter and has HXBluePos
 * listen on the remote device before the swiper connects. It then waits for the KSN and sets a
 * 12-digit amount. Each test presents a card to HXBluePos, starts a read and checks the decoded
 * fields. The stripe and chip cases differ in how the PAN is reported and in whether the IC data
 * is empty.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.dspread.xpos.QPOSService;
import com.syberex.sdk.HXBluePos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HX reader over Bluetooth (8225: HXSwiper → CHXSwiperController → HXPos → BlueConn): stripe and chip cards read. */
@RunWith(RobolectricTestRunner.class)
public class HXSwiperTest {
	private static final String MAC = "00:11:22:33:44:55";
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void connect() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		HXBluePos.listen(bt.getRemoteDevice(MAC));
		adapter = new HXSwiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper(MAC);
		listener.await("ksn:00112233445500000000");
		adapter.setAmount("000000001000", "amount", "156", QPOSService.TransactionType.GOODS);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void stripeCardIsDecodedWithTheTracksPresented() throws Exception {
		HXBluePos.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, null);
		adapter.startCSwiper(0, new byte[] { 0x12, 0x34, 0x56 }, "2024031500000001".getBytes(), 40);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		// For a stripe card the PAN comes back masked: the first six and last four digits kept,
		// the six between as asterisks.
		assertEquals("622202******7890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(false, d[RecordingListener.IS_IC]);
		// The 23-character track 2 is asserted as 12, as in CNewlandSwiperTest.
		assertEquals(12, d[RecordingListener.T2LEN]);
		assertTrue((String) d[RecordingListener.TRACKS], ((String) d[RecordingListener.TRACKS]).startsWith("6222021234567890D2512101"));
		// A stripe read must report empty IC data, not null.
		assertEquals("", d[RecordingListener.IC_DATA]);
	}

	@Test
	public void chipCardIsDecodedWithItsField55() throws Exception {
		HXBluePos.present("6222021234567890", "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", null);
		adapter.startCSwiper(0, new byte[] { 0x12, 0x34, 0x56 }, "2024031500000001".getBytes(), 40);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		// A chip read reports the PAN unmasked.
		assertEquals("6222021234567890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(true, d[RecordingListener.IS_IC]);
		String ic = (String) d[RecordingListener.IC_DATA];
		// Besides the presented tag data at its start, the IC data must contain
		// 9F0206000000001000, which ends with the 000000001000 passed to setAmount in setup, so
		// the amount set there has to reach the chip data.
		assertTrue(ic, ic.startsWith("9F2608A1B2C3D4E5F60718") && ic.contains("9F0206000000001000"));
	}
}
