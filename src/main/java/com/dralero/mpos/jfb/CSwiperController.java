/*
 * Drives a card reader transaction over Bluetooth: connecting, swiping, reading an IC card, PIN
 * entry and sending the online result back to the chip. Public calls start work on new threads
 * through MPOSController, whose callbacks into this class fill a DecodeData record and chain the
 * next step: a swipe or PBOC result leads to PIN entry, and the PIN result to onDecodeCompleted on
 * the app listener. mCurrentAction is shared by these calls, the callbacks and ConnectTimerThread.
 * It decides which listener event a Bluetooth state change or a timeout raises, and most end
 * states set it back to IDEL.
 */
package com.dralero.mpos.jfb;

import android.content.Context;

import com.dralero.ctmpos.MPOSController;
import com.dralero.ctmpos.MPOSStateChangedListener;
import com.dralero.exception.MPOSException;
import com.dralero.mpos.bluetooth.BluetoothController;
import com.dralero.mpos.bluetooth.BluetoothIO;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;
import com.dralero.mpos.util.TlvUtil;

import java.io.File;
import java.util.Map;

/**
 * 刷卡器操作主控制类
 */
public class CSwiperController implements BluetoothController.BluetoothStateListener, MPOSStateChangedListener {
	private Context mContext;// 上下文

	protected BluetoothController mBManager = BluetoothController.getInstance();// 蓝牙控制类
	private CSwiperStateChangedListener mStateChangedListener;// 刷卡事件监听接口
	private MPOSController mController;

	/**
	 * Replaced on each startCSwiper(), so fields from an earlier card don't carry into the next
	 * result.
	 */
	private DecodeData mDecodeData;// 保存刷卡数据，用于交易的上传

	/**
	 * Set by setAmount(); while null, the swipe and PBOC commands send the BCD of FFFFFFFFFFFF
	 * instead.
	 */
	private String mAmt;
	private ConnectTimerThread timerThread;
	
	/**
	 * Read by onStateChange() and the timer to pick which event to raise; written from several
	 * threads without locking.
	 */
	private CurrentAction mCurrentAction = CurrentAction.IDEL;
	 
	
	/**
	 * 当前动作
	 * 
	 */
	public enum CurrentAction {
		/*
		 * 空闲
		 */
		IDEL,
		/*
		 * 连接蓝牙设备
		 */
		connectBluetoothDevice,
		/*
		 * 启动刷卡
		 */
		startCSwiper,
		/*
		 * 获取KSN
		 */
		getCSwiperKsn,	
		
		/*
		 * 发送多媒体续发检索结果
		 */
		sendOnlineProcessResult,
	}


	
	/**
	 * Codes passed to onError() by this class, except in onCardSwipeDetected(), which passes an
	 * MPOSException's own code.
	 */
	public class ErrCode {
		/**
		 * 交易错误
		 */
		public static final int ERROR_TRADING = 0;

		/**
		 * 刷卡过程中出现异常
		 */
		public static final int ERROR_SWIPE = 1;

		/**
		 * 试图读取IC卡时出现异常
		 */
		public static final int ERROR_PBOC = 2;

		/**
		 * 试图发送多媒体联机结果时出现异常
		 */
		public static final int ERROR_PBOC_SENDRESULT = 3;
		
		/**
		 * 执行输入PIN时出现异常
		 */
		public static final int ERROR_INPUTPIN = 4;
		/**
		 * KSN获取异常
		 */
		public static final int ERROR_KSN = 5;
		/**
		 * RESET异常
		 */
		public static final int ERROR_RESET = 6;
	}

	public CSwiperController(Context context, CSwiperStateChangedListener cSwiperListener) {
		mContext = context;
		mStateChangedListener = cSwiperListener;
		mController = new MPOSController(context, this);

		mDecodeData = new DecodeData();
	}

	/**
	 * Last arguments given to startCSwiper() and replayed by restartCSwiper(); curr_random is also
	 * sent with PIN entry and appended to the PIN block.
	 */
	private int curr_ctrlmode;
	private byte[] curr_random;
	private byte[] curr_appendData;
	private int curr_timeout;
	/**
	 * 重启刷卡
	 */
	public void restartCSwiper() {
		// Before any startCSwiper() call these hold 0 and null.
		startCSwiper(curr_ctrlmode, curr_random, curr_appendData, curr_timeout);
	}

	
	
	/**
	 * 停止刷卡
	 */
	public void stopCSwiper() {
		try {
			mController.reset();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof MPOSException) {
				mStateChangedListener.onError(ErrCode.ERROR_RESET, e.getMessage());
			} else {
				mStateChangedListener.onError(ErrCode.ERROR_RESET, "刷卡设备停止异常");
			}
		}
	}

	
	

	/**
	 * 获取CSwiper设备的KSN
	 */
	public void getCSwiperKsn() {
		mCurrentAction = CurrentAction.getCSwiperKsn;
		new Thread() {
			public void run() {
				String ksnStr = "";
				try {
					// On failure the listener gets onError and then still gets onGetKsnCompleted,
					// with an empty string.
					byte[] ksn = mController.getMPOSVerion().getKSN();
					ksnStr = StringUtil.byteTostrGBK(ksn);
					
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof MPOSException) {
						mStateChangedListener.onError(ErrCode.ERROR_KSN, e.getMessage());
					} else {
						mStateChangedListener.onError(ErrCode.ERROR_KSN, "KSN获取异常");
					}
				}
				mCurrentAction = CurrentAction.IDEL;
				mStateChangedListener.onGetKsnCompleted(ksnStr);
			};
		}.start();
	}
	
	public void setAmount(String amt){
		this.mAmt = StringUtil.formatMount(amt);
	}


	

	/**
	 * 启动刷卡机
	 * 
	 * @param ctrlmode
	 * @param random
	 * @param appendData
	 * @param timeout
	 */
	public void startCSwiper(final int ctrlmode, final byte[] random, final byte[] appendData, final int timeout) {
		// A fresh record per swipe, created before the thread starts, so the callbacks fill this
		// one.
		mDecodeData = new DecodeData();
		this.curr_ctrlmode = ctrlmode;
		this.curr_random = random;
		this.curr_appendData = appendData;
		this.curr_timeout = timeout;
		mCurrentAction = CurrentAction.startCSwiper;
		new Thread() {
			public void run() {
				mStateChangedListener.onWaitingForCardSwipe();
				try {
					byte[] amtByte = HexUtil.toBCD("FFFFFFFFFFFF");
					if(mAmt != null){
						amtByte = HexUtil.toBCD(mAmt);
					}
					String serialnumberStr = HexUtil.toString(random);
					// Each random byte becomes two hex characters sent as GBK text; e.g. 13 random
					// bytes give 26 bytes here.
					byte[] serialnumber = serialnumberStr.getBytes("GBK");//随机数转换成"01010103022356678547454455"的形式
					// 3：蓝牙刷卡模式
					mController.startSwipeDUKPT((byte) 3, null, 0, timeout, null, appendData, serialnumber, random, amtByte, null, 1,
							null, 1);
				} catch (Exception e) {
					e.printStackTrace();
					if (e instanceof MPOSException) {
						mStateChangedListener.onError(ErrCode.ERROR_SWIPE, e.getMessage());
					} else {
						mStateChangedListener.onError(ErrCode.ERROR_SWIPE, "执行刷卡异常");
					}
				}
			};
		}.start();
	}

	/**
	 * 执行输入PIN
	 */
	private void doInputPin() {
		try {
			// Uses the random from the last startCSwiper(), so that call must come first.
			mController.startInputPIN_DUKPT(null, 60, 6, 6, curr_random);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof MPOSException) {
				mStateChangedListener.onError(ErrCode.ERROR_INPUTPIN, e.getMessage());
			} else {
				mStateChangedListener.onError(ErrCode.ERROR_INPUTPIN, "输入密码异常");
			}
		}
	}
	
	/**
	 * 完成刷卡，输密码
	 */
	private void doDecodeCompleted() {
		// Runs only after PIN entry completes, so the record holds both the card data and the PIN
		// block.
		mStateChangedListener.onDecodeCompleted("",mDecodeData.getKsn(), 
				mDecodeData.getEncTracks(), mDecodeData.getTrack1Length(),
				mDecodeData.getTrack2Length(), mDecodeData.getTrack3Length(),
				mDecodeData.getRandomNumber(), mDecodeData.getMaskedPAN(),
				mDecodeData.getExpiryDate(), mDecodeData.getCardHolderName(), 
				mDecodeData.getCardType(), mDecodeData.getCardMAC(),
				mDecodeData.getIccData(), mDecodeData.isIC(),
				mDecodeData.getPinBlock());
		Log.i(getClass(), "KSN:" + mDecodeData.getKsn());
		Log.i(getClass(), "RandomNumber:" + mDecodeData.getRandomNumber());
		// These fields are logged only as present or absent, not by value.
		Log.i(getClass(), "MaskedPAN present:" + (mDecodeData.getMaskedPAN() != null));
		Log.i(getClass(), "ExpiryDate present:" + (mDecodeData.getExpiryDate() != null));
		Log.i(getClass(), "EncTracks present:" + (mDecodeData.getEncTracks() != null));
		Log.i(getClass(), "CardMAC present:" + (mDecodeData.getCardMAC() != null));
		Log.i(getClass(), "Track1Length:" + mDecodeData.getTrack1Length());
		Log.i(getClass(), "Track2Length:" + mDecodeData.getTrack2Length());
		Log.i(getClass(), "Track3Length:" + mDecodeData.getTrack3Length());
		Log.i(getClass(), "CardHolderName present:" + (mDecodeData.getCardHolderName() != null));
		Log.i(getClass(), "CardType:" + mDecodeData.getCardType());
		Log.i(getClass(), "IccData:" + mDecodeData.getIccData());
		Log.i(getClass(), "IsIC:" + mDecodeData.isIC());
		Log.i(getClass(), "PinBlock present:" + (mDecodeData.getPinBlock() != null));
	}

	/**
	 * True only while BluetoothIO reports state 3, which is set when its reader thread starts.
	 */
	public boolean isDevicePresent() {
		// 3：蓝牙已连接
		return (BluetoothIO.getInstance().getState() == 3);
	}

	/**
	 * 发送多媒体续发检索结果
	 * 
	 * @param tlv
	 */
	public void sendOnlineProcessResult(final String tlv) {
		mCurrentAction = CurrentAction.sendOnlineProcessResult;
		new Thread() {
			public void run() {
				try {
					// 若只塞入91，没有8a，是否补8a
					Map<String, String> tlvMap = TlvUtil.tlvToMap(tlv);
					// If tag 91 is present but 8A is not, 8A takes the last four hex characters of
					// 91's value; e.g. 11223344556677883030 gives 3030. If 91 is missing too,
					// get() returns null, substring throws, and the catch reports result 1.
					if (!tlvMap.containsKey("8A")) {
						String eightTag = tlvMap.get("91")
								.substring(tlvMap.get("91").length() - 4,
										tlvMap.get("91").length());
						tlvMap.put("8A", eightTag);
					}
					byte[] tlv1 = TlvUtil.mapToTlv(tlvMap);
					mController.secondPBOC(tlv1);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(getClass(), "写入IC卡执行异常");
					// Any failure here is reported as result code 1 with no script data.
					mStateChangedListener.onICResponse(1, null, null);
				}
			};
		}.start();

	}

	/**
	 * 连接蓝牙设备
	 */
	public void connectBluetoothDevice(int bondtime,String blueToothAddress) {
		mCurrentAction = CurrentAction.connectBluetoothDevice;
		// bondtime is in seconds; e.g. 30 gives a 30000 ms timer, started before connect() so a
		// connection that never reports success is still ended.
		this.startConnectTimer(bondtime*1000);
		BluetoothController.getInstance().connect(blueToothAddress, this);
	}
	
	public void disconnectBT(){
		BluetoothController.getInstance().stop();
		// Set after stop(), so a state change reported during stop() is still handled as part of
		// the connect action.
		mCurrentAction = CurrentAction.IDEL;
	}
	
	/*========================================多媒体升级=================================================*/
	/**
	 * 升级程序，当前为空实现
	 */
	public void updateApp(File file) {}

	
	/*========================================开启超时检测=================================================*/
	/**
	 * 监测超时计时器
	 * 	1.蓝牙连接超时检测
	 * 	2.刷卡及发送联机结果超时检测
	 */
	public class ConnectTimerThread extends Thread {
		/**
		 * Milliseconds to sleep before checking.
		 */
		private int timeout;
		private volatile boolean isCanceled = false;

		public ConnectTimerThread(int bondtime) {
			super();
			timeout = bondtime;
		}

		@Override
		public void run() {
			synchronized (this) {
				try {
					// After the sleep, the branch taken depends on mCurrentAction at that moment,
					// not when the timer started; a cancelled timer does nothing.
					Thread.sleep(timeout);
					
					if (!isCanceled) {
						if(mCurrentAction==CurrentAction.connectBluetoothDevice){
							// A connection that reached state 3 in time is left alone even if the
							// timer was not cancelled.
							if (BluetoothIO.getInstance().getState() != 3) {
								Log.i(getClass(), System.currentTimeMillis()+ "蓝牙连接超时");
								mStateChangedListener.onDetectNoBlueTooth();
								mCurrentAction = CurrentAction.IDEL;
								BluetoothController.getInstance().stop();
							}
						}else if(mCurrentAction==CurrentAction.startCSwiper){
							mController.reset();
							mStateChangedListener.onTimeout();
						}else if(mCurrentAction==CurrentAction.sendOnlineProcessResult){
							mController.reset();
							mStateChangedListener.onTimeout();
						}
					}
				} catch (Exception e) {
					// Exceptions from reset() also land here and are only logged.
					Log.i(getClass(), "计时器线程停止");
					e.printStackTrace();
				}
			}
		}

		public void cancel() {
			this.isCanceled = true;
			// Also sets the action to IDEL, so cancelling the timer ends the current action.
			mCurrentAction = CurrentAction.IDEL;
		}

	}
	
	private void startConnectTimer(int bondtime) {
		Log.i(getClass(), "计时器线程");
		if (timerThread != null) {
			// Only the flag is set and mCurrentAction is left as is, so the old sleeping thread
			// wakes and does nothing while the new one runs.
			timerThread.isCanceled = true;
		}
		timerThread = new ConnectTimerThread(bondtime);
		timerThread.start();
	}

	
	
	
	
	
	
	/*========================================蓝牙状态修改=================================================*/
	
	
	/**
	 * 连接状态改变监听
	 */
	@Override
	public void onStateChange(int state) {
		// 3：已连接；2：连接中
		if (state == 3) {
			// 如果是连接蓝牙设备动作，执行该部分
			if(mCurrentAction==CurrentAction.connectBluetoothDevice){
				mStateChangedListener.onBluetoothConnected();
			}
			// Any successful connection cancels the timer, which through cancel() also resets
			// mCurrentAction to IDEL.
			if(timerThread != null){
				timerThread.cancel();
				timerThread = null;
			}
		}else if(state == 2){
			if(mCurrentAction==CurrentAction.connectBluetoothDevice){
				mStateChangedListener.onBluetoothBounding();
			}
		}else{
			// Any other state counts as a failure: during connect it is reported as no device
			// found, otherwise as an interrupted operation.
			if(mCurrentAction==CurrentAction.connectBluetoothDevice){
				mStateChangedListener.onDetectNoBlueTooth();
			}else{
				mStateChangedListener.onInterrupted();
			}
			// The reset comes after the listener call, so the branch above still sees the action
			// in progress.
			mCurrentAction = CurrentAction.IDEL;
			if(timerThread!=null){
				timerThread.cancel();
				timerThread = null;
			}
		}
	}
	/**
	 * 多媒体断开连接监听
	 */
	@Override
	public void onDisconnectMPOS() {
		mStateChangedListener.onInterrupted();
	}
	
	
	
	
	
	
	/*========================================多媒体设备监听=================================================*/
	
	@Override
	public void onWaitingForCardSwipe() {
	}

	@Override
	public void onWaitingForPinEnter() {
	}


	/**
	 * 监听多媒体刷卡事件
	 */
	@Override
	public void onCardSwipeDetected(int eventID) {
		// Event IDs other than 1 to 4 are ignored.
		switch (eventID) {
		case 1:
			// EVENTID===1 执行PBOC操作
			try {
				byte[] amtByte = HexUtil.toBCD("FFFFFFFFFFFF");
				if(this.mAmt != null){
					amtByte = HexUtil.toBCD(this.mAmt);
				}
				mStateChangedListener.onDetectIcc();
				// The PBOC result arrives later in onStartPbocReslut(), which goes on to PIN
				// entry.
				mController.startPBOC(null, amtByte);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof MPOSException) {
					// The device's own error code is passed on here, not an ErrCode value.
					mStateChangedListener.onError(((MPOSException) e).getErrCode(), e.getMessage());
				} else {
					mStateChangedListener.onError(ErrCode.ERROR_PBOC, "读取IC卡失败！");
				}
			}
			break;
		case 2:
			// 取消交易
			mStateChangedListener.onTradeCancel();
			mCurrentAction = CurrentAction.IDEL;
			break;
		case 3:
			// 超时
			mStateChangedListener.onTimeout();
			mCurrentAction = CurrentAction.IDEL;
			break;
		case 4:
			// 刷卡错误
			mStateChangedListener.onTradeCancel();
			mCurrentAction = CurrentAction.IDEL;
			break;
		}
	}

	/**
	 * 监听多媒体输入PIN事件
	 */
	@Override
	public void onPinEnterDetected(int eventID) {
		// Only cancel (2) and timeout (3) are handled; a finished PIN arrives through
		// onPinInputCompleted().
		switch (eventID) {
		case 2:
			// 取消交易
			mStateChangedListener.onTradeCancel();
			mCurrentAction = CurrentAction.IDEL;
			Log.i(getClass(), "取消输密，交易取消");
			break;
		case 3:
			// 超时
			mStateChangedListener.onTimeout();
			mCurrentAction = CurrentAction.IDEL;
			Log.i(getClass(), "输密超时");
			break;
		}

	}


	/**
	 * 监听多媒体设备操作超时
	 */
	@Override
	public void onTimeout(int eventID) {
		mStateChangedListener.onTimeout();
		mCurrentAction = CurrentAction.IDEL;
		Log.i(getClass(), "操作超时");
	}


	/**
	 * 监听多媒体执行完刷卡操作
	 */
	@Override
	public void onSwipeCompletedWithAll(String ksn, String randomNumber,
			String maskedPan, String expiryDate, String encTracks,
			byte[] data, String cardMac, int track1Length,
			int track2Length, int track3Length, String cardHolderName,
			int cardType) {
		mDecodeData.setKsn(ksn);
		mDecodeData.setRandomNumber(randomNumber);
		mDecodeData.setMaskedPAN(maskedPan);
		mDecodeData.setExpiryDate(expiryDate);
		mDecodeData.setEncTracks(encTracks);
		mDecodeData.setCardMAC(cardMac);
		// Track 1 length is stored as 0, whatever track1Length holds.
		mDecodeData.setTrack1Length(0);
		mDecodeData.setTrack2Length(track2Length);
		mDecodeData.setTrack3Length(track3Length);
		mDecodeData.setCardHolderName(cardHolderName);
		mDecodeData.setCardType(cardType);
		// PIN entry starts on the callback's thread right after the card data is saved.
		doInputPin();		// 刷卡结束后立即执行，输密码
	}

	/**
	 * 监听多媒体执行完输密码操作
	 */
	@Override
	public void onPinInputCompleted(byte[] pinBlock, String randomNo, int pinBlockLength) {
		// The string is the hex PIN block, the first eight characters of randomNo, FF, then the
		// hex of curr_random; randomNo needs at least 8 characters or substring throws.
		mDecodeData.setPinBlock(StringUtil.byte2HexStr(pinBlock)
				+ randomNo.substring(0, 8)+ "FF"
				+ StringUtil.byte2HexStr(curr_random));
		doDecodeCompleted();		// 确认密码后立即执行
	}
	
	/**
	 * 监听多媒体执行完输密码操作
	 */
	@Override
	public void onInputPinCompleted(byte[] newKek) {
		
	}



	/**
	 * 多媒体开始交易
	 */
	@Override
	public void onTradeStart(byte[] merchantId) {
		
	}


	/**
	 * 多媒体修改密钥结果
	 */
	@Override
	public void onUpdateResult(int errCode, boolean success) {
		
	}



	@Override
	public void onPackReslut(byte[] packReslut) {
		
	}
	@Override
	public void onUnPackReslut(byte[] tlvData) {
		
	}

	@Override
	public void onAllRecordData(byte[] tlvData) {
		
	}

	@Override
	public void onSecondPbocDetected(int iccRetCode) {

		// Only code 7 is handled, reported as result 1 with no data.
		switch (iccRetCode) {

		case 7:
			Log.e(getClass(), "交易被IC卡拒绝");
			// 写入IC失败

			mStateChangedListener.onICResponse(1, null, null);
			break;
		}

	}

	@Override
	public void onPbocDetected(int iccRetCode) {
		
		// Only code 7 is handled; it ends the action with ERROR_PBOC.
		switch (iccRetCode) {

		case 7:
			mStateChangedListener.onError(ErrCode.ERROR_PBOC,
					"IC卡操作异常！");
			mCurrentAction = CurrentAction.IDEL;
			break;

		}

	}

	@Override
	public void onStartPbocReslut(byte[] reslult, String DF75Result, String ksn,
			String random, String pan, String expireDT, String track2Data,
			String mac, int track2Length, String name) {
		
		// An IC result always sets the IC flag and card type 1.
		mDecodeData.setIC(true);
		mDecodeData.setCardType(1);
		mDecodeData.setKsn(ksn);
		mDecodeData.setRandomNumber(random);
		// The random number set just above is appended to the hex of the result.
		mDecodeData.setIccData(StringUtil.byte2HexStr(reslult)
				+ mDecodeData.getRandomNumber());
		mDecodeData.setMaskedPAN(pan);
		mDecodeData.setExpiryDate(expireDT);
		mDecodeData.setEncTracks(track2Data);
		mDecodeData.setCardMAC(mac);
		mDecodeData.setTrack2Length(track2Length);
		mDecodeData.setCardHolderName(name);
		doInputPin();

	}

	@Override
	public void onSecondPbocReslut(byte[] reslutScript, byte[] otherResult) {
		// Code 0 reports success together with the device's script and other result bytes.
		mStateChangedListener.onICResponse(0, reslutScript, otherResult);
		mCurrentAction = CurrentAction.IDEL;
	}



}
