package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.data.PayInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pinpos QPOS over Bluetooth (8200), paired and started as the pay screen does (the read starts
 * in swiperCardPin): a chip card with the host's answer written back, a stripe card the reader
 * asks the app a PIN for, and the ways a read ends without a card (a bad swipe is not reported by
 * this adapter).
 */
@RunWith(RobolectricTestRunner.class)
public class CPinposSwiperTest {
	private static final String PAN = "6222021234567890";
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("RenneMexCardPay");
		payInfo.setRealAmt("1000");
		adapter = new CPinposSwiper(context, listener, new Handler(Looper.myLooper()), payInfo);
		assertTrue(adapter.connectBlueToothCSwiper("00:11:22:33:44:55"));
		listener.await("waitingForCardSwipe");
		assertTrue(listener.has("detected"));
		assertTrue(listener.has("bounded"));
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	private void read(int timeout) {
		adapter.startCSwiper("20240315093000", "000001", "20240315000001", 0, timeout);
	}

	@Test
	public void chipCardIsDecodedAndTheHostAnswerWrittenBack() throws Exception {
		QPOSService.present(PAN, "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", "123456");
		read(30);
		listener.await("decodeCompleted");
		assertTrue(listener.has("detectIcc"));
		Object[] d = listener.decoded;
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals("9F2608A1B2C3D4E5F60718", d[RecordingListener.IC_DATA]);
		assertEquals(true, d[RecordingListener.IS_IC]);
		assertEquals(20 + 16, ((String) d[RecordingListener.KSN]).length());
		assertEquals("06121477DCBA9876", adapter.getPin().toUpperCase());

		adapter.writeBackICData("00", new byte[] { (byte) 0x91, 0x02, 0x30, 0x30 });
		listener.await("icResponse:0");
	}

	@Test
	public void stripeCardWithoutReaderPinGetsNoMadeUpPinFromTheApp() throws Exception {
		QPOSService.present(PAN, "6222021234567890=2512101", "996222021234567890", "2512", null, null);
		read(30);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals(24, d[RecordingListener.T2LEN]);
		assertEquals(18, d[RecordingListener.T3LEN]);
		assertEquals(false, d[RecordingListener.IS_IC]);
		assertTrue(listener.has("waitingForDevice"));
		assertEquals("", adapter.getPin());
	}

	@Test
	public void cancelAndTimeoutAreReported() throws Exception {
		read(30);
		adapter.resetCSwiper();
		listener.await("tradeCancel");

		read(1);
		listener.await("detectError");
		assertFalse(listener.has("decodeCompleted"));
	}
}
