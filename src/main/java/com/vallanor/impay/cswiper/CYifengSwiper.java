/*
 * Adapts a Bluetooth card-swiper controller to the app's CSwiperAdapter interface. App calls such
 * as connect, setAmount, startCSwiper and release go to the controller, and most then also call
 * the superclass version. Device events arrive on the inner listener, which logs them and passes
 * most on to the CSwiperStateListener given at construction. Connecting starts a chain: when
 * bonding completes, the listener asks the controller for the KSN, and the result reaches the app
 * through onGetKsnCompleted.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.LogUtil;
import com.torsarel.mpos.api.CSwiperStateChangedListener;
import com.torsarel.mpos.api.CYFSwiperController;
import com.torsarel.mpos.model.TrxType;

public class CYifengSwiper extends CSwiperAdapter{
	
	Context context = null;
	/**
	 * Receives the relayed device events; a null listener would make every relaying callback
	 * throw.
	 */
	CSwiperStateListener myListener = null;
	CYFSwiperController swiperController;
	YFSwiperStateChangedListener yfListener;
	
	public CYifengSwiper(Context context, CSwiperStateListener listener){
		this.context = context;
		this.myListener = listener;
		// The inner listener must exist before the controller is built, because the controller is
		// given it here.
		yfListener = new YFSwiperStateChangedListener();
		swiperController = new CYFSwiperController(context, yfListener);
	}
	
	@Override
	public String getKsn() {
		// Returns null instead of asking the device; the KSN comes back through onGetKsnCompleted
		// after Bluetooth bonding.
		return null;
	}

	@Override
	public void getKSN() {

	}

	@Override
	public boolean isDevicePresent() {
		
		return swiperController.isDevicePresent();
	}

	@Override
	public String startCSwiperEx(byte[] cardType, byte[] bankorderno,
			String mAmt) {
		return null;
	}
	
	@Override
	public boolean connectBlueToothCSwiper(final String macAddress) {
		LogUtil.printInfo("connectBlueToothCSwiper->macAddress:"+macAddress);
		// Connection is attempted only when no device is reported present, so a second call while
		// connected does nothing here.
		if (!swiperController.isDevicePresent()) {
			new Thread(){
				public void run() {
					// Runs on a new thread, so the method returns before the connection is made;
					// success is reported later through onBluetoothBounded.
					swiperController.connectBluetoothDevice(100, macAddress);
				}
			}.start();
			
		}
		return super.connectBlueToothCSwiper(macAddress);
	}

	@Override
	public int getDeviceType() {
		return 8213;
	}
	

	@Override
	public void setAmount(String amount, String cashbackAmount,
			String currencyCode, QPOSService.TransactionType transactionType) {
		// Only INQUIRY is sent as a query; every other transaction type is sent as a purchase. A
		// null transactionType throws here.
		if(transactionType.equals(QPOSService.TransactionType.INQUIRY)){
			swiperController.setAmount(amount, cashbackAmount, currencyCode, TrxType.QUERY.getValue());
		}else{
			swiperController.setAmount(amount, cashbackAmount, currencyCode, TrxType.PURCHASE.getValue());
		}
		
		super.setAmount(amount, cashbackAmount, currencyCode, transactionType);
	}
	
	@Override
	public void startCSwiper(int arrayControl, byte[] mcardType,
			byte[] bankorderno, int schemeStyle) {
		// The device controller gets fixed values 0 and 120 rather than arrayControl and
		// schemeStyle, while the superclass gets the caller's values.
		swiperController.startCSwiper(0, mcardType, bankorderno, 120);
		super.startCSwiper(arrayControl, mcardType, bankorderno, schemeStyle);
	}

	@Override
	public void releaseCSwiper() {
		
		// Stop and disconnect are sent only when a device is present; the superclass release runs
		// in both cases.
		if (!swiperController.isDevicePresent()) {
			LogUtil.printInfo("CWhty Swiper ->未检测到设备");
		} else {
			swiperController.stopCSwiper();
			swiperController.disconnectBT();
		}
		super.releaseCSwiper();
	}
	
	@Override
	public boolean isNeedWriteBackIC() {
		return super.isNeedWriteBackIC();
	}
	
	//宜丰刷卡器状态监听
	class YFSwiperStateChangedListener implements CSwiperStateChangedListener{

		@Override
		public void onWaitingForDevice() {

		}

		@Override
		public void onDevicePlugged() {

		}

		@Override
		public void onDeviceUnplugged() {

		}

		@Override
		public void onDetectStart() {

		}

		@Override
		public void onDetected() {

		}

		@Override
		public void onNoDeviceDetected() {

		}

		@Override
		public void onDetecteError() {

		}

		@Override
		public void onGetKsnCompleted(String ksn) {
			LogUtil.printInfo("onGetKsnCompleted");
			myListener.onGetKsnCompleted(ksn);
		}

		@Override
		public void onDetectIcc() {
			LogUtil.printInfo("onDetectIcc");
			myListener.onDetectIcc();
		}

		@Override
		public void onWaitingForCardSwipe() {
			myListener.onWaitingForCardSwipe();
		}

		@Override
		public void onCardSwipeDetected() {
			myListener.onCardSwipeDetected();
		}

		@Override
		public void onDecodingStart() {

		}

		@Override
		public void onDecodeError(DecodeResult decodeResult) {
			LogUtil.printInfo("onDecodeError->"+decodeResult);
			myListener.onDecodeError();
		}

		@Override
		public void onInterrupted() {
			LogUtil.printInfo("onInterrupted");
			myListener.onInterrupted();
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			myListener.onTimeout();
		}

		@Override
		public void onTradeCancel() {
			LogUtil.printInfo("onTradeCancel");
			// The Bluetooth link is dropped before the app is told the trade was cancelled.
			swiperController.disconnectBT();
			myListener.onTradeCancel();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, String cardType,
				String cardMAC, String iccData, boolean isIcc, String pinblock) {
			LogUtil.printInfo("onDecodeCompleted");
			LogUtil.printInfo("ksn="+ksn);
			LogUtil.printInfo("randomNumber="+randomNumber);
			LogUtil.printInfo("maskedPAN="+maskedPAN);
			LogUtil.printInfo("track1Length="+track1Length);
			LogUtil.printInfo("track2Length="+track2Length);
			LogUtil.printInfo("track3Length="+track3Length);
			LogUtil.printInfo("cardMAC="+cardMAC);
			LogUtil.printInfo("isIcc="+isIcc);
			// The PIN block is kept through setPin rather than passed on; the listener receives an
			// empty string in its last argument and -1 in place of the device's cardType string.
			setPin(pinblock);
			myListener.onDecodeCompleted(formatID, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber,
					maskedPAN, expiryDate, cardHolderName, -1, cardMAC, iccData, isIcc, "");
		}

		@Override
		public void onError(int code, String message) {
			// Errors are only logged and are not passed on to the app listener.
			LogUtil.printInfo("onError--->code:"+code+",messsage:"+message);
		}

		@Override
		public void onICResponse(int paramInt, byte[] paramArrayOfbyte1,
				byte[] paramArrayOfbyte2) {
			
		}

		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("onBluetoothBounded");
			// A completed bond triggers the KSN request, which leads to onGetKsnCompleted.
			swiperController.getCSwiperKsn();
		}

		@Override
		public void onBluetoothBounding() {
			LogUtil.printInfo("onBluetoothBounding");
		}

		@Override
		public void onDetectNoBlueTooth() {
			LogUtil.printInfo("onDetectNoBlueTooth");
		}
		
	}
	
}
