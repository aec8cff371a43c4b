/*
 * Connects a Bluetooth card reader, driven through QPOSService, to the CSwiperAdapter interface,
 * and reports every outcome to a CSwiperStateListener. The constructor binds the service to a
 * context, registers an inner PinPosListener and asks for device info. startCSwiper starts a
 * trade, and the service then calls back into PinPosListener, which answers device prompts (time,
 * amount, app choice, final confirm) and turns results into listener events. A swiped card is
 * decoded in onDoTradeResult, while a chip card's data is handled in onRequestOnlineProcess;
 * writeBackICData then returns the host's answer to the device. The outer control methods and the
 * inner callbacks share one service object in cSwiper, which stop, reset and release reset or tear
 * down.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Handler;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.CommunicationMode;
import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.TransactionType;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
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
 * Keeps the service obtained in the constructor in cSwiper and uses it from both the outer control
 * methods and the inner callback class.
 */
public class CPinposBZSwiper extends CSwiperAdapter {
	private CSwiperStateListener listener;
	private QPOSService cSwiper;
	private static String TAG = "CPinposBDSwiper";
	PayInfo payInfo;
	
	
	public CPinposBZSwiper(Context mContext,
							CSwiperStateListener listener,
							Handler handle, 
							PayInfo info) {
		this.listener = listener;
		LogUtil.printInfo(TAG, "初始化CPinposBDSwiper刷卡器");
        /** 磁条卡/ic卡 */
		cSwiper = QPOSService.getInstance(CommunicationMode.BLUETOOTH_2Mode);
        cSwiper.setConext(mContext);
        // Automatic disconnect is turned off, so closing the link is left to disconnectBT, which
        // stopCSwiper, disconnectBT and releaseCSwiper each call.
        cSwiper.setAutomaticDisconnect(false);

        // Callbacks are delivered through the given Handler to a PinPosListener bound to the
        // PayInfo passed in here, and onRequestSetAmount reads that PayInfo during each trade.
        cSwiper.initListener(handle, new PinPosListener(info));
        // The answer to this request arrives later in onQposInfoResult, which only logs it.
        cSwiper.getQposInfo();
	}
	
	@ Override
	public String getKsn() {
		return null;
	}
	
	// 开始支付
	@Override
	public void startCSwiper(String subTime,
			String random, String extra,
			int keyIndex, int timeout) {
		super.startCSwiper(subTime, random, extra, keyIndex, timeout);
		
		LogUtil.printInfo(TAG, "启动刷卡->startCSwiper()");
		// Passes the caller's arguments through unchanged; the result comes back asynchronously,
		// first through onDoTradeResult on the listener.
		cSwiper.doTrade(subTime, random, extra, keyIndex, timeout);
		
	}
	
	@Override
	public String startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
		return null;
	}
	
	@Override
	public void writeBackICData(String respCode, byte[] script) {
		super.writeBackICData(respCode, script);
		String script_result = ByteUtils.byteArray2HexString(script);
		// If the hex conversion yields null or empty text, the suffix becomes empty and only the
		// fixed prefix is sent.
		if (script_result == null || script_result.equals("")) {
			script_result = "";
		}
		// respCode "00" picks one fixed prefix and any other code picks the other, with the
		// script's hex text appended to it; respCode must not be null, since equals is called on
		// it.
		if (respCode.equals("00")){
			cSwiper.sendOnlineProcessResult("8A023030" + script_result);
		} else {
			cSwiper.sendOnlineProcessResult("8A023035" + script_result);
		}
	}
	

	/**
	 * Receives every callback from the service; many are left empty, and the others either answer
	 * the device at once or forward an event to the outer listener.
	 */
	class PinPosListener implements QPOSService.QPOSServiceListener {
		
		/**
		 * Holds the last PIN block seen in decoded data, kept across callbacks; each pinblock
		 * entry also goes to setPin.
		 */
		String pinP = "";
		PayInfo payInfo;
		public PinPosListener(PayInfo info) {
			payInfo = info;
		}
		
		@Override
		public void onPinKey_TDES_Result(String arg0) {
		}

		@Override
		public void onUpdateMasterKeyResult(boolean arg0,
				Hashtable<String, String> arg1) {
		}

		@Override
		public void onCbcMacResult(String result) {
		}
		
		@Override
		public void onRequestSignatureResult(byte[] arg0) {
		}
		
		@Override
		public void onRequestSelectEmvApp(ArrayList<String> arg0) {
			LogUtil.printInfo("111111====onRequestSelectEmvApp========");
			// Always picks the first application in the offered list, without offering a choice to
			// the user.
			cSwiper.selectEmvApp(0);
			
		}

		@Override
		public void onQposInfoResult(Hashtable<String, String> arg0) {
			LogUtil.printError("设备信息-->onQposInfoResult:" + arg0.toString());
		}

		@Override
		public void onQposIdResult(Hashtable<String, String> arg0) {
			// A missing posId becomes an empty string, so missing, empty and whitespace-only IDs
			// are all reported as a detection error.
			String posID = arg0.get("posId") == null? "" : arg0.get("posId");
			if (!StringUtils.isBlank(posID)) {
				LogUtil.printInfo("dspos ksn=" + posID);
				listener.onDetected();
			} else {
				LogUtil.printInfo("dspos detect error");
				listener.onDetecteError();
			}
		}

		@Override
		public void onGetInputAmountResult(boolean arg0, String arg1) {

		}
		
		@Override
		public void onRequestTime() {
			// Sends the phone's local time as 14 digits, year, month, day, 24-hour hour, minute
			// and second, with no separators.
			String terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
			cSwiper.sendTime(terminalTime);
		}
		
		@Override
		public void onRequestSetAmount() {
			LogUtil.printInfo("onRequestSetAmount");
			// A balance query sends an empty amount with type INQUIRY; any other action sends the
			// formatted real amount with type GOODS, and both branches pass the same third
			// argument.
			if ("BankCardBalance".equals(payInfo.getDoAction())){
				cSwiper.setAmount("", "", "156",
						TransactionType.INQUIRY);
				LogUtil.printInfo("random000000000000000=");
			} else {
				cSwiper.setAmount(MoneyEncoder.MoneyFormat(payInfo.getRealAmt()), "",
						"156", TransactionType.GOODS);
			}
			
		}

		@Override
		public void onRequestOnlineProcess(String tlv) {

			// Splits the device's TLV into named fields; the loop below keeps only the keys it
			// knows and ignores all others.
			Hashtable<String, String> decodeData = cSwiper.anlysEmvIccData(tlv);

			String encTrack = "";
			String posId = ""; //  首先PosID,然后将PsamId添加进去
			// 单位：字节
			int cardTrackLen = 0;
			int cardTrack2Len = 0;
			int cardTrack3Len = 0;
			String trackRandomNumber = "";
			String trackksn = "";		
			// 卡持有人名字
			String cardholderName = "";
			// 返回数据格式ID
			String msg = "";

			//EMV数据的加密值
			String iccdata = "";
			String encPan = "";
			String expiryDate = "";


			// posId ends up as the posId value followed by the psamId value, whatever order the
			// table yields them in: prepending one and appending the other gives, for example,
			// "P1" and "S9" the result "P1S9" either way.
			for (Map.Entry<String, String> entry : decodeData.entrySet()) {
				// KSN：PosID + PsamId
				if (entry.getKey().equals("trackblock")) {
					encTrack = entry.getValue();
				}
				
				if (entry.getKey().equals("posId")) {
					posId = entry.getValue() + posId;
				}
				if (entry.getKey().equals("psamId")) {
					String psamId = entry.getValue();
					posId += psamId;
				}
				
				// Each track length is taken once, from the first non-empty value; a value that is
				// not a decimal number makes parseInt throw NumberFormatException.
				if (entry.getKey().equals("track1Length") && cardTrackLen == 0 && !"".equals(entry.getValue())){
					cardTrackLen = Integer.parseInt(entry.getValue());
				}
				
				if (entry.getKey().equals("track2Length") && cardTrack2Len == 0 && !"".equals(entry.getValue())){
					cardTrack2Len = Integer.parseInt(entry.getValue());
				}
				
				if (entry.getKey().equals("track3Length") && cardTrack3Len == 0 && !"".equals(entry.getValue())){
					cardTrack3Len = Integer.parseInt(entry.getValue());
				}
				
				if (entry.getKey().equals("trackRandomNumber")) {
					trackRandomNumber = entry.getValue();
				}
				if (entry.getKey().equals("macblock")) {
					trackksn = entry.getValue(); // mac
				}

				if (entry.getKey().equals("maskedPAN")){
					encPan = entry.getValue();
				}
				
				if (entry.getKey().equals("expiryDate")) {
					expiryDate = entry.getValue();
				}

				if (entry.getKey().equals("cardholderName")) {
					cardholderName = entry.getValue();
				}

				if (entry.getKey().equals("formatID")) {
					msg = entry.getValue();
				}

				if (entry.getKey().equals("iccdata")) {
					iccdata = entry.getValue();
				}

				// The PIN block goes out through setPin rather than as an argument of
				// onDecodeCompleted.
				if (entry.getKey().equals("pinblock")) {
					pinP = entry.getValue();
					setPin(pinP);
				}
				
				if (entry.getKey().equals("iccOrMcr")){
					Boolean.parseBoolean(entry.getKey());
				}
			}
			// iccdata fills both the first and the thirteenth argument here, and the chip flag is
			// true.
			listener.onDecodeCompleted(iccdata, posId, encTrack, cardTrackLen, 
					cardTrack2Len, cardTrack3Len, trackRandomNumber, encPan, 
					expiryDate, cardholderName, -1, trackksn, iccdata, true, "");
		}
		
		@Override
		public void onRequestNoQposDetected() {
			// A reader that cannot be found is reported to the outer listener as a Bluetooth
			// problem.
			listener.onDetectNoBlueTooth();
			LogUtil.printInfo(getClass().getSimpleName(), "onRequestNoQposDetected");
		}

		// 磁条卡 / IC卡刷卡后 回调
		@Override
		public void onDoTradeResult(DoTradeResult result, Hashtable<String, String> decodeData) {
			
			// MCR means a swiped card whose fields are already in decodeData, and ICC means a chip
			// card that goes on to EMV processing; each other result listed here is reported as a
			// decode error.
			if (result == DoTradeResult.MCR) {
				// success

				String encTrack = "";
				String posId = "";
				//单位: 字节
				int cardTrackLen = 0;
				int cardTrack2Len = 0;
				int cardTrack3Len = 0;
				String trackRandomNumber = "";
				String trackksn = "";
				//卡号
				String encPan = "";
				//卡有效期
				String cardExpiryDate = "";
				//卡持有人名字
				String cardholderName = "";
				//返回数据格式ID
				String msg = "";

				String iccdata = "";
				boolean blnIccOrMcr = false;
				
				
				// Extracts the same fields as onRequestOnlineProcess, except that iccdata is not
				// read and so stays empty for swiped cards.
				for (Map.Entry<String, String> entry : decodeData.entrySet()) {
					if (entry.getKey().equals("trackblock")) {
						encTrack = entry.getValue();
					}
					
					if (entry.getKey().equals("posId")) {
						posId = entry.getValue() + posId;
					}
					if (entry.getKey().equals("psamId")) {
						String psamId = entry.getValue();
						posId += psamId;
					}
					
					if (entry.getKey().equals("track1Length") && cardTrackLen == 0 && !"".equals(entry.getValue())){
						cardTrackLen = Integer.parseInt(entry.getValue());
					}
					
					if (entry.getKey().equals("track2Length") && cardTrack2Len == 0 && !"".equals(entry.getValue())){
						cardTrack2Len = Integer.parseInt(entry.getValue());
					}
					
					if (entry.getKey().equals("track3Length") && cardTrack3Len == 0 && !"".equals(entry.getValue())){
						cardTrack3Len = Integer.parseInt(entry.getValue());
					}
					
					if (entry.getKey().equals("trackRandomNumber")) {
						trackRandomNumber = entry.getValue();
					}
					if (entry.getKey().equals("macblock")) {
						trackksn = entry.getValue();
					}

					if (entry.getKey().equals("maskedPAN")) {
						encPan = entry.getValue();
					}
					
					if (entry.getKey().equals("expiryDate")) {
						cardExpiryDate = entry.getValue();
					}

					if (entry.getKey().equals("cardholderName")) {
						cardholderName = entry.getValue();
					}

					if (entry.getKey().equals("formatID")) {
						msg = entry.getValue();
					}
					
					if (entry.getKey().equals("pinblock")) {
						pinP = entry.getValue();
						setPin(pinP);
					}
				}
				
				// If neither posId nor psamId gave any text, the read counts as failed, and a
				// decode error is reported instead of card data.
				if (posId.isEmpty()) {
					listener.onDecodeError();
					return;
				}
				
				// On this path the format ID in msg is the first argument and the chip flag is
				// false.
				listener.onDecodeCompleted(msg, posId, encTrack, cardTrackLen,
						cardTrack2Len, cardTrack3Len, trackRandomNumber, encPan, 
						cardExpiryDate, cardholderName, -1, trackksn, iccdata, 
						blnIccOrMcr, "");
			} else if (result == DoTradeResult.ICC) {
				// success
				cSwiper.doEmvApp(EmvOption.START);
				listener.onDetectIcc();
			} else if (result == DoTradeResult.NONE) {

				listener.onDecodeError();
			} else if (result == DoTradeResult.NO_RESPONSE) {
				// error
				listener.onDecodeError();
			} else if (result == DoTradeResult.NOT_ICC) {
				// error
				listener.onDecodeError();
			} else if (result == DoTradeResult.BAD_SWIPE) {
				// error
				listener.onDecodeError();
			}
		}

		@Override
		public void onRequestDisplay(Display arg0) {

		}

		@Override
		public void onRequestFinalConfirm() {
			// IC卡交易，主机返回的数据收到后，interface确定交易结果
			cSwiper.finalConfirm(true);
		}

		@Override
		public void onRequestTransactionLog(String arg0) {

		}

		@Override
		public void onError(Error arg0) {
			// Both timeout kinds map to onTimeout and UNKNOWN maps to a decode error; DEVICE_RESET
			// and any other error produce no event.
			if (arg0 == Error.TIMEOUT) {
				// 超时
				listener.onTimeout();

			} else if (arg0 == Error.CMD_TIMEOUT) {
				// 命令超时
				listener.onTimeout();
			} else if (arg0 == Error.DEVICE_RESET) {
				// device reset
			} else if (arg0 == Error.UNKNOWN) {
				listener.onDecodeError();
			}

		}

		@Override
		public void onRequestIsServerConnected() {
			// Always answers true, without checking any network state.
			cSwiper.isServerConnected(true);
		}

		@Override
		public void onRequestQposConnected() {
			LogUtil.printInfo("====onRequestQposConnected========");
			// A newly connected device is treated as ready, so the listener is moved to its
			// wait-for-swipe state.
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onRequestQposDisconnected() {
			LogUtil.printInfo("111111====onRequestQposDisconnected========");
		}

		@Override
		public void onRequestUpdateWorkKeyResult(
				UpdateInformationResult arg0) {

		}

		@Override
		public void onReturnBatchSendAPDUResult(
				LinkedHashMap<Integer, String> arg0) {
			LogUtil.printInfo("onReturnBatchSendAPDUResult");
			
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
		public void onBluetoothBondFailed() {
			LogUtil.printInfo("========onBluetoothBondFailed=====");

		}

		@Override
		public void onBluetoothBondTimeout() {
			LogUtil.printInfo("========onBluetoothBondTimeout=====");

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

		@Override
		public void onReturnPowerOffIccResult(boolean arg0) {

		}

		@Override
		public void onReturnPowerOnIccResult(boolean arg0, String arg1,
				String arg2, int arg3) {

		}

		@Override
		public void onReturnSetMasterKeyResult(boolean arg0) {
		}

		@Override
		public void onGetCardNoResult(String result) {

		}

		@Override
		public void onRequestSetPin() {
		    // IC卡交易，请求pin输入,pin为密码字符串
			// the app holds none of the cardholder's PIN, so it sends none of its own
			listener.onWaitingForDevice();
		}

		@Override
		public void onRequestCalculateMac(String calResult) {
		}

		@Override
		public void onReadBusinessCardResult(boolean state, String data) {

		}

		@Override
		public void onWriteBusinessCardResult(boolean state) {

		}

		@Override
		public void onReturnDownloadRsaPublicKey(HashMap<String, String> publicKey) {

		}

		@Override
		public void onGetPosComm(int mod, String amount, String posid){

		}

		@Override
		public void onLcdShowCustomDisplay(boolean arg0) {

		}

		@Override
		public void onUpdatePosFirmwareResult(UpdateInformationResult result) {

		}

		@Override
		public void onEmvICCExceptionData(String arg0) {

		}

		@Override
		public void onSetParamsResult(boolean arg0, Hashtable<String, Object> arg1) {

		}

		@Override
		public void onReturniccCashBack(Hashtable<String, String> arg0) {

		}

		@Override
		public void onConfirmAmountResult(boolean isSuccess) {

		}

		@Override
		public void onReturnPowerOnNFCResult(boolean isSuccess, String ksn, String atr, int atrLen) {
		}

		@Override
		public void onReturnPowerOffNFCResult(boolean isSuccess) {
		}

		@Override
		public void onReturnNFCApduResult(boolean isSuccess, String apduResult, int apduResultLen) {
		}

		@Override
		public void onReturnCustomConfigResult(boolean isSuccess, String result) {

		}

		@Override
		public void onRequestTransactionResult(TransactionResult arg0) {
			LogUtil.printInfo("onRequestTransactionResult:" + arg0.toString());
			// CANCEL maps to onTradeCancel, APPROVED raises no event here, and any other result is
			// reported as a decode error.
			if(arg0.equals(TransactionResult.CANCEL)){
				listener.onTradeCancel();
			} else if (!arg0.equals(TransactionResult.APPROVED)) {
				listener.onDecodeError();
			}
		}

		@Override
		public void onReturnGetPinResult(Hashtable<String, String> arg0) {
			
		}

		@Override
		public void onReturnSetSleepTimeResult(boolean isSuccess) {
			
		}

        @Override
        public void onRequestBatchData(String data) {
            LogUtil.printError("onRequestBatchData:" + data );
            // Batch data and reversal data both reach onICResponse as raw bytes, told apart by the
            // first argument: 0 for batch data and 1 for reversal data.
            listener.onICResponse(0,null,ByteUtils.hexString2ByteArray(data));
        }

        @Override
        public void onReturnReversalData(String tlv) {
            listener.onICResponse(1,null,ByteUtils.hexString2ByteArray(tlv));
        }
    }

	@Override
	public boolean isDevicePresent() {
		return false;
	}

	@Override
	public boolean connectBlueToothCSwiper(String deviceAddress) {
		
		super.connectBlueToothCSwiper(deviceAddress);
		// The value 200 is passed to the library as given; on success onDetected fires here
		// directly, apart from any detection that onQposIdResult reports.
		boolean result = cSwiper.connectBluetoothDevice(200, deviceAddress);
		LogUtil.printInfo(getClass().getSimpleName(), "connectBlueToothCSwiper result:" + result);
		if (result) {
			listener.onDetected();
		}
		return result;
	}

	@Override
	public int getDeviceType() {
		// Returns a fixed code for this reader type.
		return 8214;
	}

	@Override
	public void releaseCSwiper() {
		super.releaseCSwiper();
		// Disconnects before onDestroy, and any exception from either call is caught and printed,
		// so release never throws.
		try {
			cSwiper.disconnectBT();
			cSwiper.onDestroy();
			LogUtil.printInfo("releaseCSwiper PinPOS");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void disconnectBT() {
		// Resets the base adapter's state, then drops the Bluetooth link without resetting the
		// device.
		super.resetCSwiper();
		cSwiper.disconnectBT();
	}

	@Override
	public void resetCSwiper() {
		super.resetCSwiper();
		// Resets the device itself as well, but leaves the Bluetooth link up.
		cSwiper.resetQPOS();
	}
	
	@Override
	public void stopCSwiper() {
		super.stopCSwiper();
		if (cSwiper != null)
        {
			// Resets the device first, while the link is still open for that command, and only
			// then closes the Bluetooth connection.
			cSwiper.resetQPOS();
			cSwiper.disconnectBT();
        }
	}

	@Override
	public void getKSN() {
		
	}
}
