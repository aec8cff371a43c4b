/*
 * Connects a card reader driven by CAFSwiperController to the app's CSwiperAdapter interface. The
 * constructor builds an anonymous listener that passes the controller's events on to the app's
 * CSwiperStateListener, then creates the controller with that listener. Calls from the app run the
 * other way: they go to the controller and, for some methods, to the superclass as well.
 * startCSwiper saves the random bytes as hex in transLog, and the decode callback later adds that
 * hex to the PIN block. So each decode takes the random from the most recent start.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.util.Log;

import com.zenrebex.anf01.lib.jifu.CAFSwiperController;
import com.zenrebex.anf01.lib.jifu.CSwiperStateChangedListener;
import com.zenrebex.anf01.lib.jifu.CTransType;

import java.math.BigDecimal;

public class CMS1Swiper extends CSwiperAdapter {

	/**
	 * Set once in the constructor; every relay below calls it directly.
	 */
	private CSwiperStateListener mListener = null;
	private CAFSwiperController mSwiperController = null;
	/**
	 * Hex of the random bytes from the latest startCSwiper. It starts empty, so a decode before
	 * any start adds nothing after "FF".
	 */
	private String transLog = "";

	public CMS1Swiper(Context context, CSwiperStateListener listener) {
		mListener = listener;
		CSwiperStateChangedListener stateListener = new CSwiperStateChangedListener() {

			@Override
			public void onDetectIcc() {
				mListener.onDetectIcc();
			}

			@Override
			public void onWaitingForCardSwipe() {
				mListener.onWaitingForCardSwipe();
			}

			@Override
			public void onTimeout() {
				mListener.onTimeout();
			}

			@Override
			public void onTradeCancel() {
				mListener.onTradeCancel();
			}

			@Override
			public void onDecodeCompleted(String formatID, String ksn,
					String encTracks, int track1Length, int track2Length,
					int track3Length, String randomNumber, String maskedPAN,
					String expiryDate, String cardHolderName, String cardType,
					String cardMAC, String iccData, boolean isIC,
					String pinBlock, String handBrushWay) {
				// PIN block is followed by "FF" and the hex of the random data
				setPin(pinBlock + "FF" + transLog);
				// The card type string is not passed on; -1 goes in its place, and the PIN block
				// reaches the app only through setPin.
				mListener.onDecodeCompleted(formatID, ksn, encTracks,
						track1Length, track2Length, track3Length, randomNumber,
						maskedPAN, expiryDate, cardHolderName, -1, cardMAC,
						iccData, isIC, handBrushWay);
			}

			@Override
			public void onError(int errorCode, String msg) {
				// Codes 0 and 1006 are dropped silently. Any other code fires both onError and
				// onDecodeError, so listeners see two callbacks for one failure.
				if (0 == errorCode || 1006 == errorCode)
					return;
				mListener.onError(errorCode, msg);
				mListener.onDecodeError();
			}

			@Override
			public void onBluetoothBounded() {
				// The KSN is requested before the app hears about the bond; the result arrives
				// later through onGetKsnCompleted.
				mSwiperController.getCSwiperKsn();
				mListener.onBluetoothBounded();
			}

			@Override
			public void onBluetoothBounding() {
				mListener.onBluetoothBounding();
			}

			@Override
			public void onBluetoothConnectFail() {

			}

			@Override
			public void onDecodeError() {
				Log.e("========onDecodeError=======", "=");
				mListener.onDecodeError();
			}

			@Override
			public void onDeviceUnplugged() {

			}

			@Override
			public void onDetected() {

			}

			@Override
			public void onDetecteError() {
				// A detection error is reported to the app as a decode error.
				Log.e("========onDetecteError=======", "=");
				mListener.onDecodeError();
			}

			@Override
			public void onDetectStart() {

			}

			@Override
			public void onGetKsnCompleted(String ksn) {
				mListener.onGetKsnCompleted(ksn);
			}

			@Override
			public void onICResponse(int result, byte[] arg1, byte[] art2) {
				mListener.onICResponse(result, arg1, art2);
			}

			@Override
			public void onInterrupted() {
				mListener.onInterrupted();
			}

			@Override
			public void onDetectTrack() {
				// Track detection is reported as waiting for a swipe.
				mListener.onWaitingForCardSwipe();
			}
		};
		mSwiperController = new CAFSwiperController(context, stateListener,
				1);
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public void getKSN() {

	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}
	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}

	@Override
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appenddata,
			int timer) {
		super.startCSwiper(ctrlmode, random, appenddata, timer);
		// The random is stored before the controller starts, so the decode callback sees this
		// session's value. The controller always gets 30 000 ms; the timer argument only reaches
		// super.
		transLog = byteArray2HexString1(random);
		mSwiperController.startCSwiper(ctrlmode, random, appenddata, 30 * 1000);

	}

	/**
	 * Convert byte[] to a lowercase hex string
	 * 
	 * @param bytes
	 *            the bytes
	 * @return hex string
	 */
	public String byteArray2HexString1(byte[] bytes) {
		// Each byte becomes two lowercase hex digits, so the result is twice as long as the input.
		StringBuilder sb = new StringBuilder(bytes.length);

		for (byte byteChar : bytes) {
			// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, which
			// keeps a leading zero: 0x0A gives 10 + 256 = 266, "10a", then "0a".
			sb.append((Integer.toString((byteChar & 0xFF) + 0x100, 16)
					.substring(1)));
		}
		return sb.toString();
	}

	@Override
	public boolean connectBlueToothCSwiper(String bluetoothAddress) {
		// The controller connect uses a 30 000 ms timeout and is started before the superclass
		// call.
		mSwiperController.connectBluetoothDevice(30 * 1000, bluetoothAddress);
		return super.connectBlueToothCSwiper(bluetoothAddress);
	}

	@Override
	public void setAmountForSZ(String amount, String amountDescribe, String currencyCode,
			CTransType transactionType) {
		super.setAmountForSZ(amount, amountDescribe, currencyCode, transactionType);
		// amount is given in cents, the device expects yuan
		String money = new BigDecimal(amount).divide(new BigDecimal(100))
				.setScale(2).toString();
		mSwiperController.setAmount(money, amountDescribe, currencyCode, transactionType);
	}

	@Override
	public void releaseCSwiper() {
		// Release does no more than stop, which also disconnects Bluetooth.
		stopCSwiper();
	}

	@Override
	public void stopCSwiper() {

		// Bluetooth is disconnected before the controller is stopped.
		if (mSwiperController != null) {
			disconnectBT();
			mSwiperController.stopCSwiper();
		}

	}

	@Override
	public void disconnectBT() {
		mSwiperController.disconnectBT();
	}

	@Override
	public int getDeviceType() {
		return 8226;
	}

}
