/*
 * Drives a card reader over Bluetooth through one transaction and reports each outcome to a
 * CSwiperStateChangedListener. The first step reads the device info, which fills the KSN and DSN.
 * The next waits for a card. Depending on the card, it then reads the magnetic stripe or runs a
 * contact or contactless PBOC transaction. A MAC step follows, and on one device type a PIN block
 * step. Most steps are a pair of Handler messages: a worker thread makes the blocking BlueManager
 * call and stores its result in the shared resMap, then posts the matching DEAL message so parsing
 * runs on the Handler's thread. The isTransfering flag keeps steps from overlapping, and callers
 * must use getCSwiperKsn, then setAmount, then startCSwiper in that order.
 */
package com.zenrebex.anf01.lib.jifu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenrebex.anf01.lib.inter.BlueStateListener;
import com.zenrebex.anf01.lib.model.AFBleDevice;
import com.zenrebex.anf01.lib.model.BlueManager;
import com.zenrebex.anf01.lib.util.AFCharUtils;

import java.util.Map;

public class CAFSwiperController {
    /**
     * Codes passed to onError; success is also reported through onError with ERROR_SUCCESS, and
     * some methods pass literal codes such as 1007, 1015, 2001 and 2002 instead of these
     * constants.
     */
    private static final int ERROR_SUCCESS = 0;
    private static final int ERROR_INPUTDATA = 1001;
    private static final int ERROR_NO_SETTRANSTYPE = 1002;
    private static final int ERROR_NO_BONDING = 1003;
    private static final int ERROR_NO_INIT = 1004;
    private static final int ERROR_SENDDATA_FAIL = 1005;
    private static final int ERROR_CTRL_MSCARD = 1006;
    private static final int ERROR_CTRL_ICCARD = 1007;
    private static final int ERROR_READ_CARDINFO_FAIL = 1008;

    private static final int ERROR_TRANS_REFUSED = 1010;
    private static final int ERROR_SERVICE_NOT_PERMITED = 1011;
    private static final int ERROR_TRANS_EXCEPTION = 1012;
    private static final int ERROR_TRANS_TERMINATED = 1013;
    private static final int ERROR_SERVICE_NOT_ALLOW = 1014;

    /**
     * Message codes come in pairs: the first starts the device call on a worker thread, and its
     * DEAL partner parses resMap on the Handler thread. They share numbers with error codes, but
     * the two only meet in different places (msg.what and onError).
     */
    private static final int MSG_GET_DEVICE_INFO = 1011;
    private static final int MSG_DEAL_GET_DEVICE_INFO = 1012;

    private static final int MSG_START_C_SWIPER = 1013;
    private static final int MSG_DEAL_START_C_SWIPER = 1014;

    private static final int MSG_READ_UPCARD = 1021;
    private static final int MSG_DEAL_READ_UPCARD = 1022;

    private static final int MSG_CANCLE_CTRL = 1023;
    private static final int MSG_RECEIVE_CTRL_RESULT = 1024;

    private static final int MSG_PBOC_SATRT_TRANS = 1025;
    private static final int MSG_DEAL_PBOC_START_TRANS = 1026;

    private static final int MSG_PBOC_TO_MCU = 1027;
    private static final int MSG_PBOC_DEAL_TO_MCU = 1028;

    private static final int MSG_MCU_GET_PNBLOCK = 1031;
    private static final int MSG_MCU_DEAL_GET_PNBLOCK = 1032;

    private static final int MSG_SEND_MAC = 1049;
    private static final int MSG_SEND_MAC_CALL_BACK = 1050;

    private static final int MSG_CANCLE_CTRL_ONLY_SEND = 1063;

    private static final int MSG_PBOC_SATRT_TRANS_RFCARD = 1064;
    private static final int MSG_DEAL_PBOC_START_TRANS_RFCARD = 1065;

    private static final String TAG = "CDcSwiperControll";

    // 刷卡超时的时间timeout
    private int mSwipeTimeOut = 0;
    // 刷卡模式
    private char readCardMode = 0x03;
    // 标志变量，设备操作进行中时不响应其他操作
    private boolean isTransfering = false;
    // 设备操作完成的返回结果
    private Map<String, String> resMap = null;
    // 是否初始化成功
    private boolean isInit = false;
    // mTLV_KSN KSN
    private String mKSN = "";
    // mTLV_DSN DSN
    private String mDSN = "";

    // 2磁道信息是否存在
    private boolean track2InfoIsExist = false;
    // 3磁道信息是否存在
    private boolean track3InfoIsExist = false;

    // 2磁道信息
    private String track2Info = "";
    // 3磁道信息
    private String track3Info = "";

    // 计算MAC的附加数据
    private byte[] mAppendData;
    // 随机数
    private byte[] mRandom;

    // 2 磁道编码信息长度
    private int t2Len = 0;
    // 3 磁道编码信息长度
    private int t3Len = 0;

    // 本次交易的类型
    private int tradeType = 0;

    // 本次交易的金额
    private String mAmount = "";
    // 交易金额详情
    private String mAmountDescribe = "";
    // 交易货币代码
    private String mCurrencyCode = "";
    // 交易方式
    private CTransType mTransactionType = CTransType.NONE;

    /**
     * Decides what follows the MAC step in dealMacTLV: 1 requests a PIN block, 2 completes the
     * decode at once, and any other value reports ERROR_INPUTDATA.
     */
    private int mDeviceType = 0;

    /**
     * Set by stopCSwiper when no card wait is blocking; the getDeviceInfo and readUPCard workers
     * check it and send a cancel instead of their DEAL message. mStartCSwriper resets it.
     */
    private boolean isCancleTrade = false;
    /**
     * True only while the worker is blocked in BlueManager.startCSwiper, so stopCSwiper can pick
     * the send-only cancel for that window.
     */
    private boolean isStartCSwipe = false;

    private Context mContext = null;
    private CSwiperStateChangedListener mSwiperListener = null;
    private BlueManager mBlueManager = null;
    // 卡号(SN)
    private String mCardNumber = "";
    /**
     * Per-card results from here down are set to null by clearGlobalData before each swipe, filled
     * by the track or PBOC parser and the MAC step, and handed to onDecodeCompleted.
     */
    private String mcuMac = "";
    /**
     * Host response TLV stored by sendOnlineProcessResult and passed to the second PBOC stage.
     */
    private String mPbocTwoTlv = "";
    private String mRandomForApp = "";
    private String mExpiredDate = "";
    private String mTrackEncData = null;
    private String mCardOwnerNameStr = null;
    private String mTwoMTEncData = null;
    // 蓝牙设备状态监听类
    private BlueStateListener mDeviceListener = new BlueStateListener() {
        @Override
        public void scanDeviceState(int status, AFBleDevice devices) {
        }

        @Override
        public void conDeviceState(int status, AFBleDevice device) {
            isTransfering = false;
            if (status == 0) {
                mSwiperListener.onBluetoothConnectFail();
            } else if (status == 1) {
                mSwiperListener.onBluetoothBounded();
            } else {
                mSwiperListener.onBluetoothConnectFail();
            }
        }

        @Override
        public void deviceNoConnect() {
        }

    };

    /**
     * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
     * the controller must be created on a thread that has one, and every DEAL case and the
     * listener calls it makes run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DEVICE_INFO:
                    // resMap is one field shared by every step, so a second step running at the
                    // same time would overwrite it; isTransfering is what keeps steps one at a
                    // time.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.getDeviceInfo();
                            // If a stop was requested during the call, the result is dropped and a
                            // cancel is sent; isTransfering then stays set until
                            // MSG_RECEIVE_CTRL_RESULT clears it.
                            if (isCancleTrade) {
                                cancleTrade();
                                isCancleTrade = false;
                            } else {
                                mHandler.sendEmptyMessage(MSG_DEAL_GET_DEVICE_INFO);
                            }
                        }
                    }).start();
                    break;
                case MSG_DEAL_GET_DEVICE_INFO:
                    isTransfering = false;
                    dealDeviceInfo(resMap);
                    break;
                case MSG_START_C_SWIPER:
                    // The listener hears it should wait for a card before the blocking call
                    // starts, since the call only returns once a card is seen, or on a timeout or
                    // cancel.
                    mSwiperListener.onWaitingForCardSwipe();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AFCharUtils.showLogD(TAG, "startCSwiper()::readCardMode>>>" + (int) (byte) (readCardMode & 0xff));
                            isStartCSwipe = true;
                            // Passes whatever readCardMode holds now: 0x03 after mStartCSwriper,
                            // but a retry posted by a parser keeps the mode that parser left.
                            resMap = mBlueManager.startCSwiper(readCardMode, mSwipeTimeOut, mAmount, tradeType);
                            isStartCSwipe = false;
                            mHandler.sendEmptyMessage(MSG_DEAL_START_C_SWIPER);
                        }
                    }).start();
                    break;
                case MSG_DEAL_START_C_SWIPER:
                    isTransfering = false;
                    // The DEAL case clears the flag first, so dealOpenDevice can set it again when
                    // it chains the card-specific step.
                    dealOpenDevice(resMap);
                    break;
                case MSG_READ_UPCARD:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.readUPCard(mRandom);
                            if (isCancleTrade) {
                                cancleTrade();
                                isCancleTrade = false;
                            } else {
                                mHandler.sendEmptyMessage(MSG_DEAL_READ_UPCARD);
                            }
                        }
                    }).start();
                    break;
                case MSG_DEAL_READ_UPCARD:
                    isTransfering = false;
                    getTrackInfoTLV(resMap);
                    break;
                case MSG_CANCLE_CTRL:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // isTransfering is cleared only after cancleTrans returns, through
                            // MSG_RECEIVE_CTRL_RESULT.
                            mBlueManager.cancleTrans();
                            mHandler.sendEmptyMessage(MSG_RECEIVE_CTRL_RESULT);
                        }
                    }).start();
                    break;
                case MSG_RECEIVE_CTRL_RESULT:
                    isTransfering = false;
                    break;
                case MSG_PBOC_SATRT_TRANS:
                    AFCharUtils.showLogE(TAG, "mAmount>>>1>>>" + mAmount);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.dealPBOCStandTrans(tradeType, mAmount, mRandom);
                            mHandler.sendEmptyMessage(MSG_DEAL_PBOC_START_TRANS);
                        }
                    }).start();
                    break;
                case MSG_DEAL_PBOC_START_TRANS:
                    isTransfering = false;
                    dealPBOCTransTLV(resMap);
                    break;
                case MSG_PBOC_SATRT_TRANS_RFCARD:
                    AFCharUtils.showLogE(TAG, "mAmount>>>1>>>" + mAmount);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.dealPBOCStandTrans_RFCard(tradeType, mAmount, mRandom);
                            mHandler.sendEmptyMessage(MSG_DEAL_PBOC_START_TRANS_RFCARD);
                        }
                    }).start();
                    break;
                case MSG_DEAL_PBOC_START_TRANS_RFCARD:
                    isTransfering = false;
                    dealPBOCTransTLV(resMap);
                    break;
                case MSG_PBOC_TO_MCU:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Second PBOC stage: sends the host response TLV to the reader, and
                            // its result is parsed by dealPBOCTransTwoTLV.
                            resMap = mBlueManager.dealPBOCStandTrans_Two(null, mPbocTwoTlv);
                            mHandler.sendEmptyMessage(MSG_PBOC_DEAL_TO_MCU);
                        }
                    }).start();
                    break;
                case MSG_PBOC_DEAL_TO_MCU:
                    isTransfering = false;
                    dealPBOCTransTwoTLV(resMap);
                    break;
                case MSG_SEND_MAC:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The 16 bytes given to startCSwiper are the MAC input; the result
                            // goes to dealMacTLV.
                            resMap = mBlueManager.calcMac(0, mAppendData, false);
                            mHandler.sendEmptyMessage(MSG_SEND_MAC_CALL_BACK);
                        }
                    }).start();
                    break;
                case MSG_SEND_MAC_CALL_BACK:
                    isTransfering = false;
                    dealMacTLV(resMap);
                    break;
                case MSG_MCU_GET_PNBLOCK:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // transMode is 1 for a stripe read (0x01) and by default, including
                            // mode 0x04; it is 0 for contact IC (0x02) and contactless (0x05). The
                            // other arguments are passed as they stand.
                            int transMode = 1;
                            if (readCardMode == 0x01) {
                                transMode = 1;
                            }
                            if (readCardMode == 0x02) {
                                transMode = 0;
                            }
                            if (readCardMode == 0x05) {
                                transMode = 0;
                            }
                            resMap = mBlueManager.getPinBlock(30, transMode, tradeType, mAmount);
                            mHandler.sendEmptyMessage(MSG_MCU_DEAL_GET_PNBLOCK);
                        }
                    }).start();
                    break;
                case MSG_MCU_DEAL_GET_PNBLOCK:
                    // This DEAL case does not touch isTransfering; the MAC step already cleared
                    // it, and dealMacTLV posts the PIN request without setting it.
                    dealPinBlockForListener(resMap);
                    break;
                case MSG_CANCLE_CTRL_ONLY_SEND:
                    // Fire-and-forget cancel with no result message; the blocked startCSwiper
                    // worker posts MSG_DEAL_START_C_SWIPER when it returns, and that case clears
                    // the flag.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mBlueManager.cancleTrans_onlySend();
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 用于初始化各种资源
     * @param csl CSwiperStateChangedListener匹配转接器的状态监听对象
     * @param deviceType 设备类型
     */
    public CAFSwiperController(Context context, CSwiperStateChangedListener csl, int deviceType) {
        // Only the application context is kept, not the one passed in, and it is used to create
        // the BlueManager.
        mContext = context.getApplicationContext();
        mSwiperListener = csl;
        mDeviceType = deviceType;
        // mDeviceListener is registered here, so connect results from startConnect arrive in
        // conDeviceState.
        mBlueManager = BlueManager.creatBlueManager(mContext, mDeviceListener);
    }

    /**
     * 重新刷卡（空实现）
     */
    public void restartCSwiper() {
    }

    /**
     * 停止刷卡
     */
    public void stopCSwiper() {
        // While the reader is blocked waiting for a card, a cancel is sent at once; otherwise the
        // flag makes the next getDeviceInfo or readUPCard result turn into a cancel, and it stays
        // set until mStartCSwriper clears it.
        if (isStartCSwipe) {
            cancleTrade_onlySend();
        } else {
            isCancleTrade = true;
        }
    }

    /**
     * 获取匹配转接器的ksn
     *
     * @return KSN
     */
    public String getCSwiperKsn() {
        // This blocks the caller until the device replies. dealDeviceInfo then runs on the worker
        // thread, so any onError or onTimeout it raises reaches the listener from that thread,
        // before onGetKsnCompleted. While another step runs, the KSN held is passed on at once.
        if (isTransfering) {
            mSwiperListener.onGetKsnCompleted(mKSN);
            return mKSN;
        }
        // The worker clears the flag before parsing, so the flag is already false while
        // dealDeviceInfo runs and reports.
        isTransfering = true;
        final Thread t = new Thread(new Runnable() {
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
        // Reached after the worker ends, or on an interrupt while it is still running; in that
        // case the KSN reported may still be the earlier value.
        isTransfering = false;
        // Called even when dealDeviceInfo reported a send failure, timeout or missing
        // initialisation, so the KSN passed may be empty or stale.
        mSwiperListener.onGetKsnCompleted(mKSN);
        return mKSN;
    }

    public void setAmount(String amount, String amountDescribe, String currencyCode, CTransType transType) {
        // Only TRADE needs a non-empty amount; a QUERY with a null or empty amount passes and
        // stores it as is, and NONE is always rejected.
        if (transType == CTransType.TRADE && (amount == null || amount.compareTo("") == 0)) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        if (transType == CTransType.NONE) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        mAmount = amount;
        mAmountDescribe = amountDescribe;
        mCurrencyCode = currencyCode;
        mTransactionType = transType;
        // Success is reported through onError with code 0, as in dealDeviceInfo.
        mSwiperListener.onError(ERROR_SUCCESS, new String("操作成功"));
    }

    public void startCSwiper(int ctrlmode, byte[] random, byte[] data, int timeout) {
        // random must be exactly 3 bytes and data exactly 16; a null array throws on .length
        // before any listener call.
        if (random.length != 3) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        if (data.length != 16) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        if (mTransactionType == CTransType.NONE) {
            mSwiperListener.onError(ERROR_NO_SETTRANSTYPE, new String("没有设置交易类型"));
            return;
        }
        // mKSN and mDSN start empty and only dealDeviceInfo fills them, so a getCSwiperKsn call
        // whose reply carried both is needed first; both checks report the same code.
        if (mKSN.compareTo("") == 0 || mKSN == null) {
            mSwiperListener.onError(ERROR_NO_BONDING, new String("没有执行函数getCSwiperKsn"));
            return;
        }
        if (mDSN.compareTo("") == 0 || mDSN == null) {
            mSwiperListener.onError(ERROR_NO_BONDING, new String("没有执行函数getCSwiperKsn"));
            return;
        }
        mSwipeTimeOut = timeout;
        // Both arrays are copied, so the caller can reuse its buffers; mRandom feeds the stripe
        // and PBOC reads, and mAppendData feeds the MAC step.
        mRandom = new byte[random.length];
        mAppendData = new byte[data.length];
        System.arraycopy(random, 0, mRandom, 0, random.length);
        System.arraycopy(data, 0, mAppendData, 0, data.length);
        mSwipeTimeOut = timeout;

        // TRADE maps to device trade type 2 and QUERY to 4; any other type is rejected, though the
        // timeout and copied arrays have already been stored.
        if (mTransactionType == CTransType.TRADE) {
            tradeType = 2;
        } else if (mTransactionType == CTransType.QUERY) {
            tradeType = 4;
        } else {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        // If another step is running, the call does nothing and reports nothing.
        if (!isTransfering) {
            isTransfering = true;
            mStartCSwriper();
        }
    }

    public boolean isDevicePresent() {
        return mBlueManager.isConnected();
    }

    public void sendOnlineProcessResult(String tlv) {
        if (tlv == null || tlv.compareTo("") == 0) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        // The TLV is stored even when a step is running, but it is only sent when the flag is
        // clear; otherwise the call is silently ignored.
        mPbocTwoTlv = tlv;
        if (!isTransfering) {
            isTransfering = true;
            mHandler.sendEmptyMessage(MSG_PBOC_TO_MCU);
        }
    }

    public void connectBluetoothDevice(int bondtime, String blueToothAddress) {
        if (blueToothAddress == null || blueToothAddress.compareTo("") == 0) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        // A bond time of 0 is rejected; any other value goes straight to startConnect.
        if (bondtime == 0x00) {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("参数错误"));
            return;
        }
        if (!isTransfering) {
            // The flag stays set until conDeviceState clears it, so other steps are refused while
            // the connection is made.
            isTransfering = true;
            mSwiperListener.onBluetoothBounding();
            mBlueManager.startConnect(blueToothAddress, bondtime);
        }
    }

    public void disconnectBT() {
        if (!isTransfering) {
            // The flag is set here and cleared only by conDeviceState.
            isTransfering = true;
            mBlueManager.disconnectDevice();
        }
    }

    private void mStartCSwriper() {
        // Resets the stop flag and the per-card data, but keeps the KSN, DSN, amount, random and
        // MAC data for the new swipe.
        isCancleTrade = false;
        clearGlobalData();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The mode is set on the worker just before the start message is posted, so the
                // start case reads 0x03 for a fresh swipe.
                readCardMode = 0x03;
                mHandler.sendEmptyMessage(MSG_START_C_SWIPER);
            }
        }).start();
    }

    private void dealDeviceInfo(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealDeviceInfo...");
        // Key "0000" carries the call status in every parser: "0001" is a send failure and "0002"
        // a timeout, and both end the parse.
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }

        // The DSN is replaced only by a non-empty value, so an empty field keeps the earlier DSN.
        tVal = resultMap.get("01");
        if (tVal != null && tVal.length() > 0) {
            mDSN = tVal;
        }
        // get是否初始化标记
        tVal = resultMap.get("02");
        if (tVal != null) {
            // The first char must have code 0; any other value reports ERROR_NO_INIT and returns
            // before the KSN is read, so the KSN keeps its earlier value.
            if (tVal.charAt(0) != 0x00) {
                isInit = false;
                mSwiperListener.onError(ERROR_NO_INIT, new String("没有个人化设备"));
                return;
            } else {
                isInit = true;
            }
        }

        // get mTLV_KSN KSN
        tVal = resultMap.get("07");
        if (tVal != null) {
            mKSN = tVal;
        }

        tVal = resultMap.get("0B");
        // Success is reported only when "0B" is absent or exactly 2 chars long and isInit is true;
        // isInit can still be true from an earlier call if "02" was absent. Otherwise nothing is
        // reported.
        if ((tVal == null || tVal.length() == 2) && isInit) {
            mSwiperListener.onError(ERROR_SUCCESS, new String("操作成功"));
        }
    }

    private void dealOpenDevice(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealOpenDevice...");
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }
        // Both "0006" and "0007" report a cancel, and neither clears readCardMode.
        if ("0006".equals(tVal)) {
            AFCharUtils.showLogD(TAG, "dealOpenDevice...取消交易");
            mSwiperListener.onTradeCancel();
            return;
        }
        if ("0007".equals(tVal)) {
            AFCharUtils.showLogD(TAG, "dealOpenDevice...按键取消");
            mSwiperListener.onTradeCancel();
            return;
        }
        if ("0003".equals(tVal)) {
            mSwiperListener.onError(2002, new String("卡片异常"));
            return;
        }

        // The first char code picks the path: 0x02 runs contact PBOC with mode 0x02, 0x01 reads
        // the stripe with mode 0x01, and 0x03 runs contactless PBOC with mode 0x05. A missing or
        // other value reports nothing and leaves the flag clear.
        tVal = resultMap.get("01");
        if (tVal != null) {
            if (tVal.charAt(0) == 0x02) {
                if (!isTransfering) {
                    mSwiperListener.onDetectIcc();
                    isTransfering = true;
                    readCardMode = 0x02;
                    mHandler.sendEmptyMessage(MSG_PBOC_SATRT_TRANS);
                }
                return;
            } else if (tVal.charAt(0) == 0x01) {
                // onDetectTrack is called even if a step is running, while onDetectIcc only fires
                // when the flag is clear, and the contactless path calls no detect method.
                mSwiperListener.onDetectTrack();
                if (!isTransfering) {
                    isTransfering = true;
                    readCardMode = 0x01;
                    mHandler.sendEmptyMessage(MSG_READ_UPCARD);
                }
                return;
            } else if (tVal.charAt(0) == 0x03) {
                if (!isTransfering) {
                    isTransfering = true;
                    readCardMode = 0x05;
                    mHandler.sendEmptyMessage(MSG_PBOC_SATRT_TRANS_RFCARD);
                }
                return;
            }
        }
    }

    private void getTrackInfoTLV(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }
        // On "0003" the error is reported and the card wait restarts without resetting
        // readCardMode, so the restart passes 0x01 to startCSwiper.
        if ("0003".equals(tVal)) {
            mSwiperListener.onError(ERROR_CTRL_MSCARD, new String("磁条卡操作异常"));
            if (!isTransfering) {
                isTransfering = true;
                mHandler.sendEmptyMessage(MSG_START_C_SWIPER);
            }
            return;
        }
        // "0005" does not stop parsing; mode 0x04 later gives card type 2 in onDecodeCompleted.
        if ("0005".equals(tVal)) {
            readCardMode = 0x04;
            AFCharUtils.showLogD(TAG, "getTrackInfoTLV...3039， 发现ic卡需要读IC卡");
        }

        // The track flags and lengths are reset on every parse, so a field that is absent leaves
        // them at false and 0.
        track2InfoIsExist = false;
        track3InfoIsExist = false;
        t2Len = 0;
        t3Len = 0;
        // 读卡号SN成功与否的判断
        tVal = resultMap.get("01");
        if (tVal != null) {
            // Only the value "00" counts as a good card-number read; any other value reports error
            // 1007 and restarts the wait with mode 0x03.
            if ("00".equals(tVal)) {

            } else {
                AFCharUtils.showLogD(TAG, "getTrackInfoTLV...读卡号失败");
                mSwiperListener.onError(1007, new String("读卡号失败"));
                if (!isTransfering) {
                    isTransfering = true;
                    readCardMode = 0x03;
                    mHandler.sendEmptyMessage(MSG_START_C_SWIPER);
                }
                return;
            }
        }

        tVal = resultMap.get("04");
        if (tVal != null) {
            // The value must be at least 8 chars long, since only its first 8 are kept.
            mRandomForApp = tVal.substring(0, 8);
        }

        // 获取卡号SN
        tVal = resultMap.get("05");
        if (tVal != null) {
            // Every 'F' is removed, not only the trailing padding; for example, "1234FF" becomes
            // "1234".
            mCardNumber = tVal.replaceAll("F", "");
        }
        tVal = resultMap.get("06");
        tVal = resultMap.get("07");
        if (tVal != null) {
            if ("00".equals(tVal)) {

            } else if ("FF".equals(tVal)) {

            } else {

            }
        }

        tVal = resultMap.get("08");
        // "00" and "FF" both mean no track 2 data; otherwise the hex is decoded to chars through
        // AFCharUtils, and the code of the first char becomes t2Len.
        if (tVal != null) {
            if ("00".equals(tVal)) {

            } else if ("FF".equals(tVal)) {

            } else {
                track2InfoIsExist = true;
                char[] tC = AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(tVal));
                t2Len = new String(tC).charAt(0);
            }
        }

        tVal = resultMap.get("09");
        // Same rule as track 2: "00" or "FF" means absent, and otherwise the first decoded char
        // gives t3Len.
        if (tVal != null) {
            if ("00".equals(tVal)) {

            } else if ("FF".equals(tVal)) {

            } else {
                // 3磁道信息存在
                track3InfoIsExist = true;
                char[] tC = AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(tVal));
                t3Len = new String(tC).charAt(0);
            }
        }

        mTwoMTEncData = resultMap.get("0A");

        // 有效期
        tVal = resultMap.get("0C");
        // The first 8 hex chars are decoded into the expiry string, and the MAC step is posted
        // without setting the flag.
        if (tVal != null && tVal.length() != 0) {
            String ed = tVal.substring(0, 8);
            char[] tC = AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(ed));
            mExpiredDate = new String(tC);
            mHandler.sendEmptyMessage(MSG_SEND_MAC);
        } else {
            // 读取磁条卡有效期失败
            mSwiperListener.onError(ERROR_READ_CARDINFO_FAIL, new String("读磁条卡有效期失败"));
            // A missing expiry reports an error and restarts the card wait; readCardMode keeps its
            // stripe value for that restart.
            if (!isTransfering) {
                isTransfering = true;
                AFCharUtils.showLogD(TAG, "getTrackInfoTLV...读磁条卡有效期失败");
                mHandler.sendEmptyMessage(MSG_START_C_SWIPER);
            }
            return;
        }
    }

    private void dealPBOCTransTLV(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }
        if ("0003".equals(tVal)) {
            mSwiperListener.onError(ERROR_CTRL_ICCARD, new String("卡操作异常"));
            if (!isTransfering) {
                isTransfering = true;
                mHandler.sendEmptyMessage(MSG_START_C_SWIPER);
            }
            return;
        }

        // get 2磁道信息
        tVal = resultMap.get("57");
        // Track 2 data also has every 'F' removed, as the card number does.
        if (tVal != null) {
            track2InfoIsExist = true;
            track2Info = tVal.replaceAll("F", "");
        }

        // get 卡号SN
        tVal = resultMap.get("5A");
        if (tVal != null) {
            mCardNumber = tVal.replaceAll("F", "");
        }

        // get 交易结果
        tVal = resultMap.get("DF75");
        if (tVal != null) {
            // "09" and "03" are treated as results that let the flow go on. "02", "05" and every
            // other value raise an error and stop the flow before the MAC step.
            if ("09".equals(tVal)) {

            } else if ("03".equals(tVal)) {

            } else if ("02".equals(tVal)) {
                mSwiperListener.onError(ERROR_TRANS_TERMINATED, new String("交易终止"));
                return;
            } else if ("05".equals(tVal)) {
                mSwiperListener.onError(ERROR_SERVICE_NOT_ALLOW, new String("服务禁止"));
                return;
            } else {
                mSwiperListener.onError(1015, new String("交易失败"));
                return;
            }
        }

        // get 加密信息
        mTrackEncData = resultMap.get("encData");
        // get 随机数
        mRandomForApp = resultMap.get("random");
        // get 持卡人姓名
        mCardOwnerNameStr = resultMap.get("cardOwnerName");
        // get 有效期
        mExpiredDate = resultMap.get("expiredDate");
        if (mExpiredDate == null || mExpiredDate.length() == 0) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(expiredDate) is null");
        }
        // get 2磁道等效数据
        mTwoMTEncData = resultMap.get("twoMTEncData");
        if (mTwoMTEncData == null || mTwoMTEncData.length() == 0) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(twoMTEncData) is null");
        }
        // t2Len is a byte count here, half the hex length; for example, 38 hex chars gives 19. The
        // stripe path instead takes it from the first decoded char.
        t2Len = mTwoMTEncData == null ? 0 : mTwoMTEncData.length() / 2;
        // get 卡号SN
        tVal = resultMap.get("cardSN");
        // A non-empty "cardSN" overrides the number taken from "5A".
        if (tVal != null && tVal.length() > 0) {
            mCardNumber = tVal;
        }
        if (mCardNumber == null || mCardNumber.length() == 0) {
            AFCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(cardSN) is null");
        }

        // The DEAL case cleared the flag, so this normally chains the MAC step.
        if (!isTransfering) {
            isTransfering = true;
            mHandler.sendEmptyMessage(MSG_SEND_MAC);
        }
    }

    private void dealPBOCTransTwoTLV(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealPBOCTransTwoTLV...");
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }
        // Unlike dealPBOCTransTLV, which compares whole strings such as "02", this compares the
        // code of the first char. If DF75 is absent, nothing is reported.
        tVal = resultMap.get("DF75");
        if (tVal != null) {
            if (tVal.charAt(0) == 0x01) {
                // Code 0x01 reports onICResponse with 0 and code 0x02 with 1; 0x04 and 0x05 have
                // their own errors, and every other code reports ERROR_TRANS_EXCEPTION.
                mSwiperListener.onICResponse(0, null, null);
            } else if (tVal.charAt(0) == 0x02) {
                mSwiperListener.onICResponse(1, null, null);
            } else if (tVal.charAt(0) == 0x04) {
                mSwiperListener.onError(ERROR_TRANS_REFUSED, new String("交易拒绝"));
            } else if (tVal.charAt(0) == 0x05) {
                mSwiperListener.onError(ERROR_SERVICE_NOT_PERMITED, new String("服务不允许"));
            } else {
                mSwiperListener.onError(ERROR_TRANS_EXCEPTION, new String("交易异常"));
            }
        }
    }

    private void dealMacTLV(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealMacTLV...");
        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }

        // A missing MAC field returns with nothing reported, while an empty one reports
        // onDecodeError.
        tVal = resultMap.get("01");
        if (tVal != null) {
            mcuMac = tVal;
            if (mcuMac != null && !"".equals(mcuMac)) {

            } else {
                mSwiperListener.onDecodeError();
                return;
            }
        } else {
            return;
        }

        // Type 1 goes on to the PIN block and completes in dealPinBlockForListener; type 2
        // completes here with an empty PIN block.
        if (mDeviceType == 1) {
            mHandler.sendEmptyMessage(MSG_MCU_GET_PNBLOCK);
        } else if (mDeviceType == 2) {
            // The MAC text is turned into bytes and then shown as a string through AFCharUtils;
            // the result is passed on as SN.
            String SN = AFCharUtils.showResult16Str(AFCharUtils.StringToByteArray(mcuMac));
            AFCharUtils.showLogD(TAG, "mcuMac::" + SN);
            String ic55 = "";
            char cardtype = 0x00;
            // The mode maps to card type and ic55 as follows: 0x01 gives 0 and "100101", 0x02
            // gives 1 and "100102", 0x05 gives 1 and "100103", and 0x04 gives 2 and "100102". Any
            // other mode keeps 0 and an empty ic55. dealPinBlockForListener repeats this table, so
            // the two must change together.
            if (readCardMode == 0x01) {
                cardtype = 0x00;
                ic55 = new String("100101");
            } else if (readCardMode == 0x02) {
                cardtype = 0x01;
                ic55 = new String("100102");
            } else if (readCardMode == 0x05) {
                cardtype = 0x01;
                ic55 = new String("100103");
            } else if (readCardMode == 0x04) {
                cardtype = 0x02;
                ic55 = new String("100102");
            }
            AFCharUtils.showLogD(TAG, "dealMacTLV>>>readCardMode::" + readCardMode);
            // The DSN and KSN are joined with no separator, so "AB" and "CD" give "ABCD". The
            // boolean is true for every card type but 0.
            mSwiperListener.onDecodeCompleted(new String(""), new String(mDSN + mKSN), mTwoMTEncData, 0,
                    t2Len, t3Len, mRandomForApp, mCardNumber.replaceAll("F", ""), mExpiredDate, mCardOwnerNameStr,
                    Integer.toString(cardtype), SN, mTrackEncData, cardtype == 0x00 ? false : true, new String(""), ic55);
        } else {
            mSwiperListener.onError(ERROR_INPUTDATA, new String("设备类型不正确"));
            return;
        }
    }

    private void cancleTrade() {
        // Called from worker threads; posting to the Handler moves the cancel onto its message
        // queue.
        mHandler.sendEmptyMessage(MSG_CANCLE_CTRL);
    }

    private void cancleTrade_onlySend() {
        mHandler.sendEmptyMessage(MSG_CANCLE_CTRL_ONLY_SEND);
    }

    /**
     * Card fields are set to null, not "", and the track-exists flags, mode, KSN, DSN and amount
     * are left alone.
     */
    private void clearGlobalData() {
        t2Len = 0;
        t3Len = 0;
        mCardNumber = null;
        mcuMac = null;
        mPbocTwoTlv = null;
        mRandomForApp = null;
        mExpiredDate = null;
        mTrackEncData = null;
        mCardOwnerNameStr = null;
        mTwoMTEncData = null;
    }

    private void dealPinBlockForListener(Map<String, String> resultMap) {
        AFCharUtils.showLogD(TAG, "dealPinBlock...");
        // Unlike the other parsers, this one checks for a null map, and reports it as a send
        // failure.
        if (resultMap == null) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }

        String tVal = resultMap.get("0000");
        if ("0001".equals(tVal)) {
            mSwiperListener.onError(ERROR_SENDDATA_FAIL, new String("发送数据失败"));
            return;
        }
        if ("0002".equals(tVal)) {
            mSwiperListener.onTimeout();
            return;
        }

        // "0007" here reports a cancel, as it does in dealOpenDevice.
        if ("0007".equals(tVal)) {
            // 按键取消
            mSwiperListener.onTradeCancel();
            return;
        }

        // The PIN block value "01" must be present, and it becomes the second-to-last argument of
        // onDecodeCompleted; without it, error 2001 is reported.
        tVal = resultMap.get("01");
        if (tVal == null) {
            mSwiperListener.onError(2001, "没有获取到PinBlock");
            return;
        }

        String SN = AFCharUtils.showResult16Str(AFCharUtils.StringToByteArray(mcuMac));
        AFCharUtils.showLogD(TAG, "mcuMac::" + SN);
        String ic55 = "";
        char cardtype = 0x00;
        if (readCardMode == 0x01) {
            cardtype = 0x00;
            ic55 = new String("100101");
        } else if (readCardMode == 0x02) {
            cardtype = 0x01;
            ic55 = new String("100102");
        } else if (readCardMode == 0x05) {
            // 非接卡，按IC卡处理
            cardtype = 0x01;
            ic55 = new String("100103");
        } else if (readCardMode == 0x04) {
            cardtype = 0x02;
            ic55 = new String("100102");
        }
        AFCharUtils.showLogD(TAG, "dealMacTLV>>>readCardMode::" + readCardMode);
        mSwiperListener.onDecodeCompleted(new String(""), new String(mDSN + mKSN), mTwoMTEncData, 0,
                t2Len, t3Len, mRandomForApp, mCardNumber.replaceAll("F", ""), mExpiredDate, mCardOwnerNameStr,
                Integer.toString(cardtype), SN, mTrackEncData, cardtype == 0x00 ? false : true, tVal, ic55);
    }
}
