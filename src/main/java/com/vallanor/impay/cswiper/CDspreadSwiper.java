/*
 * Adapts QPOSService in audio mode to the CSwiperAdapter contract, and the inner DspreadListener
 * turns the service's callbacks into CSwiperStateListener events. connectCSwiper opens audio. Once
 * the device connects, the listener reads its id, and posId followed by psamId becomes ksn, which
 * isDevicePresent tests until a disconnect clears it. setAmount only stores the trade values, and
 * onRequestSetAmount sends them when the device asks during the trade that startCSwiper begins, so
 * they need to be set before that request. A swiped card is decoded straight from the trade
 * result. A chip card starts the EMV app, is decoded from the TLV in onRequestOnlineProcess, and
 * gets the host answer through writeBackICData.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.dspread.xpos.QPOSService;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 鼎和音频刷卡器(8198)：QPOSService 音频模式。插入耳机孔后打开音频，读出设备号即为检测到刷卡器；
 * 先启动刷卡，金额在设备请求时送出。
 */
public class CDspreadSwiper extends CSwiperAdapter {
	private static String TAG = "CDspreadSwiper";
	/**
	 * Obtained once, in audio mode, in the constructor and used for every device command; nothing
	 * here assigns it again.
	 */
	private QPOSService cSwiper;
	private CSwiperStateListener listener;
	/**
	 * Trade values held between setAmount and the device's onRequestSetAmount; if setAmount is
	 * never called, the device gets empty amounts, currency "156" and GOODS.
	 */
	private String amount = "";
	private String cashbackAmount = "";
	private String currencyCode = "156";
	private QPOSService.TransactionType transactionType = QPOSService.TransactionType.GOODS;
	/**
	 * posId followed by psamId from the last accepted id read; null before any read and again
	 * after onRequestQposDisconnected.
	 */
	private String ksn;

	/**
	 * The listener is registered with the given Handler right after the service is created, so it
	 * is in place before connectCSwiper opens audio.
	 */
	public CDspreadSwiper(Context context, CSwiperStateListener listener, Handler handler) {
		this.listener = listener;
		cSwiper = QPOSService.getInstance(QPOSService.CommunicationMode.AUDIO);
		cSwiper.setConext(context);
		cSwiper.initListener(handler, new DspreadListener());
	}

	@Override
	public int getDeviceType() {
		return 8198;
	}

	@Override
	public void connectCSwiper() {
		super.connectCSwiper();
		LogUtil.printInfo(TAG, "打开音频");
		// Only opens the channel; detection continues in onRequestQposConnected, which asks for
		// the device id.
		cSwiper.openAudio();
	}

	@Override
	public String getKsn() {
		// Returns the cached id without contacting the device; null until onQposIdResult has
		// accepted a non-blank posId.
		return ksn;
	}

	@Override
	public void getKSN() {
		// Starts a fresh id read; the answer arrives in onQposIdResult, which updates ksn or
		// reports a detection error.
		cSwiper.getQposId();
	}

	@Override
	public boolean isDevicePresent() {
		// Presence is inferred from the cached ksn, so it stays true from an accepted id read
		// until the disconnect callback, and no device is queried here.
		return ksn != null;
	}

	// 开始刷卡：交易流水号、订单号
	@Override
	public void startCSwiper(String trequay, String randomNum) {
		super.startCSwiper(trequay, randomNum);
		// Local time as 14 digits, year through second, the same format onRequestTime sends.
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
		// Starts the trade with no amount; the device asks for it later through onRequestSetAmount
		// and reports the card type through onDoTradeResult.
		cSwiper.doTrade(time, trequay, randomNum, 0, 30);
	}

	// 金额在设备 onRequestSetAmount 时送出
	@Override
	public void setAmount(String transactionAmount, String cashbackAmount, String currencyCode,
			QPOSService.TransactionType type) {
		// Nothing is sent here; the values are read only when the device raises
		// onRequestSetAmount.
		this.amount = transactionAmount;
		this.cashbackAmount = cashbackAmount;
		this.currencyCode = currencyCode;
		this.transactionType = type;
	}

	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}

	@Override
	public void writeBackICData(String respCode, byte[] script) {
		super.writeBackICData(respCode, script);
		// A null conversion result becomes an empty string, so the device gets just the prefix
		// rather than the text "null".
		String scriptResult = ByteUtils.byteArray2HexString(script);
		if (scriptResult == null) {
			scriptResult = "";
		}
		// respCode "00" selects the first prefix and every other code selects the second; the
		// script hex is appended to either. respCode must not be null, because equals is called on
		// it.
		if (respCode.equals("00")) {
			cSwiper.sendOnlineProcessResult("8A023030" + scriptResult);
		} else {
			cSwiper.sendOnlineProcessResult("8A023035" + scriptResult);
		}
	}

	@Override
	public void resetCSwiper() {
		super.resetCSwiper();
		// Reset and stop both issue the same device reset.
		cSwiper.resetQPOS();
	}

	@Override
	public void stopCSwiper() {
		super.stopCSwiper();
		cSwiper.resetQPOS();
	}

	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		// Audio is closed before the service is destroyed; cSwiper is assigned only in the
		// constructor, so this adapter does not reopen it after release.
		cSwiper.closeAudio();
		cSwiper.onDestroy();
	}

	/**
	 * Receives every QPOSService callback; only the connection, id, amount, trade, EMV,
	 * confirmation, batch, result and error callbacks do anything.
	 */
	class DspreadListener implements QPOSService.QPOSServiceListener {

		/** 卡片数据：磁条卡与 IC 卡同一组字段 */
		private void decode(Hashtable<String, String> data, boolean isIc) {
			// Builds a single onDecodeCompleted call from the hashtable, with missing keys read as
			// "" or 0. A non-empty pinblock is passed to setPin first. The first argument is
			// iccdata for a chip card and formatID for a swipe, and the device id is posId
			// followed by psamId, e.g. "A1" and "B2" give "A1B2".
			String posId = value(data, "posId");
			String psamId = value(data, "psamId");
			String pin = value(data, "pinblock");
			if (!pin.equals("")) {
				setPin(pin);
			}
			String iccdata = value(data, "iccdata");
			listener.onDecodeCompleted(isIc ? iccdata : value(data, "formatID"), posId + psamId,
					value(data, "trackblock"), number(data, "track1Length"), number(data, "track2Length"),
					number(data, "track3Length"), value(data, "trackRandomNumber"), value(data, "maskedPAN"),
					value(data, "expiryDate"), value(data, "cardholderName"), -1, value(data, "macblock"),
					iccdata, isIc, "");
		}

		private String value(Hashtable<String, String> data, String key) {
			// A missing key reads as "", so callers never receive null.
			return data.get(key) == null ? "" : data.get(key);
		}

		private int number(Hashtable<String, String> data, String key) {
			String v = value(data, key);
			// An absent or empty value reads as 0; any other non-numeric text makes
			// Integer.parseInt throw NumberFormatException, which is not caught here.
			return v.equals("") ? 0 : Integer.parseInt(v);
		}

		@Override
		public void onRequestQposConnected() {
			// 音频通了，读设备号确认是本刷卡器
			listener.onDetectStart();
			// Connection alone does not count as detection; the device counts as found only when
			// onQposIdResult gets a non-blank posId.
			cSwiper.getQposId();
		}

		@Override
		public void onQposIdResult(Hashtable<String, String> posId) {
			// A null, empty or whitespace posId reports a detection error and leaves ksn
			// unchanged; e.g. posId "Q1" with no psamId gives ksn "Q1".
			String id = posId.get("posId") == null ? "" : posId.get("posId");
			if (!StringUtils.isBlank(id)) {
				ksn = id + (posId.get("psamId") == null ? "" : posId.get("psamId"));
				listener.onGetKsnCompleted(ksn);
			} else {
				listener.onDetecteError();
			}
		}

		@Override
		public void onRequestNoQposDetected() {
			listener.onDetecteError();
		}

		@Override
		public void onRequestQposDisconnected() {
			// Clearing ksn makes isDevicePresent false until the next accepted id read.
			ksn = null;
			listener.onDeviceUnplugged();
		}

		@Override
		public void onRequestSetAmount() {
			// Sends the values last given to setAmount, or the field defaults.
			cSwiper.setAmount(amount, cashbackAmount, currencyCode, transactionType);
		}

		@Override
		public void onRequestWaitingUser() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onDoTradeResult(QPOSService.DoTradeResult result, Hashtable<String, String> decodeData) {
			// For MCR, the swipe is reported and decoded at once. For ICC, the EMV app is started
			// and the card data arrives later through onRequestOnlineProcess. Any other result,
			// null included, is a decode error.
			if (result == QPOSService.DoTradeResult.MCR) {
				listener.onCardSwipeDetected();
				decode(decodeData, false);
			} else if (result == QPOSService.DoTradeResult.ICC) {
				cSwiper.doEmvApp(QPOSService.EmvOption.START);
				listener.onDetectIcc();
			} else {
				listener.onDecodeError();
			}
		}

		@Override
		public void onRequestOnlineProcess(String tlv) {
			// The TLV is parsed by anlysEmvIccData and decoded as a chip card; the host reply then
			// goes back through writeBackICData.
			decode(cSwiper.anlysEmvIccData(tlv), true);
		}

		@Override
		public void onRequestTime() {
			cSwiper.sendTime(new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()));
		}

		@Override
		public void onRequestSetPin() {
			// 音频刷卡器无键盘，密码由 App 输入框送出
			listener.onWaitingForDevice();
		}

		@Override
		public void onRequestFinalConfirm() {
			// The final confirmation is always answered with true, without asking the user.
			cSwiper.finalConfirm(true);
		}

		@Override
		public void onRequestIsServerConnected() {
			// The device is always told the server is connected; no network check is made here.
			cSwiper.isServerConnected(true);
		}

		@Override
		public void onRequestBatchData(String tlv) {
			// Batch TLV is converted to bytes and reported with code 0 and a null second argument.
			listener.onICResponse(0, null, ByteUtils.hexString2ByteArray(tlv));
		}

		@Override
		public void onReturnReversalData(String tlv) {
			// Reversal TLV goes through the same call with code 1.
			listener.onICResponse(1, null, ByteUtils.hexString2ByteArray(tlv));
		}

		@Override
		public void onRequestTransactionResult(QPOSService.TransactionResult result) {
			// Only CANCEL is forwarded; every other transaction result is ignored.
			if (result == QPOSService.TransactionResult.CANCEL) {
				listener.onTradeCancel();
			}
		}

		@Override
		public void onError(QPOSService.Error errorState) {
			LogUtil.printError(TAG, "errorState:" + errorState);
			// TIMEOUT gets its own callback; other errors pass the enum's ordinal and name, so the
			// number follows the library's enum order.
			if (errorState == QPOSService.Error.TIMEOUT) {
				listener.onTimeout();
			} else {
				listener.onError(errorState.ordinal(), errorState.toString());
			}
		}

		/**
		 * The remaining callbacks have empty bodies, so their events are dropped.
		 */
		@Override public void onQposInfoResult(Hashtable<String, String> posInfoData) {}
		@Override public void onBluetoothBondTimeout() {}
		@Override public void onRequestDisplay(QPOSService.Display displayMsg) {}
		@Override public void onGetCardNoResult(String cardNo) {}
		@Override public void onGetPosComm(int mode, String amount, String posId) {}
		@Override public void onLcdShowCustomDisplay(boolean result) {}
		@Override public void onRequestCalculateMac(String mac) {}
		@Override public void onRequestSelectEmvApp(ArrayList<String> appList) {}
		@Override public void onRequestSignatureResult(byte[] data) {}
		@Override public void onRequestTransactionLog(String log) {}
		@Override public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult result) {}
		@Override public void onReturnApduResult(boolean result, String apdu, int length) {}
		@Override public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> results) {}
		@Override public void onReturnCustomConfigResult(boolean result, String config) {}
		@Override public void onReturnDownloadRsaPublicKey(HashMap<String, String> key) {}
		@Override public void onReturnGetPinResult(Hashtable<String, String> result) {}
		@Override public void onReturnPowerOffIccResult(boolean result) {}
		@Override public void onReturnPowerOnIccResult(boolean result, String ksn, String atr, int atrLength) {}
		@Override public void onReturnSetMasterKeyResult(boolean result) {}
		@Override public void onReturnSetSleepTimeResult(boolean result) {}
		@Override public void onReturniccCashBack(Hashtable<String, String> result) {}
		@Override public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult result) {}
		@Override public void onBluetoothBondFailed() {}
		@Override public void onBluetoothBonded() {}
		@Override public void onBluetoothBonding() {}
		@Override public void onPinKey_TDES_Result(String result) {}
		@Override public void onUpdateMasterKeyResult(boolean result, Hashtable<String, String> data) {}
		@Override public void onCbcMacResult(String result) {}
		@Override public void onConfirmAmountResult(boolean result) {}
		@Override public void onEmvICCExceptionData(String tlv) {}
		@Override public void onGetInputAmountResult(boolean result, String amount) {}
		@Override public void onReadBusinessCardResult(boolean result, String data) {}
		@Override public void onReturnNFCApduResult(boolean result, String apdu, int length) {}
		@Override public void onReturnPowerOffNFCResult(boolean result) {}
		@Override public void onReturnPowerOnNFCResult(boolean result, String ksn, String atr, int atrLength) {}
		@Override public void onSetParamsResult(boolean result, Hashtable<String, Object> data) {}
		@Override public void onWriteBusinessCardResult(boolean result) {}
	}
}
