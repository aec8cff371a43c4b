// Stands for the Itron audio swiper SDK's event listener (com.itron.cswiper4, SDK absent).
package com.itron.cswiper4;

public interface CSwiperStateChangedListener {
	void onCardSwipeDetected();

	void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
			int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
			String cardHolderName, String mac, int cardType, byte[] encData, byte[] iccdata);

	void onDecodeError(DecodeResult result);

	void onDecodingStart();

	void onDevicePlugged();

	void onDeviceUnplugged();

	void onError(int code, String msg);

	void onInterrupted();

	void onNoDeviceDetected();

	void onTimeout();

	void onWaitingForCardSwipe();

	void onWaitingForDevice();

	void EmvOperationWaitiing();

	void onICResponse(int result, byte[] resultScript, byte[] data);
}
