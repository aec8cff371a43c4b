/*
 * A Robolectric test of the DL P27 Bluetooth adapter runs against ConnectDevice with staged data.
 * It pairs by address and waits for bounded, because pairing reports later. It then sets the
 * amount, stages a chip card and checks what the decode reports.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;
import com.zaldalia.p27.lib.jifu.CTransType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DL P27 over Bluetooth (8224, framed by BlueManager): pairing and a chip card read. */
@RunWith(RobolectricTestRunner.class)
public class CDLBluetoothSwiperTest {
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		adapter = new CDLBluetoothSwiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("bounded");
		// setAmountForDL is this reader's amount call, with TRADE as the trade type.
		adapter.setAmountForDL("000000001000", "amount", "156", CTransType.TRADE);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void chipCardIsDecodedWithTheDataPresented() throws Exception {
		ConnectDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718");
		adapter.startCSwiper(3, new byte[] { 0x00, 0x00, 0x01 }, "2024031500000001".getBytes(), 60);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		// Only the last four digits are checked, so a masked or a plain PAN both pass; the PAN
		// itself is the failure message.
		assertTrue((String) d[RecordingListener.PAN], ((String) d[RecordingListener.PAN]).endsWith("7890"));
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(true, d[RecordingListener.IS_IC]);
		// The staged IC data must appear inside the reported field, ignoring case.
		assertTrue(((String) d[RecordingListener.IC_DATA]).toUpperCase().contains("9F2608A1B2C3D4E5F60718"));
	}
}
