package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.itron.android.data.CommandType;
import com.itron.protol.android.ItronDevice;
import com.itron.protol.android.TransactionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Itron over Bluetooth (8209; 8217 the same without keypad): connect, a swipe with the PIN keyed on the reader, a reset read. */
@RunWith(RobolectricTestRunner.class)
public class CItronBluetoothSwiperTest {
	private static final byte[] RANDOM = { 0x12, 0x34, 0x56, 0x78 };
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void connect() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		adapter = new CItronBluetoothSwiper(context, CommandType.FSKTYPE, listener, 8209);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("detected");
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeIsDecodedAndThePinBlockKept() {
		ItronDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, "123456");
		// swiperCard resets 8209 before the read
		adapter.resetCSwiper();
		adapter.startCSwiper(0xE7, RANDOM, "000000001000", "20240315000001".getBytes(), 40, new TransactionInfo());

		Object[] d = listener.decoded;
		assertEquals(ItronDevice.TERMINAL_SERIAL + ItronDevice.PSAM_NO, d[RecordingListener.KSN]);
		assertEquals("6222021234567890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(false, d[RecordingListener.IS_IC]);
		assertEquals("06121477DCBA9876FF12345678", adapter.getPin().toUpperCase());
	}

	@Test
	public void aReadResetWhileWaitingIsACancelledTrade() throws Exception {
		Thread read = new Thread() {
			public void run() {
				adapter.startCSwiper(0xE7, RANDOM, "000000001000", "20240315000001".getBytes(), 40, new TransactionInfo());
			}
		};
		read.start();
		listener.await("waitingForCardSwipe");
		while (read.isAlive() && read.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(5);
		}
		adapter.resetCSwiper();
		read.join(5000);
		assertFalse(read.isAlive());
		listener.await("tradeCancel");
	}
}
