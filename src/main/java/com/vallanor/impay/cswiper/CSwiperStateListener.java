/*
 * Callbacks a card reader driver uses to report device, card and trade events to its caller.
 * CPinposSwiper calls only some of them, such as onDetected, onDecodeCompleted and onICResponse.
 */
package com.vallanor.impay.cswiper;

public interface CSwiperStateListener {
	void onDetectStart();

	void onCardSwipeDetected();

	void onDecodingStart();

	void onDecodeError();

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();
	
	void onDevicePlugged();

	void onDeviceUnplugged();

	/**
	 * CPinposSwiper always sends serviceCode -1 and an empty field63DataInfoKeyVals; for chip
	 * cards it passes the chip data as both formatId and field63data.
	 */
	void onDecodeCompleted(String formatId, String ksn, String encTracks, int trackDataLength1, int trackDataLength2,
			int trackDataLength3, String randomNumber, String maskedPAN, String expiryDate, String cardholderName,
			int serviceCode, String rec61, String field63data, boolean isICCard, String field63DataInfoKeyVals);

	void onDetected();

	void onDetectIcc();

	void onBluetoothBounding();

	void onBluetoothBounded();

	void onTradeCancel();

	void onDetecteError();

	void onDetectNoBlueTooth();

	void onGetKsnCompleted(String data);

	void onError(int errorCode, String errorMessage);

	void onWaitingForDevice();

	void onWaitingForCardSwipe();

	/**
	 * In CPinposSwiper, result 0 carries batch data and result 1 carries reversal data, with
	 * responseCode null in both cases.
	 */
	void onICResponse(int result, byte[] responseCode, byte[] icData);

}
