package com.vallanor.impay.cswiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrebex.anf01.lib.jifu.CTransType;
import com.zenrebex.anf01.lib.model.AFConnectDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MS1 over Bluetooth (8226; BS 8228 on the same ANF01 driver): a swipe with the PIN keyed on the reader, a PIN entry cancelled, a swipe after the reader was stopped while idle. */
@RunWith(RobolectricTestRunner.class)
public class CMS1SwiperTest {
	private RecordingListener listener = new RecordingListener();
	private CSwiperAdapter adapter;

	@Before
	public void pair() throws Exception {
		adapter = new CMS1Swiper(RuntimeEnvironment.getApplication(), listener);
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("bounded");
		adapter.setAmountForSZ("000000001000", "amount", "156", CTransType.TRADE);
	}

	@After
	public void release() {
		adapter.releaseCSwiper();
	}

	@Test
	public void swipeIsDecodedAndThePinBlockKept() throws Exception {
		AFConnectDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, "123456", false);
		adapter.startCSwiper(3, new byte[] { 0x00, 0x00, 0x01 }, "2024031500000001".getBytes(), 60);
		listener.await("decodeCompleted");
		Object[] d = listener.decoded;
		assertTrue((String) d[RecordingListener.PAN], ((String) d[RecordingListener.PAN]).endsWith("7890"));
		assertEquals("2512", d[RecordingListener.EXPIRY]);
		assertEquals(false, d[RecordingListener.IS_IC]);
		assertTrue(adapter.getPin(), adapter.getPin().contains("FF"));
	}

	@Test
	public void cancelledPinEntryEndsTheTrade() throws Exception {
		AFConnectDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, null, false);
		adapter.startCSwiper(3, new byte[] { 0x00, 0x00, 0x01 }, "2024031500000001".getBytes(), 60);
		listener.await("tradeCancel");
		assertFalse(listener.has("decodeCompleted"));
	}

	@Test
	public void aSwipeAfterTheReaderWasStoppedWhileIdleIsDecoded() throws Exception {
		adapter.stopCSwiper();
		listener.events.clear();
		adapter.connectBlueToothCSwiper("00:11:22:33:44:55");
		listener.await("bounded");
		AFConnectDevice.present("6222021234567890", "6222021234567890=2512101", null, "2512", null, "123456", false);
		adapter.startCSwiper(3, new byte[] { 0x00, 0x00, 0x01 }, "2024031500000001".getBytes(), 60);
		listener.await("decodeCompleted");
	}
}
