package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.itron.android.data.CommandType;
import com.itron.protol.android.ItronDevice;
import com.itron.protol.android.TransactionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Itron on the audio jack (8193/8201, F2F): detection, a chip card read and its write-back, a stopped read. */
@RunWith(RobolectricTestRunner.class)
public class CItronSwiperTest {
	private static final byte[] RANDOM = { 0x12, 0x34, 0x56, 0x78 };
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void plugIn() {
		Context context = RuntimeEnvironment.getApplication();
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		adapter = new CItronSwiper(context, CommandType.F2FTYPE, listener, 8193);
		adapter.connectCSwiper();
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void chipCardIsDecodedAndTheHostAnswerWrittenBack() throws Exception {
		listener.await("detected");
		ItronDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", null);
		adapter.startCSwiper(0xE7, RANDOM, "000000001000", "20240315000001".getBytes(), 40, new TransactionInfo());
		listener.await("decodeCompleted");

		assertTrue(listener.has("detectIcc"));
		Object[] d = listener.decoded;
		assertEquals(ItronDevice.TERMINAL_SERIAL + ItronDevice.PSAM_NO, d[RecordingListener.KSN]);
		assertEquals("622202******7890", d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals("9F2608A1B2C3D4E5F60718", ((String) d[RecordingListener.IC_DATA]).toUpperCase());
		assertEquals(true, d[RecordingListener.IS_IC]);

		byte[] issuer = { (byte) 0x91, 0x02, 0x30, 0x30 };
		adapter.writeBackICData("00", issuer);
		assertEquals(0, listener.icResult);
	}

	@Test
	public void aStoppedReadIsReportedInterrupted() throws Exception {
		adapter.startCSwiper(0xE7, RANDOM, "000000001000", "20240315000001".getBytes(), 40, new TransactionInfo());
		listener.await("waitingForCardSwipe");
		// the reader's wait starts on its own thread just after it says it waits: stop until it has
		for (int i = 0; i < 500 && !listener.has("interrupted"); i++) {
			adapter.stopCSwiper();
			Thread.sleep(10);
		}
		listener.await("interrupted");
	}
}
