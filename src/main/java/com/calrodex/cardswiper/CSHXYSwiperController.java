/*
 * Drives an audio-jack card reader through a native library and turns its asynchronous results
 * into listener callbacks. A headset-plug receiver tracks whether the reader is connected, adjusts
 * the music volume and moves the shared static state between STATE_NONE and STATE_IDLE. Public
 * calls such as getKSN, startCSwiper, getPan and sendOnlineProcessResult check that state, start a
 * timeout timer, mark the reader busy and call a native function. If the first handshake has not
 * completed yet, they start one and remember the pending request. The static callBack methods pack
 * results into Bundles and post them to handler, which clears timers, resets the state and
 * notifies the single registered listener, while sysHandler sequences the follow-up native calls.
 */
package com.calrodex.cardswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nearly all state is static, so every instance and both handlers share one reader session; only
 * the plug flags and the saved volume belong to the instance that registered the receiver.
 */
public class CSHXYSwiperController {

    private static Context mContext = null;
    /**
     * Read timeout in milliseconds used by every startMsrTimer call; setTimeout and startCSwiper
     * replace it, e.g. a timer argument of 60 becomes 60000.
     */
    private static int timeout = 30 * 1000;
    /**
     * Milliseconds startDetectedTimer waits for the reader's handshake before MSG_DETECTED_TIMEOUT
     * is posted; changed only by setDetectTimeout.
     */
    private static int detectTimeout = 15 * 1000;
    /**
     * Shared lifecycle state: NONE while unplugged, IDLE when plugged in or after a result,
     * DETECTING while waiting for the handshake, BUSYING while a read runs. Most public calls and
     * handler cases gate on it.
     */
    private static SwiperState status = SwiperState.STATE_NONE;

    /**
     * Set from the handshake status: 1 clears it, 2 sets it, and any other value leaves it
     * unchanged.
     */
    private static boolean isInitial = false;
    /**
     * Set by the read-timeout task so that the next MSG_STOP_SWIPER_COMPLETE reports onTimeout; a
     * stop requested through stopCSwiper leaves it false and reports nothing.
     */
    private static boolean isTimeout = false;
    /**
     * Pending requests remembered while a handshake runs; MSG_INITIAL_COMPLETE consumes at most
     * one of them, isRequestCard first, and both are cleared on unplug.
     */
    private static boolean isRequestCard = false;
    private static boolean isRequestCardPAN = false;
    /**
     * True once a handshake has completed since the last unplug; while it is false, startCSwiper
     * and getPan go through getKSN first.
     */
    private static boolean isDetectFlag = false;

    private static String strKsn = null;
    private static String strSFVer = null;
    private static String strSampleRate = null;
    private static int hwVer = 0;
    private static int sfVer = 0;
    private static String strBattery = null;
    /**
     * Sized to what startCSwiper copies in: 14 time characters here, then 12 amount digits, 16
     * order bytes and 3 trace bytes. They persist so that sysHandler can replay read_iccard after
     * a deferred handshake.
     */
    private static byte[] curTime = new byte[14];
    /**
     * Control mode passed to read_iccard; startCSwiper switches it to SWIPER_GET_ENCRYP_TRACKS and
     * nothing here switches it back.
     */
    private static int inputPinFlag = CSHXYSwiperController.SWIPER_GET_PAN;
    private static byte[] curAmount = new byte[12];
    private static byte[] orderID = new byte[16];
    private static byte[] ctraceID = new byte[3];
    /**
     * Raw amount string stored by setAmount; startCSwiper dereferences it, so setAmount must run
     * before the first startCSwiper.
     */
    private static String cAmount = null;
    /**
     * Hex TLV text handed from sendOnlineProcessResult to the SYSTME_SEND_ICC_COMPLETE case of
     * sysHandler.
     */
    private static String tlvResult = null;

    private static int accountType = CSHXYSwiperController.ACCOUNTTYPE_DEBIT;
    private static byte transType = CSHXYSwiperController.CASH;
    /**
     * Two bytes built from setAmount's four hex digits, e.g. "0840" becomes 0x08, 0x40.
     */
    private static byte[] currencyCode = new byte[2];

    /**
     * Armed by doEmvApp(START); MSG_GET_ICCDATA_COMPLETE is ignored while it is false and clears
     * it when handled.
     */
    private static Boolean startEMVFlag = false;
    /**
     * Set when getKSN runs before any reader is plugged in; the receiver consumes it on the next
     * plug-in and starts the handshake then.
     */
    private static boolean getksnFlag = false;

    public static final int SWIPER_GET_PAN = 0;
    public static final int SWIPER_GET_ENCRYP_TRACKS = 1;

    public static final int ACCOUNTTYPE_DEFAULT = 0x00;
    public static final int ACCOUNTTYPE_DEBIT = 0x20;
    public static final int ACCOUNTTYPE_SAVING = 0x10;
    public static final int ACCOUNTTYPE_CREDIT = 0x30;

    public static final byte CASH = 0x00;
    public static final byte GOODS = 0x01;
    public static final byte SERVICES = 0x02;
    public static final byte CASHBACK = 0x03;
    public static final byte INQUIRY = 0x04;
    public static final byte TRANSFER = 0x05;
    public static final byte PAYMENT = 0x06;
    public static final byte ADMIN = 0x07;
    public static final byte DEPOSIT = 0x08;
    public static final byte PREAUTHOR = 0x09;

    /**
     * Models whose music volume is set to 80 percent of the maximum on plug-in instead of the full
     * maximum; the receiver loop scans exactly these three entries.
     */
    private static final String[] phoneMode = {"x9180", "HTC 8088", "HTC 9088"};

    public enum SwiperState {
        STATE_NONE,
        STATE_DETECTING,
        STATE_IDLE,
        STATE_BUSYING,
        STATE_MAX
    }

    static {
        // Loaded in the static initializer so that the native methods declared below are bound
        // before any instance or handler uses them.
        System.loadLibrary("cshmsswiper");
    }

    /**
     * Per-instance plug tracking: the first two mirror the headset-plug extras, and isPluggedIn
     * makes the plug-in branch run only once per connection.
     */
    private boolean isHeadsetUnplugged = false;
    private boolean isMicUnplugged = false;
    private boolean isPluggedIn = false;
    private boolean isDetected = false;

    /**
     * Volume captured on plug-in and restored on unplug; a value of 0 skips the restore.
     */
    private int musicVolume = 0;

    /**
     * Acts only on ACTION_HEADSET_PLUG. A connection counts as the reader only when both the state
     * and microphone extras are 1; anything else takes the removal branch, which tears down the
     * audio channel and clears the pending-request flags so the next request starts with a fresh
     * handshake.
     */
    private BroadcastReceiver handSetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String phModel = Build.MODEL;

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                if (intent.getIntExtra("state", 0) == 1) {
                    isHeadsetUnplugged = true;
                } else {
                    isHeadsetUnplugged = false;
                }
                if (intent.getIntExtra("microphone", 0) == 1) {
                    isMicUnplugged = true;
                } else {
                    isMicUnplugged = false;
                }
                LogUtil.i("VIPOS_DEMO", "device plugin222!");

                // Both extras must be 1; a plain headset without a microphone goes down the
                // removal branch.
                if (isMicUnplugged && isHeadsetUnplugged) {
                    // Repeated plug broadcasts arrive while isPluggedIn is already true and are
                    // ignored, so the volume is captured and raised only once per connection.
                    if (!isPluggedIn) {
                        isPluggedIn = true;
                        setState(SwiperState.STATE_IDLE);

                        //设置声音
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // Saved before the volume is raised so that the removal branch can put it
                        // back.
                        musicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        //获取最大音量
                        int amVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        //判断是否是特殊情况的手机（x9180, HTC 8088, HTC 9088）
                        for (int i = 0; i < 3; i++) {
                            // Example: with a maximum of 15, a listed model gets (int)(15 * 0.8) =
                            // 12 and any other model gets 15.
                            if (phModel.equalsIgnoreCase(phoneMode[i])) {
                                //是的，则音量设置为最大的80%
                                amVol = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8);
                                break;
                            }
                        }
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, amVol, AudioManager.FLAG_PLAY_SOUND);

                        //接上了
                        setState(SwiperState.STATE_IDLE);
                        if (iccswiperListener != null) {
                            iccswiperListener.onDevicePlugged();
                        }
                        // SYSTEM_START_ICCEMV has the same value, 0x35, as SYSTEM_START_GETKSN, so
                        // sysHandler runs its SYSTEM_START_GETKSN case and starts the handshake
                        // that getKSN deferred.
                        if (getksnFlag) {
                            getksnFlag = false;
                            Message msg = Message.obtain();
                            msg.what = SYSTEM_START_ICCEMV;
                            sysHandler.sendMessage(msg);
                        }

                        LogUtil.i("VIPOS_DEMO", "device plugin!");
                    }

                } else {
                    // 拔出了
                    setState(SwiperState.STATE_NONE);
                    // Cancelling both timers first keeps a late detection or read timeout from
                    // firing against a reader that is gone.
                    clearDetectedTimer();
                    clearMsrTimer();

                    if (musicVolume > 0) {
                        //恢复声音
                        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    }

                    // Closing the audio channel and clearing audioComInitFlag make the next getKSN
                    // or start_call_get_ksn run audComInit again.
                    audcom_close();
                    audioComInitFlag = false;
                    isDetectFlag = false;
                    isRequestCard = false;
                    isRequestCardPAN = false;
                    if (iccswiperListener != null) {
                        iccswiperListener.onDeviceUnplugged();
                    }
                    isPluggedIn = false;
                    audioComInitFlag = false;

                    LogUtil.i("VIPOS_DEMO", "device plugout!");
                }
            }
        }
    };

    /**
     * Callbacks come from handler and sysHandler and so run on the Looper thread they were created
     * on. onDevicePlugged and onDeviceUnplugged come from the receiver, and startCSwiper and
     * getPan may call onWaitingForCardSwipe directly on the caller's thread.
     */
    public interface CSHXYSwiperListener {
        public void onWaitingForDevice();

        public void onDeviceUnplugged();

        public void onDevicePlugged();

        public void onInterrupted();

        public void onError(int errCode, String message);

        public void onTimeout();

        public void onWaitingForCardSwipe();

        public void onDetectIcc();

        public void onDetectINValidICCard();

        /**
         * Used for both magnetic-stripe and chip results; iccOrmsr says which, and for chip
         * results iccData carries the hex chip data.
         */
        public void onDecodeCompleted(String formatID, String ksn, String encTracks,
                                      int track1Length, int track2Length, int track3Length, String randomNumber,
                                      String maskedPAN, String expiryDate, String cardHolderName, String cardMAC,
                                      String cardTerSerialNo, String iccData, DoTradeResult iccOrmsr);

        public void onDecodeError();

        public void onGetPanComplete(String pan);

        public void onGetKSNCompleted(String ksn);

        public void onICCTransComplete(int state, byte[] script, byte[] transResult);

        public void onDetectStart();

        public void onNoDeviceDetected();

    }

    /**
     * TRADERESULT_MCR tags the results of MSG_GET_ENCRYPT_TRACK_COMPLETE and TRADERESULT_ICC those
     * of MSG_GET_ICCDATA_COMPLETE.
     */
    public enum DoTradeResult {
        TRADERESULT_MCR,
        TRADERESULT_ICC,
        NO_RESPONSE
    }

    /**
     * Codes carried by MSG_SYSTEM_ERROR; -1 and -3 get their own callbacks, and every other code
     * reaches onError with the text from getErrorDscr.
     */
    public static final int SYSERROR_SUCCESS = 0;
    public static final int SYSERROR_MGCARD_READ = -1;
    public static final int SYSERROR_MGCARD_WITH_ICCARD = -2;
    public static final int SYSERROR_INVALID_ICCARD = -3;
    public static final int SYSERROR_ICCARD_READ = -4;
    public static final int SYSERROR_INVALID_PAN = -5;
    public static final int SYSERROR_INVALID_TMK = -6;
    public static final int SYSERROR_CHECK_TMK = -7;
    public static final int SYSERROR_AUDIOCOM_INIT = -8;
    public static final int SYSERROR_GET_KSN = -9;
    public static final int SYSERROR_GET_PAN = -10;
    public static final int SYSERROR_GET_TRACK = -11;
    public static final int SYSERROR_GET_ENCTRACK = -12;
    public static final int SYSERROR_UPDATE_TMK = -13;
    public static final int SYSERROR_GET_ICCDATA = -14;
    public static final int SYSERROR_TRANS_COMP = -15;
    public static final int SYSERROR_GET_PIN = -16;
    public static final int SYSERROR_UNKNOW_ERROR = -30;

    /**
     * What codes for handler; each callBack method posts exactly one of them.
     */
    private final static int MSG_INITIAL_COMPLETE = 1;
    private static final int MSG_GET_PAN_COMPLETE = 2;
    private static final int MSG_GET_ENCRYPT_TRACK_COMPLETE = 3;
    private static final int MSG_GET_TMK_INITIAL_COMPLETE = 4;
    private static final int MSG_GET_ENCRYPT_PIN_COMPLETE = 5;
    private static final int MSG_DETECTED_TIMEOUT = 6;
    private static final int MSG_SYSTEM_ERROR = 7;
    private static final int MSG_STOP_SWIPER_COMPLETE = 8;
    private static final int MSG_GET_ICCDATA_COMPLETE = 9;
    private static final int MSG_GET_ICCARD_ATR = 11;
    private static final int MSG_GET_ICCARD_TRANSCOMPLETE = 12;


    private static CSHXYSwiperListener iccswiperListener = null;
    private static Handler mainHandler = null;
    private static CSHXYSwiperController iccswiperController = null;
    private static boolean audioComInitFlag = false;

    private static Timer swiperTimer = null;
    private static TimerTask swiperTimerTask = null;

    private static Timer detectedTimer = null;
    private static TimerTask detectedTimerTask = null;
    private static boolean paramExistFlag = false;

    public static final int AUDIO_CARD_DETECTED_TIMEOUT = 15 * 1000;
    public static final int APDU_SWIPER_TIMEOUT = 30 * 1000;


    /**
     * What codes for sysHandler, which sequences native calls after the handshake;
     * SYSTEM_START_ICCEMV and SYSTEM_START_GETKSN share 0x35, so either name selects the same
     * case.
     */
    private final static int SYSTEM_START_ICCEMV = 0x35;
    private final static int SYSTME_SEND_ICC_COMPLETE = 0x33;
    private final static int SYSTME_SEND_GET_KSN = 0x32;
    private final static int SYSTME_SEND_GET_PAN = 0x34;
    private final static int SYSTEM_START_GETKSN = 0x35;


    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that initializes the class; that thread must have a Looper, and the sleeps in these cases
     * block it.
     */
    private static Handler sysHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // This case starts the card read that startCSwiper deferred, replaying the stored
                // buffers once the handshake has completed.
                case SYSTME_SEND_GET_KSN: {
                    //设备已检测到，开始读卡
                    String verModel = Build.MODEL;
                    // The whole model string is sent as bytes in the pacardid slot of read_iccard.
                    byte[] phoneMode = verModel.substring(0, verModel.length()).getBytes();

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //接口返回正在等待刷卡
                    if (iccswiperListener != null) {
                        iccswiperListener.onWaitingForCardSwipe();
                    }
                    // The timer starts before the native call so that the timeout covers the whole
                    // read.
                    startMsrTimer(timeout);
                    setState(SwiperState.STATE_BUSYING);
                    read_iccard(curTime, curAmount, inputPinFlag, accountType, orderID,
                            ctraceID, phoneMode, currencyCode, transType);
                    LogUtil.i("VIPOS_DEMO", "start()-->start------");
                    break;
                }
                case SYSTME_SEND_ICC_COMPLETE: {
                    // Converts the hex TLV to bytes and passes half the text length as the byte
                    // count, e.g. "9F2701" gives 3 bytes.
                    byte[] resultByte = Convert.hexStringToByte(tlvResult.substring(0, tlvResult.length()));
                    icctrans_complete(resultByte, tlvResult.length() / 2);
                    break;
                }
                // Runs the plain PAN read that getPan deferred until the handshake finished.
                case SYSTME_SEND_GET_PAN: {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (iccswiperListener != null) {
                        iccswiperListener.onWaitingForCardSwipe();
                    }

                    startMsrTimer(timeout);
                    setState(SwiperState.STATE_BUSYING);

                    get_pan();
                    LogUtil.i("VIPOS_DEMO", "start()-->get pan");
                    break;
                }
                // Reached when the receiver finds a getKSN request that was parked while nothing
                // was plugged in.
                case SYSTEM_START_GETKSN: {
                    start_call_get_ksn();
                    break;
                }
            }

            super.handleMessage(msg);
        }


    };

    /**
     * Bound to the same Looper as sysHandler; every native result passes through here, so listener
     * callbacks for results run on that thread in posting order.
     */
    private static Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] buf = new byte[4];
            String formatID = null;
            String maskedPAN = null;
            String expiryDate = null;
            String cardHolderName = null;
            String IccData = null;
            String encTracks = null;

            int track1Length = 0;
            int track2Length = 0;
            int track3Length = 0;

            String randomNumber = null;
            String cardTerSerialNo = null;
            String cardMAC = null;
            byte[] tmpdate = null;
            // Sample rates indexed by the first saved parameter byte.
            int[] rate = {44100, 3200, 1600, 800};

            switch (msg.what) {
                case MSG_INITIAL_COMPLETE: {
                    // Clearing the detection timer here stops MSG_DETECTED_TIMEOUT from closing a
                    // reader that has just answered.
                    setState(SwiperState.STATE_IDLE);
                    clearDetectedTimer();
                    strSampleRate = "  ";
                    int initStatus = bundle.getInt("INITIAL_STATUS");
                    // Only status 0 saves parameters and refreshes battery, KSN and software
                    // version; other statuses keep the previous strKsn, which onGetKSNCompleted
                    // then reports.
                    if (initStatus == 0) {
                        try {
                            FileOutputStream fos = mContext.openFileOutput("iccswiperparam.txt", Context.MODE_PRIVATE);
                            DataOutputStream dos = new DataOutputStream(fos);
                            byte[] param = bundle.getByteArray("INITIAL_PARAM");
                            // Copies at most four parameter bytes; a shorter array leaves the rest
                            // of buf zero.
                            System.arraycopy(param, 0, buf, 0, Math.min(param.length, buf.length));
                            // Example: a first byte of 2 selects 1600, giving strSampleRate "
                            // 1600"; a byte of 9 is clamped to index 3, giving 800.
                            int rateIndex = Math.min(buf[0] & 0xFF, rate.length - 1);
                            // These four bytes are what audComInit reads back at the next audio
                            // start.
                            dos.write(buf);
                            fos.close();
                            strSampleRate = String.format("  %d", rate[rateIndex]);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // %02d pads the battery value to two digits, e.g. 7 becomes "07".
                        strBattery = String.format("%02d", bundle.getInt("DEVICE_BATTERY"));
                        strKsn = Convert.bytesToHexString(bundle.getByteArray("DEVICE_ID"));
                        strSFVer = Convert.bytesToHexString(bundle.getByteArray("SF_VERSION"));

                    }
                    // Set for every status, whereas audComInit sets it only from whether the file
                    // exists.
                    paramExistFlag = true;

                    if (initStatus == 1) {
                        isInitial = false;
                    } else if (initStatus == 2) {
                        isInitial = true;
                    }


                    // Marks the handshake done, so later startCSwiper and getPan calls skip
                    // detection and read directly.
                    isDetectFlag = true;
                    if (iccswiperListener != null) {
                        // A pending card read wins over a pending PAN read; with neither pending,
                        // the handshake itself was the request and the KSN is reported.
                        if (isRequestCard) {
                            isRequestCard = false;
                            LogUtil.i("VIPOS_DEMO", "find the device!!!");
                            Message msg2 = Message.obtain();
                            msg2.what = SYSTME_SEND_GET_KSN;
                            sysHandler.sendMessage(msg2);
                        } else if (isRequestCardPAN) {
                            isRequestCardPAN = false;
                            Message msg2 = Message.obtain();
                            msg2.what = SYSTME_SEND_GET_PAN;
                            sysHandler.sendMessage(msg2);
                        } else {
                            iccswiperListener.onGetKSNCompleted(strKsn);
                        }
                    }

                    break;
                }

                case MSG_GET_PAN_COMPLETE: {
                    // Results that arrive after a timeout or stop, when the state is no longer
                    // BUSYING, are dropped.
                    if (status == SwiperState.STATE_BUSYING) {
                        setState(SwiperState.STATE_IDLE);
                        clearMsrTimer();
                        byte[] pan = bundle.getByteArray("PAN_BYTE");
                        String panStr = new String(pan);
                        panStr = panStr.substring(0, pan.length);
                        byte[] expire = bundle.getByteArray("EXPIRE_DATA");
                        String expireStr = new String(expire);
                        expireStr = expireStr.substring(0, expire.length);
                        // 明文卡号只记录后四位
                        LogUtil.i("VIPOS_DEMO", panStr.length() > 4 ? "****" + panStr.substring(panStr.length() - 4) : "****");
                        if (iccswiperListener != null) {
                            iccswiperListener.onGetPanComplete(panStr);
                        }
                    }
                    break;
                }

                case MSG_GET_ENCRYPT_TRACK_COMPLETE: {
                    if (status == SwiperState.STATE_BUSYING) {
                        setState(SwiperState.STATE_IDLE);
                        clearMsrTimer();

                        int getstatus = bundle.getInt("GET_STATUS");
                        // Only GET_STATUS 0 produces a callback; any other status just returns the
                        // state to IDLE.
                        if (getstatus == 0) {
                            track2Length = bundle.getInt("TRACK2_LEN");
                            track3Length = bundle.getInt("TRACK3_LEN");
                            randomNumber = Convert.bytesToHexString(bundle.getByteArray("RANDOM"));
                            byte[] pan = bundle.getByteArray("PAN");
                            maskedPAN = new String(pan);
                            maskedPAN = maskedPAN.substring(0, pan.length);
                            tmpdate = bundle.getByteArray("EXPIREDATE");
                            String tmpdateTmp = new String(tmpdate);
                            expiryDate = tmpdateTmp.substring(0, tmpdate.length);
                            cardMAC = Convert.bytesToHexString(bundle.getByteArray("CARDMAC"));
                            cardTerSerialNo = Convert.bytesToHexString(bundle.getByteArray("TERSN"));
                            Convert.bytesToHexString(bundle.getByteArray("SERVICE_CODE"));
                            DoTradeResult iccOrMcr = DoTradeResult.TRADERESULT_MCR;
                            encTracks = Convert.bytesToHexString(bundle.getByteArray("ENCTRACK"));

                            LogUtil.i("VIPOS_DEMO", maskedPAN);
                            LogUtil.i("VIPOS_DEMO", encTracks);
                            LogUtil.i("VIPOS_DEMO", IccData);

                            if (iccswiperListener != null) {
                                // formatID, cardHolderName, IccData and track1Length are not
                                // assigned in this case, so onDecodeCompleted receives null, null,
                                // null and 0 for them.
                                iccswiperListener.onDecodeCompleted(formatID, strKsn, encTracks, track1Length, track2Length,
                                        track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardMAC,
                                        cardTerSerialNo, IccData, iccOrMcr);
                            }
                        }
                    }
                    break;
                }

                // Reached from the detection timer or from callBackInit with status 255; closes
                // the audio channel so that the next request runs audComInit again.
                case MSG_DETECTED_TIMEOUT: {
                    setState(SwiperState.STATE_IDLE);
                    clearDetectedTimer();
                    audcom_close();
                    audioComInitFlag = false;
                    if (iccswiperListener != null) {
                        iccswiperListener.onNoDeviceDetected();
                    }
                    break;
                }

                // Clears both timers because an error can arrive during detection as well as
                // during a read.
                case MSG_SYSTEM_ERROR: {
                    setState(SwiperState.STATE_IDLE);
                    clearMsrTimer();
                    clearDetectedTimer();
                    int errCode = bundle.getInt("ERRCODE");
                    if (iccswiperListener != null) {
                        if (errCode == SYSERROR_MGCARD_READ) {
                            iccswiperListener.onDecodeError();
                        } else if (errCode == SYSERROR_INVALID_ICCARD) {
                            iccswiperListener.onDetectINValidICCard();

                        } else {
                            String errmsg = getErrorDscr(errCode);
                            iccswiperListener.onError(errCode, errmsg);
                        }
                    }
                    break;
                }

                // Reports onTimeout only when the read timer caused the stop, and resets isTimeout
                // so that a later manual stop stays silent.
                case MSG_STOP_SWIPER_COMPLETE: {
                    setState(SwiperState.STATE_IDLE);
                    if (isTimeout) {
                        isTimeout = false;
                        iccswiperListener.onTimeout();
                    }
                    break;
                }

                case MSG_GET_ICCDATA_COMPLETE: {
                    // Chip data is reported only after doEmvApp(START); the flag is cleared before
                    // the state check, so one result is consumed per START.
                    if (startEMVFlag) {
                        startEMVFlag = false;
                        if (status == SwiperState.STATE_BUSYING) {
                            setState(SwiperState.STATE_IDLE);
                            clearMsrTimer();

                            int getstatus = bundle.getInt("GET_ICCDATA_STATUS");
                            if (getstatus == 0) {
                                track2Length = bundle.getInt("TRACK2_LEN");
                                randomNumber = Convert.bytesToHexString(bundle.getByteArray("RANDOM"));
                                byte[] pan = bundle.getByteArray("PAN");
                                maskedPAN = new String(pan);
                                maskedPAN = maskedPAN.substring(0, pan.length);
                                tmpdate = bundle.getByteArray("EXPIREDATE");
                                String tmpdateTmp = new String(tmpdate);
                                expiryDate = tmpdateTmp.substring(0, tmpdate.length);
                                cardMAC = Convert.bytesToHexString(bundle.getByteArray("CARDMAC"));
                                cardTerSerialNo = Convert.bytesToHexString(bundle.getByteArray("TERSN"));
                                IccData = Convert.bytesToHexString(bundle.getByteArray("ICCDATA"));
                                // Unlike the stripe case, track3Length stays 0 and IccData carries
                                // the hex chip data.
                                DoTradeResult iccOrMcr = DoTradeResult.TRADERESULT_ICC;
                                encTracks = Convert.bytesToHexString(bundle.getByteArray("ENCTRACK"));

                                LogUtil.i("VIPOS_DEMO", maskedPAN);
                                LogUtil.i("VIPOS_DEMO", encTracks);
                                LogUtil.i("VIPOS_DEMO", IccData);

                                if (iccswiperListener != null) {
                                    iccswiperListener.onDecodeCompleted(formatID, strKsn, encTracks, track1Length, track2Length,
                                            track3Length, randomNumber, maskedPAN, expiryDate, cardHolderName, cardMAC,
                                            cardTerSerialNo, IccData, iccOrMcr);
                                }
                            }
                        }
                    }
                    break;
                }
                // Reports only onDetectIcc; returning to IDLE lets getICCPan and
                // sendOnlineProcessResult pass their state check.
                case MSG_GET_ICCARD_ATR: {
                    setState(SwiperState.STATE_IDLE);
                    clearMsrTimer();
                    bundle.getByte("ATRLEN");
                    byte[] atrBuf = bundle.getByteArray("ATRBUF");
                    String strTmp = Convert.bytesToHexString(atrBuf);
                    if (iccswiperListener != null) {
                        iccswiperListener.onDetectIcc();
                    }
                    break;
                }

                // Passes the device's completion status, script bytes and result bytes to
                // onICCTransComplete unchanged.
                case MSG_GET_ICCARD_TRANSCOMPLETE: {
                    setState(SwiperState.STATE_IDLE);
                    clearMsrTimer();
                    int transCompleteStatus = bundle.getInt("TRANSCOMPLETE_RESULT");
                    bundle.getInt("TRANSCOMPLETE_LEN");
                    byte[] resultScript = bundle.getByteArray("TRANSCOMPLETE_RESULTSCRIPT");
                    byte[] transResult = bundle.getByteArray("TRANSCOMPLETE_TRANSRESULT");
                    if (iccswiperListener != null) {
                        iccswiperListener.onICCTransComplete(transCompleteStatus, resultScript, transResult);
                    }
                    break;
                }

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Builds the single instance lazily; releaseCSwiper clears it, so the next call builds a new
     * controller and registers a fresh receiver.
     */
    public static CSHXYSwiperController getInstance(Context context) {
        if (iccswiperController == null) {
            iccswiperController = new CSHXYSwiperController(context);
        }

        return iccswiperController;
    }

    /**
     * Calls system_close before system_init, so native init always follows a close, and registers
     * the receiver in between. ACTION_HEADSET_PLUG is a sticky broadcast, so a reader that is
     * already in the jack reaches the receiver right after registration.
     */
    public CSHXYSwiperController(Context context) {
        mContext = context;

        system_close();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        intentFilter.setPriority(10000);

        context.registerReceiver(handSetReceiver, intentFilter);
        system_init();
    }

    /**
     * Both values go into static fields shared by every instance. The listener must be set before
     * startCSwiper, getPan or a timed-out read, because those paths call it without checking for
     * null.
     */
    public void initListener(Handler handler, CSHXYSwiperListener listener) {
        mainHandler = handler;
        iccswiperListener = listener;
    }

    /*
     ** Function desc. get device KSN
     **
     ** Parameter:
     **
     ** output:
     **
     ** Returns:
     **		void
     */
    public void getKSN() {
        // With no reader plugged in, the request is parked in getksnFlag and restarted by the
        // receiver on the next plug-in; no timer starts and onWaitingForDevice is not sent.
        if (status == SwiperState.STATE_NONE) {
            LogUtil.i("VIPOS_DEMO", "device state is null");
            getksnFlag = true;
            return;
        }

        // audComInit runs once per connection; the flag is cleared on unplug, on detection timeout
        // and on release.
        if (!audioComInitFlag) {
            audioComInitFlag = true;
            audComInit();
        }
        LogUtil.i("VIPOS_DEMO", "s");

        // The detection timer posts MSG_DETECTED_TIMEOUT unless the handshake result clears it
        // first.
        setState(SwiperState.STATE_DETECTING);
        startDetectedTimer();
        if (iccswiperListener != null) {
            iccswiperListener.onWaitingForDevice();
        }

        get_ksn();
    }

    public void connectCSwiper() {
        LogUtil.i("VIPOS_DEMO", "start()-->----");
    }

    /**
     * Returns -1 unless the state is IDLE or BUSYING; getSfVersion follows the same rule.
     */
    public int getHwVersion() {
        return isDevicePresent() ? hwVer : -1;
    }

    public int getSfVersion() {
        return isDevicePresent() ? sfVer : -1;
    }

    /**
     * Returns null while unplugged; otherwise the two-digit value from the last status-0
     * handshake, or null if there has been none.
     */
    public String getBattery() {
        return status == SwiperState.STATE_NONE ? null : strBattery;
    }


    /**
     * getPan, getICCPan and sendOnlineProcessResult gate on this, so they refuse to run during
     * detection or a read.
     */
    public boolean checkICCSwiperState() {
        return status == SwiperState.STATE_IDLE ? true : false;
    }

    public boolean isDevicePresent() {
        return (status == SwiperState.STATE_IDLE || status == SwiperState.STATE_BUSYING) ? true : false;
    }


    /**
     * Fills the transaction buffers and starts an encrypted card read, or a handshake first when
     * none has completed. Needs setAmount beforehand, an orderid of at least 32 hex characters and
     * a traceid of at least 6; shorter strings make substring throw. The return value is 0 on
     * every path that returns.
     */
    public int startCSwiper(int ctrlmode, String orderid, String traceid, int timer) {
        String verModel = Build.MODEL;
        byte[] AmountByte = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,};
        byte[] AmountTmp = null;
        byte[] curTimeByte = null;
        // The first 32 hex characters become the 16 bytes of orderID, and the first 6 become the 3
        // bytes of ctraceID.
        byte[] orderIdByte = Convert.hexStringToByte(orderid.substring(0, 32));
        byte[] traceNoByte = Convert.hexStringToByte(traceid.substring(0, 6));

        System.arraycopy(orderIdByte, 0, orderID, 0, 16);
        System.arraycopy(traceNoByte, 0, ctraceID, 0, 3);

        //10 -- 300s  默认：30s
        if (timer < 10 || timer > 300) {
            timer = 30;
        }

        byte[] phoneMode = verModel.substring(0, verModel.length()).getBytes();

        //获取当前的交易时间 14
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String curTimeStr = formatter.format(curDate);
        // The pattern always yields 14 characters, matching the length of curTime.
        curTimeByte = curTimeStr.substring(0, 14).getBytes();
        AmountTmp = cAmount.substring(0, cAmount.length()).getBytes();
        // Amounts longer than 12 characters are cut to their first 12.
        int amountLen = cAmount.length();
        if (amountLen > 12)
            amountLen = 12;
        // Right-aligns the amount in twelve ASCII zeros, e.g. "1250" fills positions 8 to 11 and
        // gives "000000001250".
        System.arraycopy(AmountTmp, 0, AmountByte, 12 - amountLen, amountLen);
        System.arraycopy(curTimeByte, 0, curTime, 0, 14);

        System.arraycopy(AmountByte, 0, curAmount, 0, 12);

        inputPinFlag = SWIPER_GET_ENCRYP_TRACKS;
        setTimeout(timer * 1000);

        // Because the state is set to DETECTING before getKSN, its unplugged early return is
        // skipped; sysHandler replays the stored buffers once MSG_INITIAL_COMPLETE sees
        // isRequestCard.
        if (!isDetectFlag) {
            isRequestCard = true;
            setState(SwiperState.STATE_DETECTING);
            startDetectedTimer();
            this.getKSN();
        } else {
            iccswiperListener.onWaitingForCardSwipe();
            startMsrTimer(timeout);
            setState(SwiperState.STATE_BUSYING);
            read_iccard(curTime, curAmount, inputPinFlag, accountType, orderID,
                    ctraceID, phoneMode, currencyCode, transType);
            LogUtil.i("VIPOS_DEMO", "start()-->start---phone mode-" + verModel);
        }

        return 0;
    }

    /**
     * Stores the transaction type, currency and amount for the next startCSwiper; the amount is
     * padded only there. Each call also resets accountType.
     */
    public void setAmount(String amount, String amountDescribe,
                          String currencycode, TransactionType transactionType) {

        switch (transactionType) {
            case TRANSTYPE_CASH:
                transType = CSHXYSwiperController.CASH;
                break;

            case TRANSTYPE_GOODS:
                transType = CSHXYSwiperController.GOODS;
                break;

            case TRANSTYPE_SERVICES:
                transType = CSHXYSwiperController.SERVICES;
                break;

            case TRANSTYPE_CASHBACK:
                transType = CSHXYSwiperController.CASHBACK;
                break;

            case TRANSTYPE_INQUIRY:
                transType = CSHXYSwiperController.INQUIRY;
                break;

            case TRANSTYPE_TRANSFER:
                transType = CSHXYSwiperController.TRANSFER;
                break;

            case TRANSTYPE_PAYMENT:
                transType = CSHXYSwiperController.PAYMENT;
                break;

            case TRANSTYPE_ADMIN:
                transType = CSHXYSwiperController.ADMIN;
                break;

            case TRANSTYPE_DEPOSIT:
                transType = CSHXYSwiperController.DEPOSIT;
                break;

            case TRANSTYPE_PREAUTHOR:
                transType = CSHXYSwiperController.PREAUTHOR;
                break;

            default:
                transType = CSHXYSwiperController.GOODS;
                break;
        }
        //账户类型，默认为DEBIT
        accountType = CSHXYSwiperController.ACCOUNTTYPE_DEBIT;

        //0156 代表人民币  0840代表美元
        if (currencycode.length() != 4)
            currencycode = "0156";
        // Example: "0840" yields bytes 0x08 and 0x40, while "840" is replaced by "0156" first.
        byte[] tmpcode = Convert.hexStringToByte(currencycode.substring(0, 4));
        currencyCode[0] = tmpcode[0];
        currencyCode[1] = tmpcode[1];

        cAmount = amount;
    }

    /**
     * START makes no device call: it restarts the read timer with the current timeout, marks the
     * reader busy and arms startEMVFlag so that the next chip-data result is accepted. STOP
     * disarms the flag and stops the reader.
     */
    public void doEmvApp(EmvOption emvOption) {
        if (emvOption == EmvOption.STOP) {
            startEMVFlag = false;
            stopCSwiper();
            return;
        }
        startMsrTimer(timeout);
        setState(SwiperState.STATE_BUSYING);

        startEMVFlag = true;
    }

    public int startCSwiperEx(byte[] random, byte[] appenddata, String amount) {
        LogUtil.i("VIPOS_DEMO", "start()-->return 0-----");
        return 0;
    }


    /*
     ** Function desc.  send online process result
     **
     ** Parameter:
     **		tlv -- 十六进制格式的tlv数据 tlv字段
     ** output:
     **
     ** Returns:
     **		int -- return 0 means successful, other means errors
     */

    public int sendOnlineProcessResult(String tlv) {
        // Returns -1 unless the reader is IDLE, -2 for TLV text shorter than 6 characters, and
        // otherwise 0 after queuing the TLV; the native call runs later on sysHandler.
        int iRet = 0;

        if (checkICCSwiperState()) {
            if (tlv.length() < 6) {
                iRet = -2;
            } else {
                tlvResult = tlv;
                Message msg = Message.obtain();
                msg.what = SYSTME_SEND_ICC_COMPLETE;
                sysHandler.sendMessage(msg);
            }
        } else {
            iRet = -1;
        }
        return iRet;
    }

    //  获取明文PAN和EXPIRE
    public int getPan() {
        int iRet = 0;

        // Like startCSwiper, this goes through getKSN via isRequestCardPAN when no handshake has
        // completed, and reads at once otherwise; it returns -1 unless the reader is IDLE.
        if (checkICCSwiperState()) {
            if (!isDetectFlag) {
                isRequestCardPAN = true;
                setState(SwiperState.STATE_DETECTING);
                startDetectedTimer();
                this.getKSN();
            } else {
                iccswiperListener.onWaitingForCardSwipe();
                startMsrTimer(timeout);
                setState(SwiperState.STATE_BUSYING);
                get_pan();
            }
        } else {
            iRet = -1;
        }
        return iRet;

    }

    /*
     ** Function desc. get ICC Card Pan
     **
     ** Parameter:
     **
     ** output:
     **
     ** Returns:
     **		int -- return 0 means successful, other means errors
     */
    public int getICCPan() {
        int iRet = 0;
        // There is no handshake fallback here: the reader must be IDLE, and get_iccpan is issued
        // directly.
        if (checkICCSwiperState()) {
            startMsrTimer(timeout);
            setState(SwiperState.STATE_BUSYING);
            get_iccpan();
        } else {
            iRet = -1;
        }

        return iRet;
    }

    /**
     * Cancelling the timer first keeps isTimeout false, so the stop completion does not report
     * onTimeout.
     */
    public void stopCSwiper() {
        clearMsrTimer();
        stop_swiper();
    }

    public SwiperState getCSwiperState() {
        return status;
    }

    /**
     * Used by the next startMsrTimer; a read already running keeps its old deadline.
     */
    public void setTimeout(int msrTimeout) {
        timeout = msrTimeout;
    }

    /**
     * Takes effect at the next startDetectedTimer; a timer already running keeps its old delay.
     */
    public void setDetectTimeout(int detectTimeout) {
        CSHXYSwiperController.detectTimeout = detectTimeout;
    }

    public int getDeviceType() {
        return 0;
    }

    /**
     * Sets the ringer mode to normal, closes audio, unregisters the receiver, drops the singleton
     * and closes the native system. Obtain a new controller through getInstance afterwards; a
     * second unregisterReceiver on the same receiver throws IllegalArgumentException.
     */
    public void releaseCSwiper() {
        setAudioSlent(false);
        audcom_close();
        audioComInitFlag = false;
        if (handSetReceiver != null) {
            mContext.unregisterReceiver(handSetReceiver);
        }

        if (iccswiperController != null) {
            iccswiperController = null;
        }
        system_close();

    }

    public enum EmvOption {
        START,
        STOP
    }

    /**
     * setAmount maps these, in declaration order, to the byte codes 0x00 through 0x09.
     */
    public enum TransactionType {
        TRANSTYPE_CASH,
        TRANSTYPE_GOODS,
        TRANSTYPE_SERVICES,
        TRANSTYPE_CASHBACK,
        TRANSTYPE_INQUIRY,
        TRANSTYPE_TRANSFER,
        TRANSTYPE_PAYMENT,
        TRANSTYPE_ADMIN,
        TRANSTYPE_DEPOSIT,
        TRANSTYPE_PREAUTHOR
    }

    private native void system_init();

    private native void system_close();

    private native void send(byte[] strData, int iLength);

    private native void tmk_initial(byte[] key, int len);

    /**
     * Callers pass curTime, curAmount, inputPinFlag, accountType, orderID, ctraceID, the phone
     * model bytes, currencyCode and transType in that order, so password receives orderID and
     * pacardid receives the model.
     */
    private native static void read_iccard(byte[] time, byte[] amount, int ctrlmode, int type,
                                           byte[] password, byte[] txntrack,
                                           byte[] pacardid, byte[] currencycode, byte transtype);

    private native static void get_pan();

    private native void encrypt_pin(byte[] pacardid, int i);

    private native static void get_ksn();

    private native static void get_track(byte[] mms, byte[] random);

    private native static void icctrans_complete(byte[] respond, int len);

    private native void get_iccpan();

    private native static void stop_swiper();

    private native static void audcom_start(boolean paramExistFlag, byte[] paramBuf);

    private native static void audcom_close();

    /**
     * Plain unsynchronized assignment. The timer tasks never call it: they only post messages or
     * call stop_swiper, so state changes happen on the handler or caller threads.
     */
    private static void setState(SwiperState state_none) {
        status = state_none;
    }

    /**
     * Starts the audio channel with up to four parameter bytes that MSG_INITIAL_COMPLETE saved
     * earlier; without the file, paramBuf stays as allocated and paramExistFlag is false.
     */
    private static void audComInit() {
        String verString = Build.MODEL;
        LogUtil.e("VIPOS_DEMO", "MODEL:" + verString + android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE);

        byte[] paramBuf = new byte[4];
        File paramFile = mContext.getFileStreamPath("iccswiperparam.txt");
        if (paramFile.exists()) {
            LogUtil.e("VIPOS_DEMO", "audComInit-->paramFile.exists----");
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(paramFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            DataInputStream din = new DataInputStream(fin);
            try {
                // read may return fewer than four bytes; the remaining bytes stay as allocated.
                din.read(paramBuf);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    din.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            paramExistFlag = true;
        } else {
            paramExistFlag = false;
        }

        audcom_start(paramExistFlag, paramBuf);
    }

    /**
     * Skips any field that is already null, so it works whether or not a timer is running; purge
     * drops the cancelled tasks.
     */
    protected static void clearMsrTimer() {
        if (swiperTimerTask != null) {
            swiperTimerTask.cancel();
            swiperTimerTask = null;
        }

        if (swiperTimer != null) {
            swiperTimer.cancel();
            swiperTimer.purge();
            swiperTimer = null;
        }
    }

    /**
     * Replaces any earlier read timer. The task runs on the Timer's own thread, calls stop_swiper
     * and sets isTimeout, and leaves the reporting to MSG_STOP_SWIPER_COMPLETE.
     */
    protected static void startMsrTimer(int timeout) {
        clearMsrTimer();
        swiperTimer = new Timer();
        swiperTimerTask = new TimerTask() {

            @Override
            public void run() {
                stop_swiper();
                isTimeout = true;
            }
        };

        swiperTimer.schedule(swiperTimerTask, timeout);

    }

    protected static void clearDetectedTimer() {
        if (detectedTimerTask != null) {
            detectedTimerTask.cancel();
            detectedTimerTask = null;
        }

        if (detectedTimer != null) {
            detectedTimer.cancel();
            detectedTimer.purge();
            detectedTimer = null;
        }
    }

    /**
     * Replaces any earlier detection timer; the task only posts MSG_DETECTED_TIMEOUT, so the
     * teardown happens on handler's thread.
     */
    protected static void startDetectedTimer() {
        clearDetectedTimer();
        detectedTimer = new Timer();
        detectedTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_DETECTED_TIMEOUT;
                handler.sendMessage(msg);
            }
        };
        detectedTimer.schedule(detectedTimerTask, detectTimeout);
    }

    /**
     * XORs the first length bytes, e.g. 0x01, 0x02, 0x04 gives 0x07; a length of 0 returns 0.
     */
    private byte LRC(byte[] data, int length) {
        byte response = 0;

        for (int i = 0; i < length; i++) {
            response = (byte) (data[i] ^ response);
        }
        return response;
    }

    /**
     * true switches the ringer to silent and false to normal; the previous ringer mode is not
     * saved.
     */
    private void setAudioSlent(boolean slentFlag) {

        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (slentFlag) {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    /**
     * Any code not listed, e.g. -17 or SYSERROR_UNKNOW_ERROR (-30), returns "SYSERROR UNKNOW
     * ERROR".
     */
    private static String getErrorDscr(int errCode) {
        String msg = null;

        switch (errCode) {
            case SYSERROR_MGCARD_READ:
                msg = "读卡错误，请重试!";
                break;

            case SYSERROR_MGCARD_WITH_ICCARD:
                msg = "IC card swiped, please insert the card";
                break;

            case SYSERROR_INVALID_ICCARD:
                msg = "Invalid IC card ";
                break;
            case SYSERROR_ICCARD_READ:
                msg = "Read ICCard Error";
                break;

            case SYSERROR_INVALID_PAN:
                msg = "SYSERROR INVALID TMK";
                break;
            case SYSERROR_INVALID_TMK:
                msg = "SYSERROR INVALID TMK";
                break;
            case SYSERROR_CHECK_TMK:
                msg = "SYSERROR CHECK TMK";
                break;
            case SYSERROR_AUDIOCOM_INIT:
                msg = "SYSERROR AUDIOCOM INIT";
                break;
            case SYSERROR_GET_KSN:
                msg = "SYSERROR GET KSN";
                break;
            case SYSERROR_GET_PAN:
                msg = "SYSERROR GET PAN";
                break;
            case SYSERROR_GET_TRACK:
                msg = "SYSERROR GET TRACK";
                break;
            case SYSERROR_GET_ENCTRACK:
                msg = "SYSERROR GET ENCTRACK";
                break;
            case SYSERROR_UPDATE_TMK:
                msg = "SYSERROR UPDATE TMK";
                break;
            case SYSERROR_GET_ICCDATA:
                msg = "SYSERROR GET ICCDATA";
                break;
            case SYSERROR_TRANS_COMP:
                msg = "SYSERROR TRANS COMP";
                break;
            case SYSERROR_GET_PIN:
                msg = "SYSERROR GET PIN";
                break;
            default:
                msg = "SYSERROR UNKNOW ERROR";
                break;
        }

        return msg;
    }

    /**
     * Same steps as getKSN without its unplugged check, plus onDetectStart; sysHandler uses it
     * after a plug-in.
     */
    private static void start_call_get_ksn() {
        if (!audioComInitFlag) {
            audioComInitFlag = true;
            audComInit();
        }
        LogUtil.i("VIPOS_DEMO", "s");

        setState(SwiperState.STATE_DETECTING);
        startDetectedTimer();
        if (iccswiperListener != null) {
            iccswiperListener.onWaitingForDevice();
            iccswiperListener.onDetectStart();
        }

        get_ksn();
    }

    /**
     * Status 255 becomes MSG_DETECTED_TIMEOUT with no bundle; any other status is bundled for
     * MSG_INITIAL_COMPLETE.
     */
    private static void callBackInit(int initStatus, int devBattery,
                                     byte[] devID, byte[] param, byte[] hwVer, byte[] sfVer) {

        Message msg = Message.obtain();
        if (initStatus == 255) {
            msg.what = MSG_DETECTED_TIMEOUT;
        } else {
            msg.what = MSG_INITIAL_COMPLETE;

            Bundle bundle = new Bundle();
            bundle.putInt("INITIAL_STATUS", initStatus);
            bundle.putInt("DEVICE_BATTERY", devBattery);
            bundle.putByteArray("DEVICE_ID", devID);
            bundle.putByteArray("INITIAL_PARAM", param);
            bundle.putByteArray("HW_VERSION", hwVer);
            bundle.putByteArray("SF_VERSION", sfVer);
            msg.setData(bundle);
        }

        handler.sendMessage(msg);

    }

    /**
     * Posting through handler moves the listener work onto handler's thread, whichever thread
     * calls this; the same holds for every callBack method below.
     */
    private static void callBackGetPan(byte[] pan, byte[] expire) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_PAN_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putByteArray("PAN_BYTE", pan);
        bundle.putByteArray("EXPIRE_DATA", expire);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }


    /**
     * The handler reports onDecodeCompleted only when GET_STATUS is 0.
     */
    private static void callBackGetTrackEnc(int status, int track2_length,
                                            int track3_length, byte[] random, byte[] pan,
                                            byte[] expiredata, byte[] cardmac, byte[] tersn,
                                            byte[] ksn, byte[] service_code,
                                            byte[] enctrack) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_ENCRYPT_TRACK_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("GET_STATUS", status);
        bundle.putInt("TRACK2_LEN", track2_length);
        bundle.putInt("TRACK3_LEN", track3_length);
        bundle.putByteArray("RANDOM", random);
        bundle.putByteArray("PAN", pan);
        bundle.putByteArray("EXPIREDATE", expiredata);
        bundle.putByteArray("CARDMAC", cardmac);
        bundle.putByteArray("TERSN", tersn);
        bundle.putByteArray("KSN", ksn);
        bundle.putByteArray("SERVICE_CODE", service_code);
        bundle.putByteArray("ENCTRACK", enctrack);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * These bundle keys must match the ones read in the MSG_GET_ICCARD_TRANSCOMPLETE case.
     */
    private static void callBackTransComplete(int status, byte[] script, byte[] transResult) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_ICCARD_TRANSCOMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("TRANSCOMPLETE_RESULT", status);
        bundle.putByteArray("TRANSCOMPLETE_TRANSRESULT", transResult);
        bundle.putByteArray("TRANSCOMPLETE_RESULTSCRIPT", script);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }


    /**
     * datalen is stored under TRACK2_LEN and enctrack2 under ENCTRACK, the keys the
     * MSG_GET_ICCDATA_COMPLETE case reads.
     */
    private static void callBackGetICCData(int status, int datalen, byte[] enctrack2, byte[] random, byte[] pan, byte[] expire, byte[] cardmac, byte[] tersn, byte[] ksn, byte[] iccdata) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_ICCDATA_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("GET_ICCDATA_STATUS", status);
        bundle.putByteArray("ENCTRACK", enctrack2);
        bundle.putInt("TRACK2_LEN", datalen);
        bundle.putByteArray("RANDOM", random);
        bundle.putByteArray("PAN", pan);
        bundle.putByteArray("EXPIREDATE", expire);
        bundle.putByteArray("CARDMAC", cardmac);
        bundle.putByteArray("TERSN", tersn);
        bundle.putByteArray("ICCDATA", iccdata);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * Wraps the status under TMK_INITIAL_STATE for MSG_GET_TMK_INITIAL_COMPLETE.
     */
    private static void callBackTmkInitial(int initStatus) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_TMK_INITIAL_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("TMK_INITIAL_STATE", initStatus);
        msg.setData(bundle);
        handler.sendMessage(msg);

    }

    /**
     * atrLen is stored as a byte under ATRLEN, matching bundle.getByte in the handler.
     */
    private static void callBackGetICAtr(byte atrLen, byte[] atrBuf) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_ICCARD_ATR;
        Bundle bundle = new Bundle();
        bundle.putByte("ATRLEN", atrLen);
        bundle.putByteArray("ATRBUF", atrBuf);
        msg.setData(bundle);
        LogUtil.e("VIPOS_DEMO", "icc ATR------------------");
        handler.sendMessage(msg);

    }

    /**
     * errCode goes under ERRCODE, where the MSG_SYSTEM_ERROR case picks the callback from it.
     */
    private static void callBackOnError(int errCode) {
        Message msg = Message.obtain();

        msg.what = MSG_SYSTEM_ERROR;
        Bundle bundle = new Bundle();
        bundle.putInt("ERRCODE", errCode);

        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Bundles the mode, random bytes and encrypted PIN under the ENCRYPT_PIN_ keys for
     * MSG_GET_ENCRYPT_PIN_COMPLETE.
     */
    private static void callBackEncryptPin(int ctrlmode, byte[] random, byte[] encryptPin) {
        Message msg = Message.obtain();

        msg.what = MSG_GET_ENCRYPT_PIN_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("ENCRYPT_PIN_STATE", ctrlmode);
        bundle.putByteArray("ENCRYPT_PIN_RANDOM", random);
        bundle.putByteArray("ENCRYPT_PIN", encryptPin);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The same message follows timeout and manual stops; the handler tells them apart through
     * isTimeout.
     */
    private static void callBackStopSwiper(int stopStatus) {
        Message msg = Message.obtain();

        msg.what = MSG_STOP_SWIPER_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("STOP_SWIPER_STATE", stopStatus);
        msg.setData(bundle);
        handler.sendMessage(msg);
        LogUtil.i("VIPOS_DEMO", "callBackStopSwiper...");

    }
}
