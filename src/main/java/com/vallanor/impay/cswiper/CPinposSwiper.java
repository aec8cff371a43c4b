/*
 * Connects a Bluetooth card reader through QPOSService, starts a trade on it and turns the
 * reader's callbacks into calls on a CSwiperStateListener. The outer methods send commands to the
 * shared QPOSService instance. The inner PinPosListener gets the replies on the Handler given to
 * the constructor and forwards them to the same listener. A card result can arrive two ways: a
 * magnetic read in onDoTradeResult, or a chip card whose EMV data arrives later in
 * onRequestOnlineProcess. For a chip card, the app's approval goes back to the reader through
 * writeBackICData.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter whose outer methods and inner listener share one QPOSService and one
 * CSwiperStateListener, so commands and their callbacks always concern the same reader.
 */
public class CPinposSwiper extends CSwiperAdapter{
	private Context context;
	private QPOSService cSwiper;
	private CSwiperStateListener listener;
	/**
	 * The constructor hands its payInfo argument to the listener rather than to this field.
	 */
	PayInfo payInfo;
	
	/**
	 * The order matters: the service is obtained in Bluetooth mode and given the context before
	 * the listener is registered. Automatic disconnect is turned off, so in this class the link is
	 * closed only by the disconnectBT calls in releaseCSwiper, stopCSwiper and disconnectBT.
	 */
	public CPinposSwiper(Context context, CSwiperStateListener listener, Handler handler, PayInfo payInfo) {
		this.context = context;
		this.listener = listener;
		this.cSwiper = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH_2Mode);
		this.cSwiper.setConext(context);
		this.cSwiper.setAutomaticDisconnect(false);
		cSwiper.initListener(handler, new PinPosListener(payInfo));
	}

	/**
	 * Returns null and reads nothing from the reader; the getKSN method below does nothing at all.
	 */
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
	public boolean connectBlueToothCSwiper(String address) {
		super.connectBlueToothCSwiper(address);
		boolean result = this.cSwiper.connectBluetoothDevice(200, address);
		LogUtil.printInfo(this.getClass().getSimpleName(), "connectBlueToothCSwiper result:" + result);
		if (result) {
			listener.onDetected();
		}
		return result;
	}

	@Override
	public void startCSwiper(String trequay, String randomNum, String amount,int payType,int timeout) {
		super.startCSwiper(trequay, randomNum, amount, payType, timeout);
		cSwiper.doTrade(trequay, randomNum, amount, payType, timeout);
	}

	@Override
	public void writeBackICData(String iscardapproved, byte[] plain) {
		super.writeBackICData(iscardapproved, plain);
		String elineEx = ByteUtils.byteArray2HexString(plain);
		// Without this, a null hex string would be joined below as the text "null".
		if (elineEx == null || elineEx.equals("")) {
			elineEx = "";
		}
		// Only the exact code "00" picks the first prefix, and any other code picks the second.
		// The two prefixes differ only in their last byte. A null iscardapproved throws
		// NullPointerException here.
		if (iscardapproved.equals("00")) {
			cSwiper.sendOnlineProcessResult("8A023030" + elineEx);
			
		} else {
			cSwiper.sendOnlineProcessResult("8A023035" + elineEx);
		}
		
	}

	@Override
	public int getDeviceType() {
		return 8200;
	}

	@Override
	public String startCSwiperEx(byte[] trequay,byte[] randomnum, String amount) {
		return null;
	}

	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		try {
			cSwiper.disconnectBT();
			cSwiper.onDestroy();
			LogUtil.printInfo("releaseCSwiper BDPOS");
		} catch (Exception e) {
		}
	}

	@Override
	public void stopCSwiper() {
		super.stopCSwiper();
		if (this.cSwiper != null) {
			this.cSwiper.resetQPOS();
			this.cSwiper.disconnectBT();
		}
	}

	@Override
	public void disconnectBT() {
		super.resetCSwiper();
		cSwiper.disconnectBT();
	}

	@Override
	public void resetCSwiper() {
		super.resetCSwiper();
		cSwiper.resetQPOS();
	}

	/**
	 * Gets every reader callback on the constructor's Handler. Many handlers only log or do
	 * nothing, and the rest forward to the outer listener or answer the reader through cSwiper.
	 */
	class PinPosListener implements QPOSService.QPOSServiceListener {

		PayInfo payInfo;
		public PinPosListener(PayInfo payInfo2) {
			payInfo=payInfo2;
		}
		/**
		 * Holds the last pinblock value seen, from either the magnetic or the chip path. It starts
		 * as "" and is kept between trades.
		 */
		String pinP = "";
		@Override
		public void onRequestSetAmount() {
			LogUtil.printInfo("onRequestSetAmount");
			if("BankCardBalance".equals(payInfo.getDoAction())){
				cSwiper.setAmount("", "", "156", QPOSService.TransactionType.INQUIRY);
			}else{
				cSwiper.setAmount( MoneyEncoder.MoneyFormat(payInfo.getRealAmt()), "", "156", QPOSService.TransactionType.GOODS);
			}
		}

		@Override
		public void onRequestBatchData(String tlv) {
			LogUtil.printError("onRequestBatchData:" + tlv);
			listener.onICResponse(0, null, ByteUtils.hexString2ByteArray(tlv));

		}

		@Override
		public void onQposInfoResult(Hashtable<String, String> posInfoData) {
		}

		@Override
		public void onQposIdResult(Hashtable<String, String> posId) {
			String cardNo = posId.get("posId") == null ? "" : posId.get("posId");
			if (!StringUtils.isBlank(cardNo)) {
				LogUtil.printInfo("dspos ksn=" + cardNo);
				listener.onDetected();
			} else {
				LogUtil.printInfo("dspos detect error");
				listener.onDetecteError();
			}
		}

		@Override
		public void onRequestTransactionResult(QPOSService.TransactionResult arg0) {
			LogUtil.printInfo("onRequestTransactionResult:" + arg0.toString());
			if (arg0 == QPOSService.TransactionResult.CANCEL) {
				listener.onTradeCancel();
			}
		}

		@Override
		public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {

			if (result == QPOSService.DoTradeResult.MCR) {
				String encTracks = "";
				String ksn = "";
				// Each length is parsed only while it is still 0 and the value is not empty. A
				// missing or empty key leaves it at 0, and non-numeric text makes Integer.parseInt
				// throw NumberFormatException.
				int track1Length = 0;
				int track2Length = 0;
				int track3Length = 0;
				String randomNumber = "";
				String mac = "";

				String maskedPAN = "";
				String expiryDate = "";
				String cardholderName = "";

				// On this path formatID becomes the first argument sent to the listener. icData
				// stays "" and isIc stays false, because no chip data is read.
				String finalMessage = "";
				String icData = "";
				boolean isIc = false;
				// The reader reports every field in one Hashtable, whose iteration order is not
				// defined. So each key is matched on its own, with no if/else chain. The ksn value
				// is built from posId followed by psamId, whichever of the two is read first.
				for(Map.Entry<String, String> entry : decodeData.entrySet()) {
					String key = entry.getKey();
					if(key.equals("trackblock")) {
						encTracks = entry.getValue();
					}
					if(key.equals("posId")) {
						ksn = entry.getValue() + ksn;
					}
					if(key.equals("psamId")) {
						String s = entry.getValue();
						ksn = ksn + s;
					}
					if(key.equals("track1Length") && track1Length == 0 && !"".equals(entry.getValue())) {
						track1Length = Integer.parseInt(entry.getValue());
					}
					if(key.equals("track2Length") && track2Length == 0 && !"".equals(entry.getValue())) {
						track2Length = Integer.parseInt(entry.getValue());
					}
					if(key.equals("track3Length") && track3Length == 0 && !"".equals(entry.getValue())) {
						track3Length = Integer.parseInt(entry.getValue());
					}

					if(key.equals("trackRandomNumber")) {
						randomNumber = entry.getValue();
					}
					if(key.equals("macblock")) {
						mac = entry.getValue();
					}

					if(key.equals("maskedPAN")) {
						maskedPAN = entry.getValue();
					}
					if(key.equals("expiryDate")) {
						expiryDate = entry.getValue();
					}
					if(key.equals("cardholderName")) {

						cardholderName = entry.getValue();
					}
					if(key.equals("formatID")) {
						finalMessage = entry.getValue();
					}
					if(key.equals("pinblock")) {
						pinP = entry.getValue();
						setPin(pinP);
					}
				}

				// The -1 and the trailing "" are fixed values on this path, and so are they in
				// onRequestOnlineProcess.
				listener.onDecodeCompleted(finalMessage, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardholderName, -1, mac, icData, isIc, "");
			}else if(result == QPOSService.DoTradeResult.ICC) {
				// EMV is started on the reader before the listener hears of the chip card.
				cSwiper.doEmvApp(QPOSService.EmvOption.START);
				listener.onDetectIcc();
			} else if (result == QPOSService.DoTradeResult.NO_RESPONSE) {
				LogUtil.printInfo("lao=====DoTradeResult.NO_RESPONSE");
				listener.onDecodeError();
			} else if (result == QPOSService.DoTradeResult.NOT_ICC) {
				LogUtil.printInfo("lao=====DoTradeResult.NOT_ICC");
				listener.onDecodeError();
			} else {
				LogUtil.printInfo("lao=====DoTradeResult." + result);
				listener.onDecodeError();
			}
		}

		@Override
		public void onBluetoothBondTimeout() {
			LogUtil.printInfo("========onBluetoothBondTimeout=====");
		}

		@Override
		public void onRequestOnlineProcess(String tlv) {
			// anlysEmvIccData parses the chip TLV into the same kind of key map as the magnetic
			// path. The differences are that iccdata fills both the first argument and the IC data
			// argument, and that isIc is sent as true.
			Hashtable<String, String> decodeData = cSwiper.anlysEmvIccData(tlv);
			String encTracks = "";
			String ksn = "";
			int track1Length = 0;
			int track2Length = 0;
			int track3Length = 0;
			String randomNumber = "";

			String maskedPAN = "";
			String expiryDate = "";
			String cardholderName = "";
			String iccdata = "";
			String mac = "";

			for(Map.Entry<String, String> entry : decodeData.entrySet()) {
				String key = entry.getKey();
				if(key.equals("trackblock")) {
					encTracks = entry.getValue();
				}
				if(key.equals("posId")) {
					ksn = entry.getValue() + ksn;
				}
				if(key.equals("psamId")) {
					String s = entry.getValue();
					ksn = ksn + s;
				}
				if(key.equals("track1Length") && track1Length == 0 && !"".equals(entry.getValue())) {
					track1Length = Integer.parseInt(entry.getValue());
				}
				if(key.equals("track2Length") && track2Length == 0 && !"".equals(entry.getValue())) {
					track2Length = Integer.parseInt(entry.getValue());
				}
				if(key.equals("track3Length") && track3Length == 0 && !"".equals(entry.getValue())) {
					track3Length = Integer.parseInt(entry.getValue());
				}
				if(key.equals("trackRandomNumber")) {
					randomNumber = entry.getValue();
				}

				if(key.equals("macblock")) {
					mac = entry.getValue();
				}

				if(key.equals("maskedPAN")) {
					maskedPAN = entry.getValue();
				}
				if(key.equals("expiryDate")) {
					expiryDate = entry.getValue();
				}
				if(key.equals("cardholderName")) {
					cardholderName = entry.getValue();
				}
				if(key.equals("formatID")) {
					String s = entry.getValue();
				}
				if(key.equals("iccdata")) {
					iccdata = entry.getValue();
				}
				if(key.equals("pinblock")) {
					String s = entry.getValue();
					pinP = s;
					setPin(pinP);
				}
				if(key.equals("iccOrMcr")) {
					boolean s = Boolean.parseBoolean(entry.getKey());

				}
			}

			listener.onDecodeCompleted(iccdata, ksn, encTracks, track1Length, track2Length, track3Length, randomNumber, maskedPAN, expiryDate, cardholderName, -1, mac, iccdata, true, "");
		}

		@Override
		public void onRequestTime() {
			// Sends the phone's local time as 14 digits: a four-digit year, then two digits each
			// for month, day, hour on a 24-hour clock, minute and second.
			String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
			cSwiper.sendTime(terminalTime);
		}

		@Override
		public void onRequestDisplay(QPOSService.Display displayMsg) {

		}

		@Override
		public void onError(QPOSService.Error errorState) {
			LogUtil.printInfo("dspos detect error4");
			LogUtil.printError("errorState:" + errorState);
			if (errorState == QPOSService.Error.TIMEOUT) {
				listener.onDetecteError();
			} else if (errorState == QPOSService.Error.CMD_TIMEOUT) {
				LogUtil.printInfo("dspos swiper ontime");
			} else if (errorState == QPOSService.Error.DEVICE_RESET) {
				LogUtil.printInfo("dspos swiper DEVICE_RESET");
			} else if (errorState == QPOSService.Error.UNKNOWN) {

			}
		}

		@Override
		public void onGetCardNoResult(String cardNo) {

		}

		@Override
		public void onGetPosComm(int arg0, String arg1, String arg2) {

		}

		@Override
		public void onLcdShowCustomDisplay(boolean arg0) {

		}

		@Override
		public void onRequestCalculateMac(String arg0) {

		}

		@Override
		public void onRequestFinalConfirm() {
			cSwiper.finalConfirm(true);
		}

		@Override
		public void onRequestIsServerConnected() {
			cSwiper.isServerConnected(true);
		}

		@Override
		public void onRequestNoQposDetected() {
			listener.onDetectNoBlueTooth();
			LogUtil.printInfo(this.getClass().getSimpleName(), "onRequestNoQposDetected");
		}

		@Override
		public void onRequestQposConnected() {
			LogUtil.printInfo("====onRequestQposConnected========");
			listener.onWaitingForCardSwipe();

		}

		@Override
		public void onRequestQposDisconnected() {
			LogUtil.printInfo("====onRequestQposDisconnected========");
		}

		@Override
		public void onRequestSelectEmvApp(ArrayList<String> arg0) {
			LogUtil.printInfo("====onRequestSelectEmvApp========");

		}

		@Override
		public void onRequestSetPin() {
			// The app holds none of the cardholder's PIN, so it sends none of its own.
			listener.onWaitingForDevice();
		}

		@Override
		public void onRequestSignatureResult(byte[] arg0) {

		}

		@Override
		public void onRequestTransactionLog(String arg0) {

		}

		@Override
		public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult arg0) {

		}

		@Override
		public void onRequestWaitingUser() {
			LogUtil.printInfo("onRequestWaitingUser");
		}

		@Override
		public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
			LogUtil.printInfo("onReturnApduResult");
		}

		@Override
		public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> arg0) {
			LogUtil.printInfo("onReturnBatchSendAPDUResult");
		}

		@Override
		public void onReturnCustomConfigResult(boolean arg0, String arg1) {

		}

		@Override
		public void onReturnDownloadRsaPublicKey(HashMap<String, String> arg0) {

		}

		@Override
		public void onReturnGetPinResult(Hashtable<String, String> arg0) {

		}

		@Override
		public void onReturnPowerOffIccResult(boolean arg0) {

		}

		@Override
		public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {

		}

		@Override
		public void onReturnReversalData(String tlv) {
			listener.onICResponse(1, null, ByteUtils.hexString2ByteArray(tlv));
		}

		@Override
		public void onReturnSetMasterKeyResult(boolean arg0) {

		}

		@Override
		public void onReturnSetSleepTimeResult(boolean arg0) {
		}

		@Override
		public void onReturniccCashBack(Hashtable<String, String> arg0) {

		}

		@Override
		public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult arg0) {

		}

		/**
		 * A failed or timed-out bond is only logged, while bonding and bonded are passed on to the
		 * listener.
		 */
		@Override
		public void onBluetoothBondFailed() {
			LogUtil.printInfo("========onBluetoothBondFailed=====");
		}

		@Override
		public void onBluetoothBonded() {
			LogUtil.printInfo("========onBluetoothBonded=====");
			listener.onBluetoothBounded();
		}

		@Override
		public void onBluetoothBonding() {
			LogUtil.printInfo("========onBluetoothBonding=====");
			listener.onBluetoothBounding();
		}

		/**
		 * This handler and the ones after it have empty bodies, so these reader events are dropped
		 * without notice.
		 */
		@Override
		public void onPinKey_TDES_Result(String arg0) {
		}

		@Override
		public void onUpdateMasterKeyResult(boolean arg0, Hashtable<String, String> arg1) {
		}

		@Override
		public void onCbcMacResult(String arg0) {
		}

		@Override
		public void onConfirmAmountResult(boolean arg0) {
		}

		@Override
		public void onEmvICCExceptionData(String arg0) {
		}

		@Override
		public void onGetInputAmountResult(boolean arg0, String arg1) {
		}

		@Override
		public void onReadBusinessCardResult(boolean arg0, String arg1) {
		}

		@Override
		public void onReturnNFCApduResult(boolean arg0, String arg1, int arg2) {
		}

		@Override
		public void onReturnPowerOffNFCResult(boolean arg0) {
		}

		@Override
		public void onReturnPowerOnNFCResult(boolean arg0, String arg1, String arg2, int arg3) {
		}

		@Override
		public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {
		}

		@Override
		public void onWriteBusinessCardResult(boolean arg0) {
		}
	};

}
