/*
 * Adapts a Bluetooth card reader driven by CWhtySwiperControllerImpl to the CSwiperAdapter
 * interface. Calls from the app go to the controller, mostly on short-lived background threads,
 * and then to the superclass. Events from the controller come back through whtyListener, which
 * forwards a subset to the CSwiperStateListener given at construction. Bonding triggers a KSN
 * request on its own, so a caller normally connects first and receives the KSN before it sets the
 * amount and starts a swipe.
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
public class CWhtyNoKeyBarodSwiper extends CSwiperAdapter {
	private CWhtySwiperControllerImpl controllerImpl; // 天喻设备操作类
	private CSwiperStateListener mListener;
	/**
	 * Field initializers run before the constructor body, so this listener already exists when it
	 * is passed to the controller. Handlers with empty bodies drop their events. The forwarding
	 * handlers call mListener without a null check, so a null listener makes them throw.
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
			// Only error code 2 reaches the app listener, as a detect error. Every other code is
			// logged and goes no further.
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
			// For sensitive fields only their presence is logged: a non-null value prints as "***"
			// and a null one prints as "null".
			LogUtil.printInfo("maskedPAN=" + (maskedPAN == null ? "null" : "***"));
			LogUtil.printInfo("expiryDate=" + (expiryDate == null ? "null" : "***"));
			LogUtil.printInfo("cardHolderName=" + (cardHolderName == null ? "null" : "***"));
			LogUtil.printInfo("cardType=" + cardType);
			LogUtil.printInfo("cardMAC=" + cardMAC);
			LogUtil.printInfo("IccData=" + (icData == null ? "null" : "***"));
			LogUtil.printInfo("isIcc=" + nfcFlag);
			LogUtil.printInfo("pinblock=" + (pinblock == null ? "null" : "***"));
			// The PIN block is stored in the adapter before the listener is notified, so code that
			// runs inside onDecodeCompleted can already read it.
			setPin(pinblock);
			// The cardType string is not forwarded; -1 is passed in its place for every card.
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
			// As soon as bonding finishes, the KSN is requested; it comes back through
			// onGetKsnCompleted and is passed on to mListener.
			controllerImpl.getCSwiperKsn();
		}
	};

	public CWhtyNoKeyBarodSwiper(Context context, CSwiperStateListener listener) {
		super();
		mListener = listener;
		// The third argument is 2 here, while CWhtySwiper passes 1.
		controllerImpl = new CWhtySwiperControllerImpl(context, whtyListener, 2);

	}

	/**
	 * 断开蓝牙与手机的连接
	 */
	@Override
	public void disconnectBT() {
		if (controllerImpl != null) {
			if (controllerImpl.isDevicePresent()) {
				// The disconnect runs on its own thread, so this method and super.disconnectBT()
				// return before the link is actually closed.
				new Thread() {
					@Override
					public void run() {
						controllerImpl.disconnectBT();
					}
				}.start();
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
				// Stop and disconnect run in that order on a worker thread, and any exception is
				// swallowed. super.releaseCSwiper() may run before they finish.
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
		// A connection is attempted only when the controller reports no device. It runs in the
		// background with 3000 and the address as arguments.
		if (!controllerImpl.isDevicePresent()) {
			new Thread() {
				@Override
				public void run() {
					controllerImpl.connectBluetoothDevice(3000, macAddress);
				}
			}.start();
		}
		// The value returned comes from the superclass and does not reflect whether the background
		// connection succeeded.
		return super.connectBlueToothCSwiper(macAddress);
	}

	@Override
	public void stopCSwiper() {
		if (controllerImpl != null) {
			// The stop is dispatched asynchronously, and super.stopCSwiper() is not called.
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
		// Always returns null. The KSN is available only asynchronously, through getKSN() and the
		// listener.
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
		// Fixed type code for this reader; CWhtySwiper reports 8212.
		return 8215;
	}

	@Override
	public void setAmount(String amountsParam, String transactionData,
			String extra, QPOSService.TransactionType type) {
		LogUtil.printError("whty swiper setAmount" + amountsParam);
		// The transaction type is not passed to the controller, which always receives 0. Only the
		// superclass sees type.
		controllerImpl.setAmount(amountsParam, transactionData, extra, 0);
		super.setAmount(amountsParam, transactionData, extra, type);
	}

	@Override
	public void startCSwiper(int timeOutParam, byte[] cHInputParam,
			byte[] hAndBtyParam, int initdriverParam) {
		LogUtil.printError("whty swiper startCSwiper");
		// The controller is always given 1 in place of timeOutParam; the caller's timeout reaches
		// only the superclass.
		controllerImpl.startCSwiper(1, cHInputParam, hAndBtyParam,
				initdriverParam);
		super.startCSwiper(timeOutParam, cHInputParam, hAndBtyParam,
				initdriverParam);
	}

	@Override
	public boolean isDevicePresent() {
		// Returns false no matter what the controller reports. The methods above query
		// controllerImpl.isDevicePresent() directly.
		return false;
	}

}
