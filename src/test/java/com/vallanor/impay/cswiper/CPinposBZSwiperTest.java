package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

/** Pinpos BZ (8214): its own stripe path, a bad swipe reported as a decode error, and an approved chip payment. */
@RunWith(RobolectricTestRunner.class)
public class CPinposBZSwiperTest {
	private static final String PAN = "6222021234567890";
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PayInfo payInfo = new PayInfo();
		payInfo.setDoAction("RenneMexCardPay");
		payInfo.setRealAmt("1000");
		adapter = new CPinposBZSwiper(context, listener, new Handler(Looper.myLooper()), payInfo);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("waitingForCardSwipe");
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void stripeCardIsDecodedAndABadSwipeReported() throws Exception {
		QPOSService.present(PAN, "6222021234567890=2512101", null, "2512", null, "123456");
		adapter.startCSwiper("20240315093000", "000001", "20240315000001", 0, 30);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		assertEquals(PAN, d[RecordingListener.PAN]);
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(false, d[RecordingListener.IS_IC]);

		QPOSService.present(PAN, null, null, "2512", null, null);
		adapter.startCSwiper("20240315093000", "000002", "20240315000001", 0, 30);
		listener.await("decodeError");
	}

	@Test
	public void aChipPaymentTheHostApprovedEndsWithoutADecodeError() throws Exception {
		QPOSService.present(PAN, "6222021234567890=2512101", null, "2512", "9F2608A1B2C3D4E5F60718", "123456");
		adapter.startCSwiper("20240315093000", "000003", "20240315000001", 0, 30);
		listener.await("decodeCompleted");
		assertEquals(true, listener.decoded[RecordingListener.IS_IC]);
		adapter.writeBackICData("00", new byte[0]);
		listener.await("icResponse:0");
		assertFalse(listener.events.toString(), listener.has("decodeError"));
	}
}
