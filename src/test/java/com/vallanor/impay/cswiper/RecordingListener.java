package com.vallanor.impay.cswiper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stands where CommonPayConfirmActivity's listener stands: notes each event a reader adapter reports. */
class RecordingListener implements CSwiperStateListener {
	final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/** The arguments of the last onDecodeCompleted, in its order. */
	volatile Object[] decoded;
	volatile int icResult = -1;
	volatile byte[] icData;

	boolean has(String event) {
		return events.contains(event);
	}

	/** Runs the main looper until the reader's threads have reported the event (at most 10 s). */
	void await(String event) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
			if (has(event) || System.currentTimeMillis() > end) {
				break;
			}
			Thread.sleep(10);
		}
		org.junit.Assert.assertTrue(event + " not in " + events, has(event));
	}

	public void onDetectStart() { events.add("detectStart"); }
	public void onCardSwipeDetected() { events.add("cardSwipeDetected"); }
	public void onDecodingStart() { events.add("decodingStart"); }
	public void onDecodeError() { events.add("decodeError"); }
	public void onInterrupted() { events.add("interrupted"); }
	public void onNoDeviceDetected() { events.add("noDevice"); }
	public void onTimeout() { events.add("timeout"); }
	public void onDevicePlugged() { events.add("plugged"); }
	public void onDeviceUnplugged() { events.add("unplugged"); }

	public void onDecodeCompleted(String formatId, String ksn, String encTracks, int trackDataLength1,
			int trackDataLength2, int trackDataLength3, String randomNumber, String maskedPAN, String expiryDate,
			String cardholderName, int serviceCode, String rec61, String field63data, boolean isICCard,
			String field63DataInfoKeyVals) {
		decoded = new Object[] { formatId, ksn, encTracks, trackDataLength1, trackDataLength2, trackDataLength3,
				randomNumber, maskedPAN, expiryDate, cardholderName, serviceCode, rec61, field63data, isICCard,
				field63DataInfoKeyVals };
		events.add("decodeCompleted");
	}

	public void onDetected() { events.add("detected"); }
	public void onDetectIcc() { events.add("detectIcc"); }
	public void onBluetoothBounding() { events.add("bounding"); }
	public void onBluetoothBounded() { events.add("bounded"); }
	public void onTradeCancel() { events.add("tradeCancel"); }
	public void onDetecteError() { events.add("detectError"); }
	public void onDetectNoBlueTooth() { events.add("noBlueTooth"); }
	public void onGetKsnCompleted(String data) { events.add("ksn:" + data); }
	public void onError(int errorCode, String errorMessage) { events.add("error:" + errorCode); }
	public void onWaitingForDevice() { events.add("waitingForDevice"); }
	public void onWaitingForCardSwipe() { events.add("waitingForCardSwipe"); }

	public void onICResponse(int result, byte[] responseCode, byte[] icData) {
		this.icResult = result;
		this.icData = icData;
		events.add("icResponse:" + result);
	}

	// The indexes of onDecodeCompleted's arguments that the tests read.
	static final int KSN = 1, TRACKS = 2, T2LEN = 4, T3LEN = 5, PAN = 7, EXPIRY = 8, IC_DATA = 12, IS_IC = 13;
}
