/*
 * Wraps a Bluetooth card reader behind CSwiperAdapter by delegating commands to
 * CWhtySwiperControllerImpl and then to the superclass. Reader events return through whtyListener,
 * which logs them and relays a chosen subset to the CSwiperStateListener. A completed Bluetooth
 * bond starts a KSN read automatically, so the app learns the KSN before it sets an amount and
 * starts a swipe. Unlike CWhtyNoKeyBarodSwiper, this class builds its controller with mode 1,
 * reports type 8212 and disconnects synchronously.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.LogUtil;
import com.cylalix.impay.device.CWhtySwiperControllerImpl;
import com.cylalix.impay.device.CWhtySwiperStateChangedListener;

/**
 * 天喻蓝牙
 *
 */
public class CWhtySwiper extends CSwiperAdapter {
	private CWhtySwiperControllerImpl controllerImpl; // 天喻设备操作类
	private CSwiperStateListener mListener;
	/**
	 * This listener is built by a field initializer, so it exists before the constructor hands it
	 * to the controller. Callbacks with empty bodies are ignored. The others assume mListener is
	 * non-null.
	 */
	private CWhtySwiperStateChangedListener whtyListener = new CWhtySwiperStateChangedListener() {

		@Override
		public void onWaitingForDevice() {
		}

		@Override
		public void onWaitingForCardSwipe() {
			mListener.onWaitingForCardSwipe();
		}

		@Override
		public void onTradeCancel() {
			mListener.onTradeCancel();
		}

		@Override
		public void onTimeout() {
			mListener.onTimeout();
		}

		@Override
		public void onNoDeviceDetected() {
		}

		@Override
		public void onInterrupted() {
			LogUtil.printInfo("onInterrupted");
		}

		@Override
		public void onICResponse(int arg0, byte[] arg1, byte[] arg2) {
		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("onGetKsnCompleted");
			mListener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onError(int index, String Message) {
			LogUtil.printInfo("onError--->code:" + index + ",messsage:"
					+ Message);
			// Of all error codes, only 2 is turned into onDetecteError for the app; the rest are
			// only logged.
			if (index == 2) {
				mListener.onDetecteError();
			}
		}

		@Override
		public void onDeviceUnplugged() {
		}

		@Override
		public void onDevicePlugged() {
		}

		@Override
		public void onDetected() {
		}

		@Override
		public void onDetecteError() {
		}

		@Override
		public void onDetectStart() {
		}

		@Override
		public void onDetectNoBlueTooth() {
		}

		@Override
		public void onDetectIcc() {
			LogUtil.printInfo("CWhty Swiper ->onDetectIcc");
			mListener.onDetectIcc();
		}

		@Override
		public void onDecodingStart() {
		}

		@Override
		public void onDecodeError(int arg0) {
			LogUtil.printInfo("CWhty Swiper onDecodeError->" + arg0);
			mListener.onDecodeError();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardType,
				String cardMAC, String icData, boolean nfcFlag, String pinblock,
				String handBrushWay) {
			LogUtil.printInfo("CWhty Swiper ->onDecodeCompleted");
			LogUtil.printInfo("formatID=" + formatID);
			LogUtil.printInfo("ksn=" + ksn);
			LogUtil.printInfo("track=" + encTracks);
			LogUtil.printInfo("track1Length=" + track1Length);
			LogUtil.printInfo("track2Length=" + track2Length);
			LogUtil.printInfo("track3Length=" + track3Length);
			LogUtil.printInfo("randomNumber=" + randomNumber);
			// A non-null value is logged as "***" and null as "null", so the log shows which card
			// fields arrived without their contents.
			LogUtil.printInfo("maskedPAN=" + (maskedPAN == null ? "null" : "***"));
			LogUtil.printInfo("expiryDate=" + (expiryDate == null ? "null" : "***"));
			LogUtil.printInfo("cardHolderName=" + (cardHolderName == null ? "null" : "***"));
			LogUtil.printInfo("cardType=" + cardType);
			LogUtil.printInfo("cardMAC=" + (cardMAC == null ? "null" : "***"));
			LogUtil.printInfo("IccData=" + (icData == null ? "null" : "***"));
			LogUtil.printInfo("isIcc=" + nfcFlag);
			LogUtil.printInfo("pinblock=" + (pinblock == null ? "null" : "***"));
			LogUtil.printInfo("handBrushWay=" + handBrushWay);
			// Saving the PIN block first means the adapter already holds it when the app listener
			// handles the decoded card.
			setPin(pinblock);
			// The reader's cardType string is replaced with -1 when forwarded.
			mListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length,
					track2Length, track3Length, randomNumber, maskedPAN,
					expiryDate, cardHolderName, -1, cardMAC, icData, nfcFlag,
					handBrushWay);
		}

		@Override
		public void onCardSwipeDetected() {
			mListener.onCardSwipeDetected();
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printInfo("CWhty Swiper ->onBluetoothBounded");
			mListener.onBluetoothBounding();
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("CWhty Swiper ->onBluetoothBounded");
			// Bonding completion chains straight into a KSN request, whose result arrives through
			// onGetKsnCompleted.
			controllerImpl.getCSwiperKsn();
		}
	};

	public CWhtySwiper(Context context, CSwiperStateListener listener) {
		mListener = listener;
		// Mode argument 1 selects this variant; the no-key reader class passes 2.
		controllerImpl = new CWhtySwiperControllerImpl(context, whtyListener, 1);

	}

	/**
	 * 断开蓝牙与手机的连接
	 */
	@Override
	public void disconnectBT() {
		if (controllerImpl != null) {
			if (controllerImpl.isDevicePresent()) {
				// Runs on the caller's thread, so this call blocks until the controller returns,
				// and only then runs super.disconnectBT().
				controllerImpl.disconnectBT();
			} else {
				LogUtil.printInfo("CWhty Swiper ->未检测到设备");
			}
		}
		super.disconnectBT();
	}

	/**
	 * 释放
	 */
	@Override
	public void releaseCSwiper() {
		if (controllerImpl != null) {
			if (controllerImpl.isDevicePresent()) {
				// The worker thread stops the reader and then disconnects it, swallowing any
				// exception. The superclass release does not wait for it.
				new Thread() {
					@Override
					public void run() {
						if (controllerImpl != null) {
							try {
								controllerImpl.stopCSwiper();
								controllerImpl.disconnectBT();
							} catch (Exception e) {
							}
						}
					}
				}.start();
			} else {
				LogUtil.printInfo("CWhty Swiper ->未检测到设备");
			}
		}
		super.releaseCSwiper();
	}

	@Override
	public void resetCSwiper() {
		super.resetCSwiper();
	}

	@Override
	public boolean connectBlueToothCSwiper(final String macAddress) {
		// Connects in the background only if no device is present; the call receives 3000 and the
		// MAC address.
		if (!controllerImpl.isDevicePresent()) {
			new Thread() {
				@Override
				public void run() {
					controllerImpl.connectBluetoothDevice(3000, macAddress);
				}
			}.start();
		}
		// Returns the superclass result immediately, before the background connection attempt
		// completes.
		return super.connectBlueToothCSwiper(macAddress);
	}

	@Override
	public void stopCSwiper() {
		if (controllerImpl != null) {
			// The stop is asynchronous, and unlike the other overrides it does not call the
			// superclass.
			new Thread() {
				@Override
				public void run() {
					controllerImpl.stopCSwiper();
				}
			}.start();

		}
	}

	@Override
	public String getKsn() {
		// Always null; KSN values arrive only through getKSN() and onGetKsnCompleted.
		return null;
	}

	@Override
	public void getKSN() {
		controllerImpl.getCSwiperKsn();
	}

	@Override
	public String startCSwiperEx(byte[] CHInput, byte[] HandButyInput,
			String pin) {
		return null;
	}

	@Override
	public int getDeviceType() {
		// Type code that identifies this reader.
		return 8212;
	}

	@Override
	public void setAmount(String amountsParam, String transactionData,
			String extra, QPOSService.TransactionType type) {
		LogUtil.printError("whty swiper setAmount" + amountsParam);
		// The controller always receives 0 for the transaction type, while the superclass receives
		// the real type.
		controllerImpl.setAmount(amountsParam, transactionData, extra, 0);
		super.setAmount(amountsParam, transactionData, extra, type);
	}

	@Override
	public void startCSwiper(int timeOutParam, byte[] cHInputParam,
			byte[] hAndBtyParam, int initdriverParam) {
		LogUtil.printError("whty swiper startCSwiper");
		// 1 replaces timeOutParam for the controller; the caller's value goes only to the
		// superclass.
		controllerImpl.startCSwiper(1, cHInputParam, hAndBtyParam,
				initdriverParam);
		super.startCSwiper(timeOutParam, cHInputParam, hAndBtyParam,
				initdriverParam);
	}

	@Override
	public boolean isDevicePresent() {
		// Constant false, independent of the controller's own presence check used by the other
		// methods.
		return false;
	}

}
