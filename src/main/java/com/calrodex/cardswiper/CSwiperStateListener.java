/*
 * Callbacks through which a driver reports device, card and transaction events to the client;
 * CShxySwiper relays its controller events here.
 */
package com.calrodex.cardswiper;

public interface CSwiperStateListener {

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onDetectIcc();

	void onDetecteError();

	void onInterrupted();

	void onTimeout();

	void onDecodeCompleted(String formatID, String ksn, String cardSerialNo,
			String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN,
			String expiryDate, String cardHolderName, String cardMAC,
			String PANData, boolean isIcc);

	void onDecodeError();

	void onError(int errState, String errMsg);

	void onNoDeviceDetected();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	/**
	 * CShxySwiper passes the controller's transaction result bytes as the third argument.
	 */
	void onICResponse(int code, byte[] script_result,
			byte[] reject_reason);

	void onGetKsnCompleted(String ksn);

	/**
	 * CShxySwiper never calls this method, onCardSwipeDetected or onDecodingStart.
	 */
	void onDetected();

	void onCardSwipeDetected();

	void onDecodingStart();
	
	void onDetectStart();
}
