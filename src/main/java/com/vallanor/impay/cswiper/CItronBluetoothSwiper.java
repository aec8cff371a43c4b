/*
 * Drives an Itron card reader over Bluetooth through a BLECommandController, on top of the
 * audio-jack CItronSwiper it extends. The constructor lets the base class build its own reader
 * objects first. It then obtains the BLE controller with an ITCommunicationCallBack, which relays
 * device events to the CSwiperStateListener. connectBlueToothCSwiper opens the device on a worker
 * thread and reports detection. startCSwiper runs one blocking swipe, computes a MAC over the
 * returned data with a second controller call, and hands the decoded fields to the listener.
 * resetCSwiper and releaseCSwiper reset or tear down the controller after the base class has done
 * its part.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.cmdtest;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.protol.android.BLECommandController;
import com.itron.protol.android.CommandReturn;
import com.itron.protol.android.CommunicationListener;
import com.itron.protol.android.TransactionInfo;

public class CItronBluetoothSwiper extends CItronSwiper {
	/**
	 * Distinct from the base class's private reader of the same name; releaseCSwiper sets it to
	 * null.
	 */
	private BLECommandController cSwiper;
	private ITCommunicationCallBack cswiperListener;
	/**
	 * Own copy because the base class keeps its listener private; both fields receive the same
	 * listener object from the constructor.
	 */
	private CSwiperStateListener listener;
	private Context context;
	private int deviceType;
	private int state_step = 400;
	private int try_count = 0;
	private static final int MAX_TRY_COUNT = 0;
	private static final String icWriteBackData = "9F2608BEC5FDD8569CED7C9F2701809F101307020103A02002010A010000000000424E87069F37044C24C2199F360200149505000004E8009A031409189C01009F02060000000060005F2A02015682027C009F1A0201569F03060000000000009F3303E0E1C89F34034203009F3501229F1E0830303030303030318408A0000003330101029F090200209F4104000000029F631030313035303030300000000000000000";
	private static final byte[] icWriteData = Util
			.hexStringToByteArray(icWriteBackData);


	private CItronSwiper.GetKsnThread getksnThread;

	// 刷卡器校验密钥
	byte[] check_key = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public CItronBluetoothSwiper(Context ctx, CommandType commType, CSwiperStateListener listener, int deviceType) {
		// The base constructor has already obtained the audio CSwiper, built commandtest and run
		// initSwiper for commType before the BLE controller below exists.
		super(ctx, commType, listener, deviceType);
		context = ctx;
		this.commType = commType;
		this.listener = listener;
		cswiperListener = new ITCommunicationCallBack();
		// Registering the callback here is what routes this controller's events through
		// ITCommunicationCallBack to the listener.
		cSwiper = BLECommandController.GetInstance(context, cswiperListener);
		cSwiper.setConectStyle(true);
		setDeviceType(deviceType);
	}

	@Override
	public void writeBackICData(String responseCode, byte[] data) {
		// The base call sends any EMV write-back through the audio reader; here the BLE controller
		// is only asked for its terminal type, and an exception is just logged.
		super.writeBackICData(responseCode, data);
		LogUtil.printError("writeBackICData");
		try {
			cSwiper.getTerminalType();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接蓝牙刷卡器
	 * 
	 * @param macAddress
	 */
	@Override
	public boolean connectBlueToothCSwiper(String macAddress) {
		// Opening and the PSAM query run off the calling thread, so the method returns false at
		// once and the outcome reaches the caller only through the listener or a toast.
		new Thread() {
			public void run() {
				cSwiper.comm_reset();
				int result = cSwiper.openDevice(macAddress);
				LogUtil.printInfo("connectBlueToothCSwiper result:" + result);
				// Detection is reported only when both openDevice and Get_ExtPsamNo return 0; a
				// failed PSAM query reports nothing at all.
				if (0 == result) {
					CommandReturn cmret = cSwiper.Get_ExtPsamNo();

					if (cmret.Return_Result == 0) {
						listener.onDetected();
						listener.onWaitingForCardSwipe();
					}
				}else{
					// A Toast needs a Looper on the thread that shows it; Looper.loop then keeps
					// this worker thread running its message loop instead of ending.
					Looper.prepare();
					Toast.makeText(context, "设备连接失败", Toast.LENGTH_LONG).show(); 
					Looper.loop();  
				}
				super.run();
			}
		}.start();
		return false;
	}

	@Override
	public int getDeviceType() {
		// Always reports 8209, overwriting the field, whatever type was passed to the constructor.
		deviceType = 8209;
		return deviceType;
	}

	@Override
	public void printData(String data) {
		commandtest.printData(data);
		super.printData(data);
	}

	/**
	 * 开始刷
	 * 
	 * @param ctrlmode
	 * @param random
	 * @param money
	 * @param appendData
	 * @param timeOut
	 * @param info
	 */
	@Override
	public void startCSwiper(final int ctrlmode, final byte[] random,
			String money, byte[] appendData, int timeOut, TransactionInfo info) {
		CswiperDecodeResult result = new CswiperDecodeResult();
		boolean isIC = false;
		// 刷卡控制标志位
		final byte[] control = new byte[4];
		// Each string is one control byte written as eight bits, so control ends up as three fixed
		// flag bytes plus a zero fourth byte.
		String byte0 = "01100010";
		String byte1 = "01111101";
		String byte2 = "00001100";
		control[0] = (byte) Util.binaryStr2Byte(byte0);
		control[1] = (byte) Util.binaryStr2Byte(byte1);
		control[2] = (byte) Util.binaryStr2Byte(byte2);
		control[3] = 0;
		
		// Blocks until the controller answers. Result 14 or 10 counts as a cancel and 0 as
		// success; any other value goes to onError as hex.
		CommandReturn cmdret = cSwiper.statEmvSwiper(1, 1, 1, 1, control, random, money,
				appendData, timeOut, info);
		if(cmdret!=null){
			LogUtil.printError("Return_Result:"+cmdret.Return_Result);
			if(cmdret.Return_Result == 14 || cmdret.Return_Result == 10){
				listener.onTradeCancel();
				return ;
			}
		}
		if (cmdret != null && cmdret.Return_Result == 0) {
			String cardNumber = "";
			String pasmNo = "";
			String pasmPin = "";
			String pasmTrack = "";
			String mac = "";
			String recvData = "";
			String terSerialNo = "";

			if (cmdret.Return_ENCCardNo != null) {
				cardNumber = new String(cmdret.Return_ENCCardNo);
			}
			mac = Util.BinToHex(cmdret.Return_PSAMMAC, 0,
					cmdret.Return_PSAMMAC.length);

			pasmNo = Util.BinToHex(cmdret.Return_PSAMNo, 0,
					cmdret.Return_PSAMNo.length);
			pasmPin = Util.BinToHex(cmdret.Return_PSAMPIN, 0,
					cmdret.Return_PSAMPIN.length);
			pasmPin = pasmPin + "FF"
					+ Util.BinToHex(random, 0, random.length);
			pasmTrack = Util.BinToHex(cmdret.Return_PSAMTrack, 0,
					cmdret.Return_PSAMTrack.length);

			LogUtil.printInfo("pasmTrack length:" + pasmTrack.length());

			// Track bytes less the 24 passed as track 2 length and the 4 bytes of F24. For
			// example, 60 track bytes (120 hex chars) give 60 - 24 - 4 = 32.
			int track3Length = pasmTrack.length() / 2 - 24 - 4;

			// F24 is the last 8 hex chars, i.e. 4 bytes, so the track data must hold at least 8
			// hex chars or substring throws.
			String F24 = pasmTrack.substring(pasmTrack.length() - 8,
					pasmTrack.length());
			pasmTrack = pasmTrack.substring(0, pasmTrack.length() - 8);// 截取除了F24以外的部分
			recvData = Util.BinToHex(cmdret.Return_RecvData, 0,
					cmdret.Return_RecvData.length);
			terSerialNo = Util.BinToHex(cmdret.Return_TerSerialNo, 0,
					cmdret.Return_TerSerialNo.length);

			LogUtil.printInfo("pasmNo:" + pasmNo);
			LogUtil.printInfo("recvData:" + recvData);
			LogUtil.printInfo("terSerialNo:" + terSerialNo);
			
			String cardInfo = "";
			result.setCardInfo(cardInfo);
			String icData = "";
			if (cmdret.emvDataInfo != null) {
				icData = Util.BinToHex(cmdret.emvDataInfo, 0,
						cmdret.emvDataInfo.length);
				isIC = true;
			}
			String expiryDate = "";
			if (cmdret.cardexpiryDate != null) {
				expiryDate = Util.BinToHex(cmdret.cardexpiryDate, 0,
						cmdret.cardexpiryDate.length);
			}
			if (cmdret.Return_PAN != null) {
				String panv = Util.BinToHex(cmdret.Return_PAN, 0, cmdret.Return_PAN.length);
			}

			setPin(pasmPin);
			// MAC input is the raw track bytes (F24 included), terminal serial, PSAM number and
			// appendData joined in that order. The hex round trip only concatenates them, and
			// appendData must not be null.
			byte[] data = Util.HexToBin(Util.BinToHex(cmdret.Return_PSAMTrack, 0, cmdret.Return_PSAMTrack.length) +  
				Util.BinToHex(cmdret.Return_TerSerialNo, 0, cmdret.Return_TerSerialNo.length) + 
				Util.BinToHex(cmdret.Return_PSAMNo, 0, cmdret.Return_PSAMNo.length) + 
				Util.BinToHex(appendData, 0, appendData.length));
			// cmdret now holds the Get_MAC reply, so the MAC and CardType below come from this
			// second call, not from the swipe.
			cmdret = cSwiper.Get_MAC(0, 1, random, data);
			mac = Util.BinToHex(cmdret.Return_PSAMMAC, 0, cmdret.Return_PSAMMAC.length);

			int cardType = cmdret.CardType;				
			// The KSN slot carries terminal serial followed by PSAM number; track 1 length is 0
			// and track 2 length is fixed at 24.
			listener.onDecodeCompleted("", terSerialNo+pasmNo, pasmTrack,
					0, 24, track3Length, F24, cardNumber, expiryDate, "",cardType,mac,
					icData, isIC, "");
		}else{
			// Also reached when cmdret is null, which is reported with no result code.
			listener.onError(-1, cmdret == null ? "" : Util.toHex(cmdret.Return_Result));
		}
		

	}

	@Override
	public void resetCSwiper() {
		super.resetCSwiper();
		cSwiper.comm_reset();
	}

	@Override
	public void releaseCSwiper() {
		// Base release runs first and deletes the audio reader; the null check makes a second call
		// skip the BLE teardown.
		super.releaseCSwiper();
		try {
			if (null != cSwiper) {
				cSwiper.comm_reset();
				cSwiper.closeDevice();
				cSwiper.release();
				cSwiper = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getKsn() {
		return null;
	}

	@Override
	public boolean isDevicePresent() {
		return false;
	}

	/**
	 * Relays BLE controller events to the listener; onWaitingcard, onWaitingPin and onShowMessage
	 * are only logged.
	 */
	class ITCommunicationCallBack implements CommunicationListener {

		// 设备交易超时
		@Override
		public void onTimeout() {
			LogUtil.printError("onTimeout");
			listener.onTimeout();

		}

		@Override
		public void onError(int code, String msg) {
			LogUtil.printError("onError:" + code + " " + msg);
			listener.onError(code, msg);
			// Code 4 reaches the listener twice: first as onError with its message, then as
			// onDecodeError.
			if (code == 4) {
				listener.onDecodeError();
			}
		}

		// 等待刷卡
		@Override
		public void onWaitingcard() {
			LogUtil.printError("onWaitingcard");
		}

		// 等待输入密码
		@Override
		public void onWaitingPin() {
			LogUtil.printError("onWaitingPin");

		}

		// 等待操作
		@Override
		public void onWaitingOper() {
			LogUtil.printError("onWaitingOper");
			// A wait for operation is surfaced as waiting for a card swipe.
			listener.onWaitingForCardSwipe();

		}

		@Override
		public void onShowMessage(String msg) {
			LogUtil.printError("onShowMessage:" + msg);
		}

		// 等待插卡
		@Override
		public void onICWaitingOper() {
			LogUtil.printError("onICWaitingOper");
			// A wait for card insertion is surfaced as IC card detection.
			listener.onDetectIcc();
		}

	}
	
}
