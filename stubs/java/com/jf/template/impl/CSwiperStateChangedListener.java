// Stands for the JHL reader template's listener (com.jf.template.impl, SDK absent).
package com.jf.template.impl;

public interface CSwiperStateChangedListener {
	void onAudioDetectStart();

	void onAudioDetected();

	void onBluetoothBounding();

	void onBluetoothBounded();

	void onConnectTimeout();

	void onWaitingForCardSwipe();

	void onDetectTrack();

	void onDetectIC();

	void onDecodingStart();

	void onDecodeError(int errorFlag);

	void onSwipeCardTimeout();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String expiryDate, String cardHolderName,
			String serviceCode, String mac, String icData, boolean isIc, String pinBlock, String cardWay);

	void onICResponse(int returnCode, byte[] iccResponseData, byte[] pan);

	void onError(int code, String message);

	void onInterrupted();

	void onTradeCancel();

	void onGetKsnCompleted(String ksn);
}
