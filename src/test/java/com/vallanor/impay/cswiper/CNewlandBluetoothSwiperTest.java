/*
 * Robolectric tests run the Newland Bluetooth adapter against ME11Driver, whose staged data is set
 * through a static call. Setup stages only the KSN, pairs, and waits for bounded and the KSN
 * event, then sets the amount. Teardown clears the staged data and stops and frees the reader, so
 * nothing carries into the next test. The tests cover a swipe with a PIN keyed on the reader, a
 * dropped link followed by a cancelled PIN entry, and a bad address.
 */
package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.dspread.xpos.QPOSService;
import com.newland.me.ME11Driver;
import com.newland.mtype.util.ISOUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Newland ME30 over Bluetooth (8210; 8216 is the same adapter but for its type code): paired
 * as the pairing flow does, started as swiperCard starts it, the PIN keyed on the reader.
 */
@RunWith(RobolectricTestRunner.class)
public class CNewlandBluetoothSwiperTest {
	private static final String KSN = "12345678900000000012";
	private static final String PAN = "6222021234567890";
	private static final byte[] RANDOM = { 0x12, 0x34, 0x56, 0x78 };
	private Context context;
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		context = RuntimeEnvironment.getApplication();
		ME11Driver.present(KSN, null, null, null, null, null, null);
		adapter = new CNewlandBluetoothSwiper(context, listener);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("bounded");
		// The KSN event must carry the staged KSN.
		listener.await("ksn:" + KSN);
		adapter.setAmount("1000", "amount", "156", QPOSService.TransactionType.GOODS);
	}

	@After
	public void release() {
		// Clears the static staging so the next test starts from nothing.
		ME11Driver.present(null, null, null, null, null, null, null);
		adapter.stopCSwiper();
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeWithPinKeyedOnTheReaderGivesThePinBlock() throws Exception {
		ME11Driver.present(KSN, PAN, "6222021234567890=2512101", null, "2512", null, "123456");
		// The date string is packed as hex, 14 digits into 7 bytes.
		adapter.startCSwiper(0, RANDOM, ISOUtils.hex2byte("20240315000001"), 60);
		listener.await("decodeCompleted");

		Object[] d = listener.decoded;
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		// Only the start is checked, since the reported KSN may run longer.
		assertTrue(((String) d[RecordingListener.KSN]).startsWith(KSN));
		// ISO format 0 block of 123456 for this card, the KSN's first 4 bytes, FF, the random
		assertEquals("06121477DCBA9876" + "12345678" + "FF" + "12345678", adapter.getPin().toUpperCase());
	}

	@Test
	public void droppedLinkAndCancelledPinAreReported() throws Exception {
		adapter.startCSwiper(0, RANDOM, ISOUtils.hex2byte("20240315000001"), 60);
		listener.await("waitingForCardSwipe");
		// An ACL disconnect broadcast during the wait must show up as interrupted.
		context.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		listener.await("interrupted");

		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		// Drops the earlier events so the first pairing's bounded cannot satisfy this wait.
		listener.events.clear();
		listener.await("bounded");
		// No PIN is staged, so PIN entry ends cancelled.
		ME11Driver.present(KSN, PAN, "6222021234567890=2512101", null, "2512", null, null);
		adapter.startCSwiper(0, RANDOM, ISOUtils.hex2byte("20240315000001"), 60);
		listener.await("tradeCancel");
		assertFalse(listener.has("decodeCompleted"));
	}

	@Test
	public void aBadAddressFindsNoReader() throws Exception {
		RecordingListener other = new RecordingListener();
		CSwiperAdapter second = new CNewlandBluetoothSwiper(context, other);
		// Frees the setup's reader before the second adapter connects.
		adapter.releaseCSwiper();
		// A malformed address gets noBlueTooth and never pairs.
		second.connectBlueToothCSwiper("not an address");
		other.await("noBlueTooth");
		assertFalse(other.has("bounded"));
	}
}
