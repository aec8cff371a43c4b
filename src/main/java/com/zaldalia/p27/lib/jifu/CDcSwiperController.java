/*
 * Drives a card reader through BlueManager and reports each outcome to a
 * CSwiperStateChangedListener. Public methods check their arguments, set shared fields and post a
 * numeric message code to mHandler. Each request code starts a worker thread that makes a blocking
 * BlueManager call, stores the returned map in resMap and posts a follow-up code. The follow-up
 * case then parses resMap on the handler's thread and calls the listener, sometimes chaining the
 * next step. A swipe runs 1013 to 1014. A chip card then runs 1025, 1026, 1049 and 1050, while a
 * magnetic card runs 1021, 1022, 1049 and 1050. The busy flag isTransfering lets only one step run
 * at a time, and callers must call setAmount and getCSwiperKsn before startCSwiper.
 */
package com.zaldalia.p27.lib.jifu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.util.DCCharUtils;

import java.util.Map;

public class CDcSwiperController {
	private final String TAG = "CDcSwiperControll";
	
	private Context mContext;
	private BlueManager mBlueManager;
    
	private CSwiperStateChangedListener	mSwiperListener;
	
	/**
	 * Passed unchanged to BlueManager.startCSwiper; startCSwiper assigns it from the caller's
	 * timeout.
	 */
	private int mSwipeTimeOut = 0;		// 刷卡超时时间
	
	private byte[] mRandom;				// 刷卡随机数
	
	/**
	 * Read-card mode sent to the reader and later mapped to the reported card type. Values used
	 * are '\1' for magnetic, '\2' for chip, '\3' for the generic wait-for-card start and '\4' for
	 * the IC card found during a magnetic read.
	 */
	private char readCardMode = '\3';								// 读卡模式
	
	/**
	 * Busy flag. Requests are ignored while it is true, and the follow-up handler cases or the
	 * connection callback clear it.
	 */
	private boolean isTransfering = false;							// 是否正在传送数据，执行命令
	
	private byte[] mAppendData;										// MAC计算参数
	
	/**
	 * Result of the most recent blocking BlueManager call. A worker thread writes it, and the
	 * handler case reached through the posted follow-up message reads it.
	 */
	private Map<String,String> resMap = null;						// 数据存储结果
	
	private boolean isInit = false;									// 是否是个人化设备
    
	private String mKSN = "";                                       // 设备KSN号
	
	private String mDSN = "";										// 设备DSN号
	
	private boolean track2InfoIsExist = false;						// 二磁道是否存在
	
	private boolean track3InfoIsExist = false;						// 三磁道是否存在
	
	private String track2Info = "";									// 二磁道数据
	
	private String track3Info = "";									// 三磁道数据
	
	private int t2Len = 0;											// 二磁道长度
	
	private int t3Len = 0;											// 三磁道长度
	
	private int tradeType = 0;										// 交易类型
	
	private String mAmount = "";									// 交易金额
	
	private String mAmountDescribe = ""; 							// 金额描述
	
	private String mCurrencyCode = "";								// 货币代码
	
	private CTransType mTransactionType = CTransType.NONE;			// 交易类型 默认没有设置交易类型
	
	/**
	 * Set by stopCSwiper when no swipe wait is in progress. The 1021 and 1011 workers check it
	 * after their call returns and then cancel instead of posting their follow-up message.
	 */
	private boolean isCancleTrade = false;
	
	/**
	 * True only while the blocking BlueManager.startCSwiper call is running, which lets
	 * stopCSwiper pick the send-only cancel.
	 */
	private boolean isStartCSwipe = false;							// 是否正在等待刷卡
	
	private String mCardNumber = "";		                    	// 卡号
	
	private String mcuMac = "";										// MCU返回的MAC
	
	private String mPbocTwoTlv = "";								// 发送的PBOC TLV（二次IC卡交易时）
	
	private String mRandomForApp = "";								// 随机数
	
	private String mExpiredDate = "";								// 有效期
	
	private String mEncDataStr = null;								// 刷卡 TLV 数据
	
	private String mCardOwnerNameStr = null;						// 持卡人姓名
	
	private String mTwoMTEncData = null;							// 二三磁道数据
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1013:// 读IC卡 读磁条卡 FORLOOP方式
				mSwiperListener.onWaitingForCardSwipe();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Logs the mode as a number; for example '\3' prints 3.
						DCCharUtils.showLogD(TAG, "startCSwiper()::readCardMode>>>"+(int) (byte) (readCardMode&0xff));
						isStartCSwipe = true;
						// Blocks this worker thread until the reader reports a card, a timeout or
						// a cancel. The 1014 case then reads the map and clears the busy flag.
						resMap = mBlueManager.startCSwiper(readCardMode, mSwipeTimeOut);
						isStartCSwipe = false;
						mHandler.sendEmptyMessage(1014);
					}
				}).start();
				break;
				
			case 1021: // 读卡数据
				// Recorded before the read so that dealMacTLV later reports card type 0 for this
				// magnetic path.
				readCardMode = '\1';
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						resMap = mBlueManager.readUPCard(mRandom);
						if (isCancleTrade) {
							cancleTrade();
							isCancleTrade = false;
						}else {
							mHandler.sendEmptyMessage(1022);
						}
					}
				}).start();
				break;
				
				// 获取外置读卡器的信息
				case 1011:
								
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							resMap = mBlueManager.getDeviceInfo(); // 启动获取外置读卡器的信息的过程
							if (isCancleTrade) {
								cancleTrade();
								isCancleTrade = false;
							}else {
								mHandler.sendEmptyMessage(1012); 
							}
												
						}
					}).start();
					
					break;
				// 取消交易
				case 1023:
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The blocking cancel runs on its own thread, and 1024 then releases
							// the busy flag on the handler thread.
							mBlueManager.cancleTrans(); 
							mHandler.sendEmptyMessage(1024);
						}
					}).start();
					
					break;
					
				case 1012: // 处理获取的外置读卡器的信息的过程
					// The flag is cleared before parsing so that the parser can set it again when
					// it chains the next step.
					isTransfering = false;
					dealDeviceInfo(resMap);
					
					break;
				
				// 结束传输
				case 1024:
					isTransfering = false;
					break;
				
				case 1014: // 处理外置读卡器返回的信息的过程
					isTransfering = false;
					dealOpenDevice(resMap);
					break;

				// 处理IC卡交易返回的TLV数据
				case 1026:
					isTransfering = false;
					dealPBOCTransTLV(resMap);
					break;

				// 处理二次交易返回的TLV数据
				case 1028:
					isTransfering = false;
					dealPBOCTransTwoTLV(resMap);
					break;

				// 启动终端交易操作（第二步）
				case 1025:
					// Mode 2 makes dealMacTLV report card type 1 once the chip flow reaches the
					// MAC step.
					readCardMode = '\2';
					DCCharUtils.showLogE(TAG, "mAmount>>>1>>>"+mAmount);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// tradeType was set in startCSwiper: 2 for TRADE and 4 for QUERY.
							resMap = mBlueManager.dealPBOCStandTrans(tradeType, mAmount, mRandom); // 启动PBOC流程
							mHandler.sendEmptyMessage(1026); // 交易结果处理
						}
					}).start();
					break;

				// 发送二次交易数据
				case 1027:
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Sends the host response that sendOnlineProcessResult stored in
							// mPbocTwoTlv.
							resMap = mBlueManager.dealPBOCStandTrans_Two(null, mPbocTwoTlv);
							mHandler.sendEmptyMessage(1028);
						}
					}).start();
					break;

				// 读磁条卡数据
				case 1022:
					isTransfering = false;
					getTrackInfoTLV(resMap); // 处理读卡结果
					break;

				// 计算MAC
				case 1049:
					new Thread(new Runnable() {

						@Override
						public void run() {
							// MACs the 16 bytes copied in startCSwiper. The 1050 case turns the
							// result into the final decode report.
							resMap = mBlueManager.calcMac(0, mAppendData, false); // 启动计算MAC过程
							mHandler.sendEmptyMessage(1050);
						}
					}).start();
					break;

				// 处理计算MAC的结果
				case 1050:
					isTransfering = false;
					dealMacTLV(resMap);
					break;

				// 处理取消交易，获取终端信息发送的命令
				case 1063:

					new Thread(new Runnable() {

						@Override
						public void run() {
							// No follow-up message is posted here. The busy flag is released when
							// the pending swipe worker posts 1014.
							mBlueManager.cancleTrans_onlySend(); // 发送取消交易，获取终端信息命令
						}
					}).start();
					break;
				}
		}
	};
	
	private BlueStateListener mDeviceListener = new BlueStateListener() {
		
		@Override
		public void scanDeviceState(int state, DcBleDevice devices) {
			
		}
		
		@Override
		public void deviceNoConnect() {
			
		}
		
		@Override
		public void conDeviceState(int state, DcBleDevice device) {
			isTransfering = false;
			if (state == 0) { // 连接失败
				mSwiperListener.onDetectNoBlueTooth();
				
			}else if (state == 1) { // 连接成功
				mSwiperListener.onBluetoothBounded();
				
			}else {
				mSwiperListener.onDetectNoBlueTooth();

			}
		}
	};
	

	public CDcSwiperController(Context context,CSwiperStateChangedListener listener){
        mContext = context;
        mSwiperListener = listener;
        mBlueManager = BlueManager.creatBlueManager(mContext, mDeviceListener);
	}
	
	/**
	 * 重新启动刷卡功能
	 */
	public void restartCSwiper() {
		
	}

	/**
	 * 停止终端刷卡功能
	 */
	public void stopCSwiper() {
		// While the reader is blocked waiting for a card, a cancel command goes out directly.
		// Otherwise the request is remembered in isCancleTrade for the next worker to check.
		if (isStartCSwipe) {
			cancleTrade_onlySend();		
		}else {			
			isCancleTrade = true;
		}
	}
	
	/**
	 * 获取刷卡设备的KSN号
	 * @return 设备的KSN号
	 */
	public String getCSwiperKsn() {
		// Runs the device-info request on a worker thread and joins it, so the caller blocks until
		// the reply is parsed. In this path dealDeviceInfo and its listener calls run on the
		// worker thread, not on mHandler's thread.
		isTransfering = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				resMap = mBlueManager.getDeviceInfo();
				isTransfering = false;
				dealDeviceInfo(resMap);
			}
		});
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		isTransfering = false;
		// Reports mKSN even if parsing ended early on an error, in which case it holds the
		// previous value or "".
		mSwiperListener.onGetKsnCompleted(mKSN);                    // 返回设备KSN号
		return mKSN;
	}
	
	
	/**
	 * 设置金额的参数
	 * @param _amount 交易金额
	 * @param amountDescribe 交易金额描述
	 * @param currencyCode 货币代码
	 * @param transactionType 交易类型
	 */
	public void setAmount(String _amount,String amountDescribe,String currencyCode,CTransType transactionType) {
		
		// TRADE needs a non-empty amount and NONE is always rejected. Any other type, such as
		// QUERY, is accepted with whatever amount is given. Success is reported as onError with
		// code 0.
		if (transactionType == CTransType.TRADE) {
			if (_amount == null || _amount.compareTo("") == 0) {
				mSwiperListener.onError(1001, new String("参数错误"));
				return;
			}
		}else if (transactionType == CTransType.NONE) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return;
		}
		mAmount = _amount;
		mAmountDescribe = amountDescribe;
		mCurrencyCode = currencyCode;
		mTransactionType = transactionType;
		mSwiperListener.onError(0, new String("操作成功"));
		
	}
	

	/**
	 * 终端开始进入刷卡交易，等待用户刷卡
	 */
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appendData, int timeout) {
		
		// The random must be exactly 3 bytes and the MAC data exactly 16 bytes. mKSN and mDSN stay
		// empty until getCSwiperKsn has parsed a device-info reply.
		if (random.length != 3) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return ;
			
		}else if (appendData.length != 16) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return ;
			
		}else if (mTransactionType == CTransType.NONE) {
			mSwiperListener.onError(1002, new String("没有设置交易类型"));
			return ;
			
		}else if (mKSN.compareTo("")==0 || mKSN == null) {
			mSwiperListener.onError(1003, new String("没有执行函数getCSwiperKsn"));
			return ;
			
		}else if (mDSN.compareTo("")==0 || mDSN == null) {
			mSwiperListener.onError(1003, new String("没有执行函数getCSwiperKsn"));
			return ;
		}
		mSwipeTimeOut = timeout;
		// The arrays are copied so that later changes to the caller's arrays do not affect the MAC
		// or the chip transaction.
		mRandom = new byte[random.length];
		mAppendData = new byte[appendData.length];
		System.arraycopy(random, 0, mRandom, 0, random.length);
		System.arraycopy(appendData, 0, mAppendData, 0, appendData.length);
		
		mSwipeTimeOut = timeout;
		
		if (mTransactionType == CTransType.TRADE) {
			tradeType = 2;
		}else if (mTransactionType == CTransType.QUERY) {
			tradeType = 4;
		}else {
			mSwiperListener.onError(1001, new String("参数错误"));
			return ;
		}
		
		// When a step is already running, the arguments are stored but no swipe starts and no
		// error is reported.
		if (!isTransfering) {
			isTransfering = true;
			mStartCSwriper();
		}
	}
	
	/**
	 * 判断设备是否连接上终端
	 * @return true 已经连接上终端 false 未连接终端
	 */
	public boolean isDevicePresent() {
		
		return mBlueManager.isConnected();
	}
	
	/**
	 * 发送二次交易请求后,返回的PBOC数据回发给终端，进行下次交易
	 * @param pbocTlv TLV数据
	 */
	public void sendOnlineProcessResult(String pbocTlv) {
		if (pbocTlv == null || pbocTlv.compareTo("") == 0) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return;
		}else {
			// The TLV is kept even if the controller is busy. In that case it is only sent by a
			// later call made while idle.
			mPbocTwoTlv = pbocTlv;
			if (!isTransfering) {
				isTransfering = true;
				mHandler.sendEmptyMessage(1027);
			}
		}
	}
	
	/**
	 * 连接蓝牙设备
	 * @param bondtime 绑定时间
	 * @param blueToothAddress 蓝牙设备地址
	 */
	public void connectBluetoothDevice(int bondtime,String blueToothAddress) {
		
		if (blueToothAddress == null || blueToothAddress.compareTo("") == 0) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return;
			
		}else if (bondtime == 0) {
			mSwiperListener.onError(1001, new String("参数错误"));
			return;
			
		}else {
			// The busy flag stays set until the conDeviceState callback reports the connection
			// result.
			if (!isTransfering) {
				isTransfering = true;
				mSwiperListener.onBluetoothBounding();
				mBlueManager.startConnect(blueToothAddress,bondtime);
			}
		}
	}
	
	/**
	 * 断开蓝牙连接
	 */
	public void disconnectBT() {
		if (!isTransfering) {
			isTransfering = true;
			mBlueManager.disconnectDevice();
		}
	}
	
		
	/**
	 * 清空数据并开始等待刷卡
	 */
	private void mStartCSwriper() {
		// Clears the previous card's data and any earlier cancel request before the new swipe
		// begins.
		clearGlobalData(); 
		isCancleTrade = false;
		new Thread(new Runnable() {
			public void run() {
				readCardMode = '\3'; 
				mHandler.sendEmptyMessage(1013); 
			}
		}).start();
		
	}

	/**
	 * 处理读卡返回的设备信息（DSN、KSN等）
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void dealDeviceInfo(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealDeviceInfo...");
		// Key "0000" carries the transfer status: "0001" is a send failure, "0002" is a timeout,
		// and anything else falls through to parse the data keys.
		String state = tMap.get("0000");
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		}
		String info = tMap.get("01");
		if (info != null && info.length() > 0) {
			mDSN = info;
		}

		// The first character of key "02" must be '\0' for a personalised device. If the key is
		// absent, isInit keeps its earlier value.
		String infoStuts = tMap.get("02");
		if (infoStuts != null) {
			if (infoStuts.charAt(0) != '\0') { // 是否个人化过
				isInit = false;
				mSwiperListener.onError(1004, new String("没有个人化设备"));
				return;
			}
			isInit = true;
		}

		String ksn = tMap.get("07");
		if (ksn != null) {
			mKSN = ksn;
		}

		String mode = tMap.get("0B");
		// Success is reported only when isInit is true and key "0B" is either absent or exactly 2
		// characters long.
		if ((mode == null || mode.length() == 2) && isInit) {
			mSwiperListener.onError(0, new String("操作成功"));
		}
	}
	
	/**
	 * 处理开始刷卡后终端返回的结果
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void dealOpenDevice(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealOpenDevice...");
		String state = tMap.get("0000");

		// Status "0006" is the cancelled reply that follows a send-only cancel, and it is reported
		// as onTradeCancel.
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		} else if ("0006".equals(state)) {
			// 取消交易
			DCCharUtils.showLogD(TAG, "dealOpenDevice...取消交易");
			
			mSwiperListener.onTradeCancel();
			
			return;
		}

		String mode = tMap.get("01");
		if (mode != null) {
			// The first character of key "01" selects the next step: '\2' starts the chip
			// transaction (1025), and '\1' reads magnetic data (1021). Any other value ends the
			// swipe with no callback.
			if (mode.charAt(0) == '\2') {
				if (!isTransfering) {
					mSwiperListener.onDetectIcc();
					isTransfering = true;
					readCardMode = '\2';
					mHandler.sendEmptyMessage(1025);
				}
			} else if (mode.charAt(0) == '\1'){
				if (!isTransfering) {
					if (!isTransfering) {
						isTransfering = true;
						readCardMode = '\1';
						mHandler.sendEmptyMessage(1021);
					}
				}
			}
		}

		return;
	}
	
	/**
	 * 处理读磁条卡的数据
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void getTrackInfoTLV(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
		
		String state = tMap.get("0000");
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		}else if ("0003".equals(state)) {
			// 刷卡操作异常，重新等待刷卡
			mSwiperListener.onError(1006, new String("磁条卡操作异常"));
			
			if (!isTransfering) {
				isTransfering = true;
				readCardMode = '\1';
				// Retries the swipe with mode '\1' after reporting the failure. mStartCSwriper is
				// not used here, so earlier card data is kept.
				mHandler.sendEmptyMessage(1013);
			}
			return;
		}else if ("0005".equals(state)) {
			// 发现IC卡需要读IC卡
			readCardMode = '\4';
			DCCharUtils.showLogD(TAG, "getTrackInfoTLV...3039， 发现ic卡需要读IC卡");
		}
		
		track2InfoIsExist = false;
		track3InfoIsExist = false;
		t2Len = 0; 
		t3Len = 0;

		String error = tMap.get("01");
		// Any value other than "00" in key "01" counts as a read failure, and the wait restarts in
		// the generic mode '\3'.
		if (error != null && !"00".equals(error)) {
			DCCharUtils.showLogD(TAG, "getTrackInfoTLV...读卡号失败");
			// 出现问题的提示
			mSwiperListener.onError(1007, new String("读卡号失败"));
			//读卡号失败
			if (!isTransfering) {
				isTransfering = true;
				readCardMode = '\3';
				mHandler.sendEmptyMessage(1013);
			}
			return;
		}
		
		String random = tMap.get("04");
		if (random != null) {
			// Only the first 8 characters of key "04" are kept as the random returned to the app.
			mRandomForApp = random.substring(0, 8);
		} 

		String cardNo = tMap.get("05");
		if (cardNo != null) {
			// Strips every 'F' used as padding; for example "1234FF" becomes "1234".
			mCardNumber = cardNo.replaceAll("F", "");
		}

		String isCardTwo = tMap.get("06");

		String isExist2 = tMap.get("07");
		if (isExist2 != null) {
			if (isExist2 == null || "00".equals(isExist2) || "FF".equals(isExist2)) {
			}
		}

		String trackData2 = tMap.get("08");
		if (trackData2 != null) {
			if (trackData2 == null || "00".equals(trackData2) || "FF".equals(trackData2)) {
				track2InfoIsExist = false;
			} else {
				track2InfoIsExist = true;
				// The track length is the numeric value of the first decoded character. A hex
				// string beginning "25" decodes to 0x25, which is 37.
				int m_track2Len = new String(DCCharUtils.ByteToCharArray(DCCharUtils
						.hexString2ByteArray(trackData2))).charAt(0);
				t2Len = m_track2Len;
			}
		}

		String trackData3 = tMap.get("09");
		if (trackData3 != null) {
			if (trackData3 == null || "00".equals(trackData3) || "FF".equals(trackData3)) {
				track3InfoIsExist = false;
			} else {
				track3InfoIsExist = true;
				int m_track3Len = new String(DCCharUtils.ByteToCharArray(DCCharUtils
						.hexString2ByteArray(trackData3))).charAt(0);
				t3Len = m_track3Len;
			}
		}
		
		mTwoMTEncData = tMap.get("0A");

		String strExpiry = tMap.get("0C");
		if (strExpiry != null && strExpiry.length() != 0) {
			// The expiry is the first 8 hex characters, converted to bytes and then to characters.
			// An expiry starts the MAC step, while a missing one reports error 1008 and restarts
			// the swipe.
			String strDate = strExpiry.substring(0, 8);// 取有效期
			mExpiredDate = new String(DCCharUtils.ByteToCharArray(DCCharUtils
					.hexString2ByteArray(strDate)));
			mHandler.sendEmptyMessage(1049);
		} else {
			mSwiperListener.onError(1008, new String("读磁条卡有效期失败"));
			if (!isTransfering) {
				isTransfering = true;
				DCCharUtils.showLogD(TAG, "getTrackInfoTLV...读磁条卡有效期失败");
				mHandler.sendEmptyMessage(1013);
			}
		}
	}
	
	/**
	 * 处理IC卡交易返回的TLV数据
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void dealPBOCTransTLV(Map<String, String> tMap) {
		String state = tMap.get("0000");
		DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		}else if ("0003".equals(state)) {
			mSwiperListener.onError(1007, new String("卡操作异常"));
			
			if (!isTransfering) {
				isTransfering = true;
				// Restarts the card wait without resetting readCardMode, so it keeps the chip mode
				// '\2'.
				mHandler.sendEmptyMessage(1013);
			}
			return;
		}
		
		String trackData2 = tMap.get("57"); 
		if (trackData2 != null) {
			// 处理磁道2
			track2InfoIsExist = true;
			track2Info = trackData2.replaceAll("F", "");
		}

		String mPan = tMap.get("5A");
		if (mPan != null) {
			mCardNumber = mPan.replaceAll("F", "");
			if (mCardNumber == null || "".equals(mCardNumber)) {
			}
		}

		String exceptFile = tMap.get("DF75");
		if (exceptFile != null) {
			// Only codes 02 and 05 and unknown values report an error, and these end the flow
			// before the MAC step.
			if ("09".equals(exceptFile)) { // 返回卡信息 要继续交易

			} else if ("03".equals(exceptFile)) { // 返回卡信息：EMV结束，要继续交易
				
			} else if ("02".equals(exceptFile)) {
				mSwiperListener.onError(1013, new String("交易终止"));
				return;
			}else if ("05".equals(exceptFile)) {
				mSwiperListener.onError(1014, new String("服务禁止"));
				return;
			}else {
				mSwiperListener.onError(1015, new String("交易失败"));
				return;
			}
		}

		mEncDataStr = tMap.get("encData");
		mRandomForApp = tMap.get("random");
		mCardOwnerNameStr = tMap.get("cardOwnerName");
		mExpiredDate = tMap.get("expiredDate"); // 有效期
		if (mExpiredDate == null || mExpiredDate.length() == 0) {
			DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(expiredDate) is null");
		}
	
		mTwoMTEncData = tMap.get("twoMTEncData");
		if (mTwoMTEncData == null || mTwoMTEncData.length() == 0) {
			DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(twoMTEncData) is null");
		}
		// The length is counted in bytes of the hex string; for example 48 hex characters give 24.
		t2Len = (mTwoMTEncData == null ? 0 : mTwoMTEncData.length()/2);
		
		// Replaces the number taken from tag 5A, so the reported card number comes only from the
		// cardSN entry, which may be null.
		mCardNumber = tMap.get("cardSN");
		if (mCardNumber == null || mCardNumber.length() == 0) {
			DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(cardSN) is null");
		}
		
		// Chains the MAC step (1049 to 1050), which produces onDecodeCompleted.
		if (!isTransfering) {
			isTransfering = true;
			mHandler.sendEmptyMessage(1049);
		}
	}
	
	/**
	 * 处理二次交易发送的数据结果
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void dealPBOCTransTwoTLV(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealPBOCTransTwoTLV...");
		String state = tMap.get("0000");
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		}
		
		String exceptFile = tMap.get("DF75");
		if (exceptFile != null) {
			// The first character of DF75 decides the result: '\1' gives onICResponse(0) and '\2'
			// gives onICResponse(1), while '\4', '\5' and other values report errors 1010, 1011
			// and 1012. Without DF75 the listener is not called.
			if (exceptFile.charAt(0) == '\1') {
				mSwiperListener.onICResponse(0, null, null);
				
			} else if (exceptFile.charAt(0) == '\2') {
				mSwiperListener.onICResponse(1, null, null);

			} else if (exceptFile.charAt(0) == '\4') {
				mSwiperListener.onError(1010, new String("交易拒绝"));
				
				return;
			}else if (exceptFile.charAt(0) == '\5') {
				mSwiperListener.onError(1011, new String("服务不允许"));
				
				return;
			}else {
				mSwiperListener.onError(1012, new String("交易异常"));
				
				return;
			}
		}
	}
	
	/**
	 * 处理计算MAC之后结果
	 * @param tMap 外置读卡器数据存放结果 Map<String,String>
	 */
	private void dealMacTLV(Map<String, String> tMap) {
		DCCharUtils.showLogD(TAG, "dealMacTLV...");
		String state = tMap.get("0000");
		if ("0001".equals(state)) {
			// 发送数据失败
			mSwiperListener.onError(1005, new String("发送数据失败"));
			return;

		} else if ("0002".equals(state)) {
			mSwiperListener.onTimeout();
			return;
		}
		
		String mac = tMap.get("01");
		if (mac != null) {
			mcuMac = mac;

			if (mcuMac == null || "".equals(mcuMac)) {
				mSwiperListener.onDecodeError();
			} else {
				// The MAC string is converted to bytes and then to a printable string for the
				// report.
				String m16macMsg = DCCharUtils.showResult16Str(DCCharUtils
						.StringToByteArray(mcuMac));
				
				char cardType = 0;
				
				DCCharUtils.showLogD(TAG, "mcuMac::" + m16macMsg);
			
				// Maps the read mode to the reported card type: '\1' gives 0, '\2' gives 1 and
				// '\4' gives 2. Any other mode, such as '\3', keeps 0, and a non-zero type marks
				// the report as an IC card.
				if (readCardMode == '\1') {
					cardType = 0;
				}else if (readCardMode == '\2') {
					cardType = 1;
				}else if (readCardMode == '\4') {
					cardType = 2;
				}
				DCCharUtils.showLogD(TAG, "dealMacTLV>>>readCardMode::"+readCardMode);
				mSwiperListener.onDecodeCompleted(new String(""),
						new String(mDSN+mKSN), mTwoMTEncData, 0, t2Len, t3Len,
						mRandomForApp, mCardNumber, mExpiredDate,
						mCardOwnerNameStr, Integer.toString(cardType), m16macMsg,mEncDataStr,(cardType != 0),new String(""));
			}
		}
	}
	
	/**
	 * 取消交易，获取终端信息操作
	 */
	private void cancleTrade() {
		mHandler.sendEmptyMessage(1023);
	}
	
	/**
	 * 只发送取消交易，获取终端信息的命令，但结果不用处理
	 */
	private void cancleTrade_onlySend() {
		mHandler.sendEmptyMessage(1063);
	}
	
	/**
	 * 清空全局数据
	 */
	private void clearGlobalData() {
		
		// Resets only the per-card outputs to null. Device identity (mKSN and mDSN), the amount
		// settings and the track flags are left unchanged.
		t2Len = 0;
		t3Len = 0;
		
		mCardNumber = null;
		mcuMac = null;
		mPbocTwoTlv = null;
		mRandomForApp = null;
		mExpiredDate = null;
		mEncDataStr = null;
		mCardOwnerNameStr = null;
		mTwoMTEncData = null;
		
	}
}
