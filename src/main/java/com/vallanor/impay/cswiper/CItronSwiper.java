/*
 * Adapts an Itron audio-jack reader to the app's CSwiperStateListener using two Itron objects: the
 * CSwiper singleton for swipes and KSN reads, and a cmdtest command wrapper for FSK mode, printing
 * and one KSN path. CSwiperListener receives CSwiper events and CommandStateListener receives
 * cmdtest events, and both forward selected ones to the listener. The constructor creates both
 * objects before initSwiper, which initialises or releases the cmdtest controller according to the
 * communication type. connectCSwiper starts a GetKsnThread that reads the KSN after a short delay
 * and reports onDetected or onDetecteError. startCSwiper picks a magnetic or EMV swipe by terminal
 * type.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.cmdtest;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.cswiper4.CSwiper;
import com.itron.cswiper4.CSwiperStateChangedListener;
import com.itron.cswiper4.DecodeResult;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommandStateChangedListener;
import com.itron.protol.android.TransactionInfo;

import org.apache.commons.lang.StringUtils;

public class CItronSwiper extends CSwiperAdapter {
	private CSwiper cSwiper;
	private CSwiperListener cswiperListener;
	private CSwiperStateListener listener;
	private Context context;
	// 刷卡器校验密钥
	byte[] check_key = { 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Public; the Bluetooth subclass also prints through it.
	 */
	public cmdtest commandtest;
	/**
	 * Read by GetKsnThread on its own thread to choose the KSN path; the constructor and
	 * initSwiper assign it.
	 */
	public CommandType commType = CommandType.F2FTYPE;
	private GetKsnThread getksnThread;
	/**
	 * Also written by GetKsnThread in FSK mode, from the terminal serial.
	 */
	private int deviceType;
	CommandStateListener cmdslst = new CommandStateListener();

	public CItronSwiper(Context ctx, CommandType commType,
			CSwiperStateListener listener, int deviceType) {
		context = ctx;
		this.listener = listener;
		cswiperListener = new CSwiperListener();
		cSwiper = CSwiper.GetInstance(ctx, cswiperListener);
		// Must exist before initSwiper, which calls into its cmdctrl.
		commandtest = new cmdtest(context, cmdslst);
		this.commType = commType;
		initSwiper(commType);
		this.deviceType = deviceType;
		setDeviceType(deviceType);
	}

	@Override
	public int getDeviceType() {
		return deviceType;
	}

	@Override
	public void writeBackICData(String responseCode, byte[] data) {
		super.writeBackICData(responseCode, data);
		LogUtil.printError("writeBackICData");
		try {
			// Second issuance is sent only when the terminal reports a non-negative device type; a
			// failure is logged and not reported to the listener.
			if (cSwiper.getTerminalType().deviceType >= 0) {
				cSwiper.secondIssuance(responseCode, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void printData(String data) {
		commandtest.printData(data);
		super.printData(data);
	}

	/**
	 * Only plug, unplug and waiting-for-operation events from the cmdtest controller reach the
	 * listener; the others are empty or only logged.
	 */
	class CommandStateListener implements CommandStateChangedListener {

		@Override
		public void OnCheckCRCErr() {
		}

		@Override
		public void OnConnectErr() {
		}

		@Override
		public void OnDevicePlug() {
			listener.onDevicePlugged();
		}

		@Override
		public void OnDeviceUnPlug() {
			listener.onDeviceUnplugged();
		}

		@Override
		public void OnDevicePresent() {
			LogUtil.printInfo("===OnDevicePresent=====");
		}

		@Override
		public void OnDeviceUnPresent() {
		}

		@Override
		public void OnKeyError() {
		}

		@Override
		public void OnNoAck() {
		}

		@Override
		public void OnPrinting() {
		}

		@Override
		public void OnTimeout() {
		}

		@Override
		public void OnWaitingOper() {
			LogUtil.printInfo("===OnWaitingOper=====");
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void OnWaitingPin() {
		}

		@Override
		public void OnWaitingcard() {
			LogUtil.printInfo("===OnWaitingcard=====");
		}

		@Override
		public void onError(int code, String msg) {
		}

		@Override
		public void onGetCardNo(String cardNo) {
		}

		@Override
		public void onGetKsn(String ksn) {
			LogUtil.printInfo("===onGetKsn=====:" + ksn);
		}

		@Override
		public void onICWaitingOper() {
		}

		@Override
		public void onWaitingOper() {
			listener.onWaitingForCardSwipe();
		}
	}

	/**
	 * FSK initialises the command controller with check_key and F2F releases it; any other type
	 * leaves commType and the controller untouched.
	 */
	public void initSwiper(CommandType type) {
		if (type == CommandType.FSKTYPE) {
			LogUtil.printInfo("选择FSK");
			commType = CommandType.FSKTYPE;
			if (commandtest != null) {
				commandtest.cmdctrl.Init(check_key);
			} else {
				LogUtil.printInfo("初始化commandtest");
				commandtest.cmdctrl.Init(check_key);
			}
			LogUtil.printInfo("完成初始化");
		} else if (type == CommandType.F2FTYPE) {
			if (commandtest != null) {
				LogUtil.printInfo("正在初始化F2F, 请稍等");
				commandtest.cmdctrl.ReleaseDevice();
			}
			LogUtil.printInfo("选择F2F");
			commType = CommandType.F2FTYPE;
			LogUtil.printInfo("完成初始化");
		}
	}

	public void getCSwpierKsn() {
		// onDetectStart goes out first; the result arrives later from the new thread as onDetected
		// or onDetecteError. Each call starts another thread.
		listener.onDetectStart();
		getksnThread = new GetKsnThread();
		getksnThread.start();
	}

	@Override
	public String startCSwiperEx(byte[] t1, byte[] pin, String amount) {
		String cardInfo = "";
		// Returns an empty string when commandtest is absent, otherwise whatever getcardpsw gives.
		if (commandtest != null) {
			cardInfo = commandtest.getcardpsw(t1, pin, amount);
		}
		return cardInfo;
	}

	public String getYinPinKSN() {
		try {
			// Blocks the caller for 500 ms before the query, so it belongs on a worker thread such
			// as GetKsnThread.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String ksn = null;
		CommandReturn cmdret = new CommandReturn();
		cmdret = commandtest.getKSN();
		// ksn is set only when a PSAM number came back, as its BCD digits in text; any other
		// reply, including Return_Result 1, yields null.
		if (cmdret != null && cmdret.Return_PSAMNo != null) {			
			ksn = Util.BcdToString(cmdret.Return_PSAMNo);
		} else if (cmdret !=null && cmdret.Return_Result == 1 ){
		} else if(cmdret == null){
			// Reached only when cmdret is null, so no KSN is available.
			ksn = null;
		}

		return ksn;
	}

	@Override
	public void connectCSwiper() {
		LogUtil.printInfo("connectCSwiper itron");
		// Detection runs asynchronously, so super.connectCSwiper runs before any KSN result is
		// known.
		getCSwpierKsn();
		super.connectCSwiper();
	}

	@Override
	public void startCSwiper(int type, byte[] secretkeyindex, String amount,
			byte[] secret, int iscomcard, TransactionInfo tt) {
		super.startCSwiper(type, secretkeyindex, amount, secret, iscomcard, tt);

		// A negative terminal device type selects the plain swipe in mode 3. Otherwise the EMV
		// swipe gets control bytes {type, 1, 0, 0}, e.g. type 2 gives {2, 1, 0, 0}.
		if (cSwiper.getTerminalType().deviceType < 0) {
			LogUtil.printError(getClass().getSimpleName(), "startCSwiper ");
			cSwiper.startCSwiper(3, secretkeyindex, secret, iscomcard);
		} else {
			LogUtil.printError(getClass().getSimpleName(), "statEmvSwiper ");
			LogUtil.printInfo(getClass().getSimpleName(), "statEmvSwiper "
					+ amount);
			cSwiper.statEmvSwiper((byte) 0, new byte[] { (byte) type, 1, 0, 0 },
					secretkeyindex, amount, secret, iscomcard, tt);
		}

	}

	@Override
	public void stopCSwiper() {
		if (null != cSwiper) {
			cSwiper.stopCSwiper();
		}
		super.stopCSwiper();
	}

	@Override
	public void releaseCSwiper() {
		if (null != cSwiper) {
			cSwiper.deleteCSwiper();
		}
		super.releaseCSwiper();
	}

	@Override
	public String getKsn() {
		return cSwiper.getKSN();
	}

	@Override
	public boolean isDevicePresent() {
		return cSwiper.isDevicePresent();
	}

	@Override
	public void getKSN() {
	}

	/**
	 * Forwards CSwiper events to the listener; onTimeout is only logged, not forwarded.
	 */
	class CSwiperListener implements CSwiperStateChangedListener {

		@Override
		public void onCardSwipeDetected() {
			listener.onCardSwipeDetected();
		}

		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String pan, String expiryDate, String cardHolderName, String n,
				int cardType, byte[] encData, byte[] iccdata) {
			boolean icflag = false;
			String icdata = "";
			// Null or empty IC data leaves icflag false and icdata empty; otherwise the bytes are
			// passed on as hex.
			if (iccdata != null && iccdata.length != 0) {
				icflag = true;
				icdata = ByteUtils.byteArray2HexString(iccdata);
			}

			// Arguments are reordered for the listener: pan and encData are dropped and n is
			// passed after cardType.
			listener.onDecodeCompleted(formatID, ksn, encTracks, track1Length,
					track2Length, track3Length, randomNumber, maskedPAN,
					expiryDate, cardHolderName, cardType, n, icdata, icflag, "");
		}

		@Override
		public void onDecodeError(DecodeResult arg0) {
			listener.onDecodeError();
		}

		@Override
		public void onDecodingStart() {
			listener.onDecodingStart();
		}

		@Override
		public void onDevicePlugged() {
			listener.onDevicePlugged();
		}

		@Override
		public void onDeviceUnplugged() {
			listener.onDeviceUnplugged();
		}

		@Override
		public void onError(int arg0, String arg1) {
			listener.onError(arg0, arg1);
			LogUtil.printInfo("onError itron arg0:" + arg0 + " arg1:" + arg1);
		}

		@Override
		public void onInterrupted() {
			listener.onInterrupted();
		}

		@Override
		public void onNoDeviceDetected() {
			listener.onNoDeviceDetected();
		}

		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout itron");
		}

		@Override
		public void onWaitingForCardSwipe() {
			listener.onWaitingForCardSwipe();
		}

		@Override
		public void onWaitingForDevice() {
			listener.onWaitingForDevice();
		}

		@Override
		public void EmvOperationWaitiing() {
			LogUtil.printError(getClass().getSimpleName(),
					"EmvOperationWaitiing");
			listener.onDetectIcc();
		}

		@Override
		public void onICResponse(int result, byte[] arg1, byte[] arg2) {
			LogUtil.printError(getClass().getSimpleName(), "onICResponse result:"
					+ result);

			if (arg1 != null) {
				LogUtil.printError(getClass().getSimpleName(),
						"onICResponse arg1:"
								+ ByteUtils.byteArray2HexString(arg1));
			}

			if (arg2 != null) {
				LogUtil.printError(getClass().getSimpleName(),
						"onICResponse arg2:"
								+ ByteUtils.byteArray2HexString(arg2));
			}

			// Both arrays are passed on unchanged, nulls included, after each non-null one is
			// logged as hex.
			listener.onICResponse(result, arg1, arg2);

		}

	}

	class GetKsnThread extends Thread {

		/**
		 * Waits about one second before querying, then reports exactly once per run through
		 * onDetected or onDetecteError.
		 */
		public void run() {
			LogUtil.printInfo("enter GetKsnThread");
			String ksn = "";
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}

			if (commType == CommandType.F2FTYPE) {
				LogUtil.printInfo("commType== CommandType.F2FTYPE");
				try {
					// Type 8196 reads the KSN through the cmdtest path and all others through the
					// CSwiper; any exception counts as no KSN.
					if (deviceType == 8196) {
						ksn = getYinPinKSN();
					} else {
						ksn = cSwiper.getKSN();
					}
				} catch (Exception ex) {
					// 不存在
					ksn = "";
					ex.printStackTrace();
				}

				LogUtil.printInfo("f2f ksn:=" + ksn);
				// Null, empty and whitespace-only KSNs all count as not detected.
				if (!StringUtils.isBlank(ksn)) {
					listener.onDetected();
					LogUtil.printInfo("device detected f2f");
				} else {
					listener.onDetecteError();
				}
			} else if (commType == CommandType.FSKTYPE) {
				LogUtil.printInfo("点付宝取KSN");
				CommandReturn cmdret;
				try {
					// An exception here ends the thread right after onDetecteError.
					cmdret = commandtest.getKSN();
				} catch (Exception ex) {
					// 不存在
					ex.printStackTrace();
					listener.onDetecteError();
					return;
				}
					if (cmdret != null) {
						ksn = "PSAM 卡号:" + Util.BcdToString(cmdret.Return_PSAMNo);
						LogUtil.printInfo(ksn+ "返回终端号："
										+ Util.BinToHex(cmdret.Return_TerSerialNo, 0,
												cmdret.Return_TerSerialNo.length));

						// 根据终端号第5、6位判定设备类型
						String serial = Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length);

						// For example, serial hex 12341198 has chars 4 and 5 equal to 11, giving
						// 8194; a serial of six or fewer hex chars always gives 8196.
						if (serial.length() > 6 && serial.subSequence(4, 6).equals("11")) {
							deviceType = 8194;
						} else {
							LogUtil.printInfo("printable");
							deviceType = 8196;
						}
						LogUtil.printInfo("device detected fsk");
						listener.onDetected();
					} else {
						LogUtil.printInfo("cmdret == null");
						listener.onDetecteError();
				  }
			}
		}
	}
	
}
