/*
 * Connects a CYifengSwiper to a reader that Robolectric's Bluetooth shadows report as enabled and
 * bonded, waits for its KSN and sets the amount in setup. The single test presents a chip card
 * with PIN through BluetoothSession.present, starts a read and checks the decoded fields and the
 * PIN.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dspread.xpos.QPOSService;
import com.torsarel.mpos.bt.device.BluetoothSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Yifeng mPOS over Bluetooth (8213): a bonded reader connects and a chip card with PIN is decoded. */
@RunWith(RobolectricTestRunner.class)
public class CYifengSwiperTest {
	private static final String MAC = "00:11:22:33:44:55";
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Both sides are made ready before the swiper exists: Bluetooth is enabled and the device
		// at the address is already bonded.
		shadowOf(bt).setEnabled(true);
		shadowOf(bt.getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_BONDED);
		adapter = new CYifengSwiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper(MAC);
		listener.await("ksn:00112233445500000000");
		adapter.setAmount("000000001000", "amount", "156", QPOSService.TransactionType.GOODS);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void chipCardIsDecodedAndItsPinKept() throws Exception {
		BluetoothSession.present("6222021234567890", "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", "123456");
		adapter.startCSwiper(3, new byte[] { 0x12, 0x34, 0x56, 0x78 }, "20240315000001".getBytes(), 40);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		// Only the last four digits are checked, so a masked or a full PAN both pass.
		assertTrue(((String) d[RecordingListener.PAN]).endsWith("7890"));
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(true, d[RecordingListener.IS_IC]);
		// Containment, not equality: the IC data may carry more tags around the presented one.
		assertTrue(((String) d[RecordingListener.IC_DATA]).toUpperCase().contains("9F2608A1B2C3D4E5F60718"));
		// Only presence and a minimum of 16 characters are checked, not the block's value.
		assertTrue(adapter.getPin() != null && adapter.getPin().length() >= 16);
	}
}
