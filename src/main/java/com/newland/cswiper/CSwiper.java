/*
 * Drives a card terminal over an audio-jack or Bluetooth link through ME11Driver, reading magnetic
 * stripe, contact IC and contactless cards and reporting each outcome to a CNLSwiperListener. The
 * public calls getKSN, startCSwiper, doEmvApp and connectBluetoothDevice each start a worker
 * thread that talks to the device. That thread stores its outcome in shared fields such as
 * serialNumber, decodeResult and lastError, then posts one of the Runnable notifiers to the
 * Handler, so the listener runs on the thread that built the object. A headset broadcast receiver
 * follows jack plug events and resets the cached serial and connection state. doEmvApp relies on
 * deviceType, cardInfo and cardMeta left by the last read and on amounts from setAmount, and
 * sendOnlineProcessResult needs the controller that doEmvApp creates.
 */
package com.newland.cswiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.audio.port.callback.AudioPortCallback;
import com.audio.port.callback.AudioPortState;
import com.newland.me.ME11Driver;
import com.newland.me.d.c.g;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds at most one device connection at a time in device, with the state field as its flag. Audio
 * connections are opened on demand by the worker threads and Bluetooth ones by
 * connectBluetoothDevice; both are torn down through disconnectAudio.
 */
final class CSwiper extends CSwiperBase {

    /**
     * connectAudioDevice and connectBluetoothDevice only connect from STATE_DISCONNECTED, and
     * isDevicePresent reports true only for STATE_CONNECTED.
     */
    public enum ConnectionState {
        STATE_CONNECTED,
        STATE_DISCONNECTED
    }

    /**
     * Key index for the encrypted track reads in startCardRead and startCSwiper. startPinInput
     * passes the same value 4 as a literal, so changing only this constant makes the two differ.
     */
    public static final int WORKING_KEY_INDEX = 4;

    /**
     * Created once in the constructor and reused for every audio and Bluetooth connect.
     */
    private DeviceDriver driver;
    /**
     * May be null. Every Runnable notifier field checks it, but the three notifyBluetooth methods
     * need it to be non-null.
     */
    private CNLSwiperListener listener;
    private Context context;
    /**
     * The connected device, or null after disconnectAudio; every module lookup goes through it.
     */
    private Device device;

    private DeviceLogger logger = DeviceLoggerFactory
            .getLogger(CSwiper.class);

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * created this object. Every listener callback is posted through it and so runs on that
     * thread.
     */
    private Handler handler;

    /**
     * Non-null while registered, which lets registerHeadsetReceiver skip a second registration.
     */
    private HeadsetReceiver receiver;

    /**
     * Last plug state seen by HeadsetReceiver; only a change between plugged and unplugged fires a
     * notification.
     */
    private boolean headsetPlugged = false;

    /**
     * Worker thread of the last getKSN call; stopCSwiper interrupts it and drops the reference.
     */
    private Thread ksnThread;

    /**
     * Worker thread of the last startCSwiper call; stopCSwiper interrupts it and drops the
     * reference.
     */
    private Thread swipThread;

    /**
     * Worker thread of the last doEmvApp call; stopCSwiper interrupts it and drops the reference.
     */
    private Thread emvThread;

    /**
     * Interrupted and cleared by stopCSwiper along with the other worker threads.
     */
    private Thread pendingThread;

    /**
     * The error to report next. It is set just before errorNotifier is posted and cleared once the
     * listener has it, so each post of errorNotifier needs it set first.
     */
    private SwipError lastError;

    /**
     * Also the monitor that connectAudioDevice, disconnectAudio and connectBluetoothDevice
     * synchronize on. HeadsetReceiver resets it to disconnected on unplug.
     */
    private ConnectionState state = ConnectionState.STATE_DISCONNECTED;

    /**
     * Cached device serial: the KSN from KsnCallback on audio, or the CSN from readDeviceSerial on
     * Bluetooth. Empty means not read yet. Plug and unplug events clear it, and getKSN posts it
     * without reconnecting when it is non-empty.
     */
    private String serialNumber = "";

    /**
     * Registers the headset receiver at once, so deleteCSwiper has to run to unregister it from
     * the context.
     */
    public CSwiper(Context context, CNLSwiperListener listener) {
        this.context = context;
        this.listener = listener;
        driver = new ME11Driver();
        handler = new Handler();

        registerHeadsetReceiver();
    }

    /**
     * Set only by the non-ME11 branch of doEmvApp. sendOnlineProcessResult does nothing while it
     * is null.
     */
    private EmvTransController emvController;
    /**
     * Product id read after connecting. It chooses the ME11 or standard EMV path in doEmvApp and
     * decides whether a PIN is asked for after a read, which happens only for ME30.
     */
    private DeviceType deviceType;

    /**
     * Decimal string produced by formatAmount, for example "12.34". It goes to the contactless
     * transaction and to both EMV paths.
     */
    private String amount = "0";
    /**
     * Stored by setAmount exactly as given, without formatAmount. The standard EMV path replaces
     * null or empty with "0", but the ME11 path does not.
     */
    private String cashbackAmount = "0";
    /**
     * Card data passed to startCSwiper. doEmvApp appends cardMeta to it, and the standard EMV
     * online step passes it to PIN input.
     */
    private byte[] cardInfo;
    private byte[] cardMeta;

    /**
     * Treats the input as minor units and returns it with two decimals: "1234" becomes "12.34",
     * "100" becomes "1.00" and "5" becomes "0.05". Null or empty gives "0". setScale(2) has no
     * rounding mode, so input whose quotient needs more decimals, such as "1.5" giving 0.015,
     * throws ArithmeticException. Non-numeric text throws NumberFormatException.
     */
    private String formatAmount(String s) {
        if (s == null || s.equals("")) {
            return "0";
        }
        BigDecimal bigAmount = new BigDecimal(s);
        bigAmount = bigAmount.divide(new BigDecimal(100));
        bigAmount = bigAmount.setScale(2);
        return bigAmount.toString();
    }

    /**
     * Produces lowercase hex, two characters per byte. Masking with 255 maps negative bytes to
     * 0..255, so {0x0A, (byte) 0xFF} gives "0aff". A null array throws NullPointerException, which
     * is why each caller tests for null first.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 255);
            // Integer.toHexString drops leading zeros, so values below 16 are padded to two
            // characters.
            if (hexString.length() < 2) {
                hexString = "0" + hexString;
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    /**
     * Decodes length BCD bytes into length*2 characters, shows each 'E' as '*', and cuts the
     * string at the first 'F' (char code 70) when that 'F' is not at index 0. For decoded
     * characters "6225E8F0" the result is "6225*8". An 'F' at index 0, or no 'F' at all, leaves
     * the string whole.
     */
    public static String bcdToString(byte[] bcd, int offset, int length) {
        String replace = ISOUtils.bcd2str(bcd, offset, length * 2, false).replace('E', '*');
        int indexOf = replace.indexOf(70);
        return indexOf > 0 ? replace.substring(0, indexOf) : replace;
    }

    /**
     * Result of the last card read. The read paths build it, startPinInput adds the PIN block to
     * it, and decodeNotifier delivers and clears it. It must therefore be set before startPinInput
     * is called.
     */
    private DecodeResult2 decodeResult = null;

    /**
     * Runs PIN entry on the device against working key 4 with a 60-second limit. A null event
     * posts cancelNotifier. Success adds the PIN block to decodeResult and posts decodeNotifier.
     * Any other outcome throws; each caller turns a ProcessTimeoutException into timeoutNotifier
     * and anything else into errorNotifier.
     */
    private void startPinInput(String acctNo, byte[] cardData) throws Exception {
        PinInputEvent pie;
        PinInput module = (PinInput) this.device.getStandardModule(ModuleType.COMMON_PININPUT);
        pie = module.startStandardPinInput(new WorkingKey(4), PinManageType.MKSK, AccountInputType.JIFUBAO, acctNo, 12, cardData,
                true, "请输入密码", 60, TimeUnit.SECONDS);
        if (pie == null) {
            this.handler.post(cancelNotifier);
            return;
        } else if (pie.isSuccess()) {
            // The PIN block joins the encrypted PIN hex, the first 8 hex characters of the KSN,
            // "FF" and the card data hex. With PIN "1234", KSN "0011223344" and card data "01" it
            // is "1234" + "00112233" + "FF" + "01".
            String pinBlock = ISOUtils.hexString(pie.getEncrypPin()) +
                    ISOUtils.hexString(pie.getKsn()).substring(0, 8) + "FF" + ISOUtils.hexString(cardData);
            decodeResult.setPinBlock(pinBlock);
            this.handler.post(decodeNotifier);
            return;
        } else {
            throw new Exception();
        }
    }

    /**
     * Read path used over Bluetooth. It posts waitCardNotifier, records the product id, then opens
     * the swipe, contact and contactless readers together for 60 seconds. The outcome arrives in
     * the listener below, which decodes it by reader type and then posts a notifier or starts PIN
     * entry.
     */
    private void startCardRead(final byte[] cardInfo, final byte[] cardMeta) {
        try {
            this.handler.post(this.waitCardNotifier);
            deviceType = device.getDeviceInfo().getPID();
            ((CardReader) this.device.getStandardModule(ModuleType.COMMON_CARDREADER)).openCardReader("请刷卡或插卡", new ModuleType[]{
                            ModuleType.COMMON_SWIPER,
                            ModuleType.COMMON_ICCARD,
                            ModuleType.COMMON_NCCARD
                    }, 60,
                    TimeUnit.SECONDS, new DeviceEventListener() {
                        // Exceptions thrown in here, including index errors from the fixed-layout
                        // parsing below, reach the outer catch and are reported as SWIPE_FAILED.
                        public void handleCardEvent(OpenCardReaderEvent openCardReaderEvent, Handler handler) {
                            try {
                                if (openCardReaderEvent == null) {
                                    System.out.println("刷卡失败！event为空");
                                    lastError = SwipError.SWIPE_FAILED;
                                    CSwiper.this.handler.post(errorNotifier);
                                } else if (openCardReaderEvent.isSuccess()) {
                                    ModuleType[] cardReaderTypes = openCardReaderEvent.getOpenedCardReaders();
                                    // A success that opened no reader is reported as a cancelled
                                    // trade.
                                    if (cardReaderTypes == null || cardReaderTypes.length == 0) {
                                        CSwiper.this.handler.post(cancelNotifier);
                                        return;
                                    }
                                    // Only the first opened reader type is examined.
                                    switch (cardReaderTypes[0]) {
                                        case COMMON_ICCARD:
                                            // For a contact card the card data is only stored and
                                            // the listener told an IC card is present. doEmvApp
                                            // reads these fields when it runs the EMV transaction.
                                            CSwiper.this.cardInfo = cardInfo;
                                            CSwiper.this.cardMeta = cardMeta;
                                            CSwiper.this.handler.post(CSwiper.this.iccNotifier);
                                            return;
                                        case COMMON_SWIPER:
                                            // Reads encrypted tracks 2 and 3 with key
                                            // WORKING_KEY_INDEX and passes cardInfo and cardMeta
                                            // through to the device.
                                            SwipResult swipRslt = ((Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER))
                                                    .readEncryptResult(new SwiperReadModel[]{
                                                            SwiperReadModel.READ_SECOND_TRACK,
                                                            SwiperReadModel.READ_THIRD_TRACK
                                                    }, new WorkingKey(WORKING_KEY_INDEX),
                                                            "BY_JIFUBAO_MODEL",
                                                            cardInfo, cardMeta);
                                            byte[] ksnTemp = swipRslt.getKsn();
                                            String ksnStr = ksnTemp == null ? "" : bytesToHex(ksnTemp);
                                            // The card part of the KSN drops the first 4 hex
                                            // characters (2 bytes). It is taken only when the KSN
                                            // has at least 20 hex characters, which is 10 bytes;
                                            // otherwise it is empty.
                                            String ksnCard = ksnStr.length() < 20 ? "" : ksnStr.substring(4);
                                            byte[] s2Temp = swipRslt.getSecondTrackData();
                                            String strSecondString = s2Temp == null ? "" : bytesToHex(s2Temp);
                                            // Track lengths are counted in bytes, so a
                                            // 38-character hex string gives 19.
                                            int nSecondLen = strSecondString.equals("") ? 0 : strSecondString.length() / 2;
                                            byte[] temp3 = swipRslt.getThirdTrackData();
                                            String strThirdString = temp3 == null ? "" : bytesToHex(temp3);
                                            int nThirdLen = strThirdString.equals("") ? 0 : strThirdString.length() / 2;
                                            byte[] tempExtInfo = swipRslt.getExtInfo();
                                            String extInfoStr = tempExtInfo == null ? "" : bytesToHex(tempExtInfo);
                                            // Extended info under 12 hex characters gives an empty
                                            // cardCRC and origin info. Otherwise the first 8
                                            // characters become cardCRC and the rest become origin
                                            // info, so 16 characters split 8 and 8.
                                            String cardCRC = extInfoStr.length() < 12 ? "" : extInfoStr.substring(0, 8);
                                            String cardOriginInfo = extInfoStr.length() < 12 ? "" : extInfoStr.substring(8);
                                            // A null account object throws here, and the outer
                                            // catch reports it as SWIPE_FAILED.
                                            String acctNo = swipRslt.getAccount().getAcctNo() == null ? "" : swipRslt.getAccount().getAcctNo();
                                            String validDate = swipRslt.getValidDate() == null ? "" : swipRslt.getValidDate();
                                            decodeResult = new DecodeResult2(ksnStr, ksnCard, acctNo, validDate, "", cardCRC,
                                                    cardOriginInfo, 0, "", nSecondLen, strSecondString, nThirdLen, strThirdString,
                                                    false, "", DecodeResult2.MODE_DEFAULT);
                                            // Only ME30 asks for a PIN after a swipe; other
                                            // products deliver the decoded data at once.
                                            if (deviceType == DeviceType.ME30) {
                                                try {
                                                    startPinInput(acctNo, cardInfo);
                                                } catch (Exception e2) {
                                                    e2.printStackTrace();
                                                    if (e2 instanceof ProcessTimeoutException) {
                                                        CSwiper.this.handler.post(CSwiper.this.timeoutNotifier);
                                                    } else {
                                                        CSwiper.this.lastError = SwipError.SWIPE_FAILED;
                                                        CSwiper.this.handler.post(CSwiper.this.errorNotifier);
                                                    }
                                                }
                                            } else {
                                                CSwiper.this.handler.post(CSwiper.this.decodeNotifier);
                                            }
                                            return;
                                        case COMMON_NCCARD:
                                            QPBOCModule qpbocModule = (QPBOCModule) CSwiper.this.device.getStandardModule(ModuleType.COMMON_QPBOC);
                                            byte[] data = ISOUtils.concat(cardInfo, cardMeta);
                                            // The contactless transaction gets the formatted
                                            // amount, a 60-second limit, and cardInfo followed by
                                            // cardMeta.
                                            EmvTransInfo emvTransInfo = qpbocModule.startQPBOCByJIFU(new BigDecimal(amount), 60, TimeUnit.SECONDS, true, data);
                                            int result = emvTransInfo.getExecuteRslt();
                                            System.out.println("result=" + result);
                                            // Only an execute result of 15 goes on to decoding;
                                            // any other value is reported as SWIPE_FAILED.
                                            if (result == 15) {
                                                byte[] encryptData = emvTransInfo.getEncrypt_data();
                                                // Fixed layout of the encrypted data, counted in hex
                                                // characters: 0-19 account BCD (bytes 0-9); 20-67
                                                // the KSN/CSN block (bytes 10-33, so its length is
                                                // always 24); 68-75 cardCRC; 76-91 origin info;
                                                // bytes 46-52 ASCII whose first 4 characters are the
                                                // valid date; 106-125 the KSN (bytes 53-62); IC data
                                                // from byte 63 on. Shorter data throws
                                                // StringIndexOutOfBoundsException.
                                                String data2 = bytesToHex(encryptData);
                                                String acctNo2 = bcdToString(encryptData, 0, 10);
                                                String ksnCsn = data2.substring(20, 68);
                                                String cardCRC2 = data2.substring(68, 76);
                                                String data3 = data2.substring(76, 92);
                                                String validDate2 = bytesToAscii(encryptData, 46, 7).substring(0, 4);
                                                String ksn = data2.substring(106, 126);
                                                // csn is the KSN without its first 4 hex characters,
                                                // the same rule the swipe path uses.
                                                String csn = ksn.substring(4);
                                                int nSecondLen2 = ksnCsn.equals("") ? 0 : ksnCsn.length() / 2;
                                                String str = data2.substring(126);
                                                decodeResult = new DecodeResult2(ksn, csn, acctNo2, validDate2, "", cardCRC2, data3, 0, "", nSecondLen2, ksnCsn, 0, "", true, str, DecodeResult2.MODE_QPBOC);
                                                if (deviceType == DeviceType.ME30) {
                                                    try {
                                                        startPinInput(acctNo2, cardInfo);
                                                        return;
                                                    } catch (Exception e2) {
                                                        e2.printStackTrace();
                                                        if (e2 instanceof ProcessTimeoutException) {
                                                            CSwiper.this.handler.post(CSwiper.this.timeoutNotifier);
                                                            return;
                                                        } else {
                                                            // A PIN failure after a contactless read is reported
                                                            // as ICC_FAILED, whereas the swipe path uses
                                                            // SWIPE_FAILED.
                                                            CSwiper.this.lastError = SwipError.ICC_FAILED;
                                                            CSwiper.this.handler.post(CSwiper.this.errorNotifier);
                                                            return;
                                                        }
                                                    }
                                                } else {
                                                    CSwiper.this.handler.post(CSwiper.this.decodeNotifier);
                                                    return;
                                                }
                                            } else {
                                                CSwiper.this.lastError = SwipError.SWIPE_FAILED;
                                                CSwiper.this.handler.post(CSwiper.this.errorNotifier);
                                                return;
                                            }
                                        // Any other reader type returns without posting, so the
                                        // listener gets no result for it.
                                        default:
                                            return;
                                    }
                                } else if (openCardReaderEvent.isFailed()) {
                                    if (openCardReaderEvent.getException() instanceof ProcessTimeoutException) {
                                        CSwiper.this.handler.post(CSwiper.this.timeoutNotifier);
                                    } else {
                                        CSwiper.this.lastError = SwipError.SWIPE_FAILED;
                                        CSwiper.this.handler.post(CSwiper.this.errorNotifier);
                                        System.out.println("*********************event.isFailed");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CSwiper.this.lastError = SwipError.SWIPE_FAILED;
                                CSwiper.this.handler.post(CSwiper.this.errorNotifier);
                            }
                        }

                        // No UI handler is supplied; this listener posts its own callbacks through
                        // CSwiper.this.handler.
                        @Override
                        @Deprecated
                        public Handler getUIHandler() {
                            return null;
                        }

                        @Override
                        public void onEvent(DeviceEvent openCardReaderEvent, Handler handler) {
                            // Forwards each event from the reader to handleCardEvent.
                            handleCardEvent((OpenCardReaderEvent) openCardReaderEvent, handler);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            this.lastError = SwipError.SWIPE_FAILED;
            this.handler.post(this.errorNotifier);
        }
    }

    /**
     * Copies nLen bytes starting at offset nLeftShift and decodes them with the platform default
     * charset. The range must lie inside b, or arraycopy throws IndexOutOfBoundsException. The
     * callers read 7 bytes at offset 46 and keep the first 4 characters as the valid date.
     */
    public static String bytesToAscii(byte[] b, int nLeftShift, int nLen) {
        byte[] ASM = new byte[nLen];
        System.arraycopy(b, nLeftShift, ASM, 0, nLen);
        return new String(ASM);
    }

    /**
     * Each notifier below runs on the handler's thread and calls its listener method only when a
     * listener is set.
     */
    private Runnable unpluggedNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onDeviceUnplugged();
            }
        }
    };

    private Runnable pluggedNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onDevicePlugged();
            }
            // Clearing the cached serial after a plug event means the next getKSN does not reuse
            // the previous device's value.
            serialNumber = "";
        }
    };

    private Runnable interruptNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onInterrupted();
            }
        }
    };

    private Runnable timeoutNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    private Runnable cancelNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onTradeCancel();
            }
        }
    };

    private Runnable errorNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                // lastError is dereferenced here, so it must be non-null when this runs. It is
                // cleared afterwards so the same error is not reported twice.
                listener.onError(lastError.code, lastError.message);
            }
            lastError = null;
        }
    };

    private Runnable waitingNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onWaitingForDevice();
            }
        }
    };

    private Runnable detectedNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onDeviceDetected();
            }
        }
    };

    private Runnable waitCardNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onWaitingForCardSwipe();
            }
        }
    };

    private Runnable ksnNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                // Delivers the cached serialNumber, which can still be empty when readDeviceSerial
                // failed on the Bluetooth path.
                listener.onGetKsnCompleted(serialNumber);
            }
        }
    };

    private Runnable iccNotifier = new Runnable() {

        @Override
        public void run() {
            if (listener != null) {
                listener.onDetectIcc();
            }
        }
    };

    private Runnable decodeNotifier = new Runnable() {

        @Override
        public void run() {
            // Nothing is delivered when decodeResult is null, but it is cleared either way, so
            // each result is reported at most once.
            if (listener != null & decodeResult != null) {
                // Flattens the result: the track 2 and track 3 hex are joined into one string, KSN
                // and CSN are joined, and the first argument is always empty.
                listener.onDecodeCompleted("",
                        decodeResult.getKsn(),
                        decodeResult.getTrack2Data() + decodeResult.getTrack3Data(),
                        decodeResult.getTrack1Length(),
                        decodeResult.getTrack2Length(),
                        decodeResult.getTrack3Length(),
                        decodeResult.getCardCrc(),
                        decodeResult.getAccountNo(),
                        decodeResult.getValidDate(),
                        decodeResult.getCardholderName(),
                        decodeResult.getCardOriginInfo(),
                        decodeResult.getKsn() + decodeResult.getCsn(),
                        decodeResult.getIcData(),
                        decodeResult.isIcCard(),
                        decodeResult.getMode(),
                        decodeResult.getPinBlock());
            }
            decodeResult = null;
        }
    };

    /**
     * Counts the jack as plugged only when both the state and microphone extras are at least 1, so
     * headphones without a microphone report false. For example, state 1 with microphone 0 gives
     * false. A null intent also gives false.
     */
    private static boolean isHeadsetPlugged(Intent intent) {
        boolean hasMicrophone = true;
        boolean plugged = false;
        if (intent != null) {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if (state < 1 || microphone < 1) {
                hasMicrophone = false;
            }
            plugged = hasMicrophone;
        }
        return plugged;
    }

    /**
     * Connects over the audio port only from STATE_DISCONNECTED; in any other state it logs and
     * returns without error, keeping the current device. Success sets STATE_CONNECTED, and the
     * device's KSN later arrives asynchronously through KsnCallback. On failure it resets the
     * state and rethrows, and callers report that as CONNECT_FAILED.
     */
    private void connectAudioDevice() throws Exception {
        // Any audio connect attempt clears the Bluetooth flag, so later getKSN and startCSwiper
        // calls take the audio path.
        this.bluetoothConnected = false;
        synchronized (this.state) {
            if (ConnectionState.STATE_DISCONNECTED != this.state) {
                this.logger.info("illegal audio state to connect!" + this.state);
            } else {
                try {
                    AudioPortV100ConnParams connParams = new AudioPortV100ConnParams(new KsnCallback());
                    this.device = driver.connect(context, connParams, new DeviceEventListener() {
                        @Override
                        public void onEvent(DeviceEvent deviceEvent, Handler handler) {
                            handleConnectionClose((ConnectionCloseEvent) deviceEvent, handler);
                        }

                        public void handleConnectionClose(ConnectionCloseEvent event, Handler handler) {
                            // When the driver reports the connection closed, the listener hears of
                            // an interruption and the device is torn down, leaving
                            // STATE_DISCONNECTED for the next connect.
                            CSwiper.this.handler.post(CSwiper.this.interruptNotifier);
                            CSwiper.this.disconnectAudio();
                        }

                        @Override
                        public Handler getUIHandler() {
                            return null;
                        }
                    });
                    this.state = ConnectionState.STATE_CONNECTED;
                } catch (Throwable t) {
                    this.logger.error("connect to audio device failed!", t);
                    this.state = ConnectionState.STATE_DISCONNECTED;
                    if (t instanceof Exception) {
                        throw ((Exception) t);
                    } else if (t instanceof Error) {
                        throw ((Error) t);
                    }
                }
            }
        }
    }

    /**
     * Stops the worker threads and device work first, then destroys the device if it is still
     * alive. The finally block clears device, state and the Bluetooth flag even when stopping or
     * destroying throws, so the next connect starts from STATE_DISCONNECTED.
     */
    private void disconnectAudio() {
        synchronized (this.state) {
            try {
                try {
                    this.stopCSwiper();
                } catch (Exception e) {
                    this.logger.info("stopCSwiper failed", e);
                }
            } finally {
                try {
                    if (this.device != null && this.device.isAlive()) {
                        this.device.destroy();
                    }
                } catch (Exception e) {
                    this.logger.info("failed to destroy audio device!", e);
                } finally {
                    this.device = null;
                    this.state = ConnectionState.STATE_DISCONNECTED;
                    bluetoothConnected = false;
                }
            }
        }
    }

    /**
     * Bluetooth path for the serial: it stores the CSN from the device info as serialNumber. On
     * any exception serialNumber keeps its previous value.
     */
    private void readDeviceSerial() {
        try {
            DeviceInfo deviceInfo = this.device.getDeviceInfo();
            deviceInfo.getKSN();
            this.serialNumber = deviceInfo.getCSN();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed in the audio connection parameters. Only onKsnReceived acts: it turns the KSN
     * reported by the device into serialNumber or into an error. The other callbacks ignore their
     * events.
     */
    private class KsnCallback implements AudioPortCallback {

        @Override
        public void onKsnReceived(String ksn) {
            // A null KSN is reported as KSN_READ_FAILED.
            if (ksn == null) {
                lastError = SwipError.KSN_READ_FAILED;
                handler.post(errorNotifier);
            } else {
                // a KSN made only of 0x3F bytes is treated as invalid
                int length = ksn.length() / 2;
                String str = "";
                // The pattern has one "3F" per two characters, so "3F3F3F" (length 6) matches
                // itself and is rejected. An odd-length string such as "3F3" builds only "3F" and
                // is accepted.
                for (int i = 0; i < length; i++) {
                    str = str + "3F";
                }
                // An empty KSN is also INVALID_KSN, and equalsIgnoreCase rejects the lowercase
                // "3f3f" as well.
                if (ksn.equals("") || ksn.equalsIgnoreCase(str)) {
                    lastError = SwipError.INVALID_KSN;
                    handler.post(errorNotifier);
                } else {
                    // A valid KSN becomes the cached serial and is delivered through ksnNotifier,
                    // which answers the getKSN call that started the connection.
                    serialNumber = ksn;
                    handler.post(ksnNotifier);
                }
            }
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onStateChanged(AudioPortState portState) {
        }

        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onError(int code, String message) {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onDataReceived(byte[] data, int length) {
        }

        @Override
        public void onDisconnected() {
        }
    }

    /**
     * With the priority set in registerHeadsetReceiver, it runs ahead of lower-priority receivers
     * of ordered broadcasts, and abortBroadcast keeps MEDIA_BUTTON broadcasts from reaching them.
     * It also follows HEADSET_PLUG transitions.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.intent.action.MEDIA_BUTTON")) {
                abortBroadcast();
            }
            if (intent.getAction().equalsIgnoreCase("android.intent.action.HEADSET_PLUG")) {
                boolean current = CSwiper.isHeadsetPlugged(intent);
                // On unplug it clears the serial and marks the connection disconnected without
                // destroying the device object, then notifies the listener.
                if (headsetPlugged && !current) {
                    headsetPlugged = false;
                    serialNumber = "";
                    state = ConnectionState.STATE_DISCONNECTED;
                    handler.post(unpluggedNotifier);
                } else if (!headsetPlugged && current) {
                    headsetPlugged = true;
                    serialNumber = "";
                    handler.post(pluggedNotifier);
                }
            }
        }
    }


    /**
     * Does nothing when the receiver is already registered. A registration error is only printed,
     * and the receiver field stays set.
     */
    private void registerHeadsetReceiver() {
        try {
            if (this.receiver == null) {
                this.receiver = new HeadsetReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                filter.addAction("android.intent.action.MEDIA_BUTTON");
                // 2147483647 is Integer.MAX_VALUE, the highest filter priority this value can
                // hold.
                filter.setPriority(2147483647);
                this.context.registerReceiver(this.receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If unregisterReceiver throws, the receiver field stays non-null.
     */
    private void unregisterHeadsetReceiver() {
        try {
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
            }
            this.receiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering a null receiver returns the last sticky HEADSET_PLUG intent without subscribing,
     * so this reads the current jack state synchronously. With no such intent it returns false.
     */
    private boolean isHeadsetConnected() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        return isHeadsetPlugged(this.context.registerReceiver(null, intentFilter));
    }

    /**
     * These three methods post Bluetooth progress to the listener on the handler thread and need a
     * non-null listener.
     */
    public void notifyBluetoothBounded() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onBluetoothBounded();
            }
        });
    }

    public void notifyBluetoothBounding() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onBluetoothBounding();
            }
        });
    }

    public void notifyNoBluetooth() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onDetectNoBlueTooth();
            }
        });
    }

    /**
     * True after a successful Bluetooth connect, and it selects the Bluetooth branch in getKSN and
     * startCSwiper. connectAudioDevice, disconnectAudio and disconnectBT clear it.
     */
    private boolean bluetoothConnected = false;

    @Override
    public void connectBluetoothDevice(final int nMode, final String strAddress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (state) {
                    notifyBluetoothBounding();
                    if (state == ConnectionState.STATE_DISCONNECTED) {
                        try {
                            device = driver.connect(context, new BlueToothV100ConnParams(strAddress), new DeviceEventListener() {
                                @Override
                                public void onEvent(DeviceEvent deviceEvent, Handler handler) {
                                    handleConnectionClose((ConnectionCloseEvent) deviceEvent, handler);
                                }

                                public void handleConnectionClose(ConnectionCloseEvent event, Handler handler) {
                                    // A closed link tells the listener of the interruption, tears
                                    // the device down and clears the flag.
                                    CSwiper.this.handler.post(interruptNotifier);
                                    disconnectAudio();
                                    bluetoothConnected = false;
                                }

                                @Override
                                @Deprecated
                                public Handler getUIHandler() {
                                    return null;
                                }
                            });

                            // State and flag are set only after connect returns a device, so a
                            // failed connect leaves the object disconnected.
                            state = ConnectionState.STATE_CONNECTED;
                            bluetoothConnected = true;
                            notifyBluetoothBounded();
                        } catch (Exception e) {
                            e.printStackTrace();
                            state = ConnectionState.STATE_DISCONNECTED;
                            notifyNoBluetooth();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void deleteCSwiper() {
        Log.d("sk", "deleteCSwiper");
        try {
            disconnectAudio();
            unregisterHeadsetReceiver();
            super.deleteCSwiper();
        } catch (Exception e) {
        }
    }

    @Override
    public void disconnectBT() {
        // Tears down whichever device is connected, audio or Bluetooth, through disconnectAudio.
        disconnectAudio();
        bluetoothConnected = false;
    }

    @Override
    public void doEmvApp() {
        emvThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (deviceType != DeviceType.ME11) {
                    EmvModule emvModule = (EmvModule) device.
                            getStandardModule(ModuleType.COMMON_EMV);
                    emvController = emvModule.getEmvTransController(new EmvControllerListener() {
                        @Override
                        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {

                        }

                        @Override
                        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                            try {
                                Log.d("sk", "onRequestOnline");
                                // Parses the data with the same fixed offsets as the contactless
                                // path in startCardRead. Data shorter than 63 bytes throws and is
                                // reported as ICC_FAILED by the catch below. ME30 then asks for a
                                // PIN using the stored cardInfo.
                                byte[] encryptData = emvTransInfo.getEncrypt_data();
                                String data = bytesToHex(encryptData);
                                String acctNo = bcdToString(encryptData, 0, 10);
                                String ksnCsn = data.substring(20, 68);
                                String cardCRC = data.substring(68, 76);
                                String data3 = data.substring(76, 92);
                                String validDate = bytesToAscii(encryptData, 46, 7).substring(0, 4);
                                String ksn = data.substring(106, 126);
                                String csn = ksn.substring(4);
                                int nSecondLen = ksnCsn.equals("") ? 0 : ksnCsn.length() / 2;
                                String str = data.substring(126);
                                decodeResult = new DecodeResult2(ksn, csn, acctNo, validDate, "", cardCRC, data3, 0, "", nSecondLen, ksnCsn, 0, "", true, str, DecodeResult2.MODE_DEFAULT);
                                if (deviceType == DeviceType.ME30) {
                                    try {
                                        startPinInput(acctNo, cardInfo);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        if (e2 instanceof ProcessTimeoutException) {
                                            handler.post(CSwiper.this.timeoutNotifier);
                                        } else {
                                            CSwiper.this.lastError = SwipError.ICC_FAILED;
                                            handler.post(CSwiper.this.errorNotifier);
                                        }
                                    }
                                } else {
                                    handler.post(CSwiper.this.decodeNotifier);
                                }
                            } catch (Exception e) {
                                lastError = SwipError.ICC_FAILED;
                                handler.post(errorNotifier);
                            }
                        }

                        @Override
                        public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo) throws Exception {
                            Log.d("sk", "onEmvFinished");
                            // On this path the end of the EMV flow and a fallback are both
                            // reported as interruptions, not as results.
                            handler.post(interruptNotifier);
                        }

                        @Override
                        public void onError(EmvTransController emvTransController, Exception e) {
                            Log.d("sk", "onError");
                            lastError = SwipError.ICC_FAILED;
                            handler.post(errorNotifier);
                        }

                        @Override
                        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
                            Log.d("sk", "onFallback");
                            handler.post(interruptNotifier);
                        }


                    });
                    // A null or empty amount becomes "0" so the BigDecimal constructor below does
                    // not throw.
                    if (cashbackAmount == null || cashbackAmount.equals("")) {
                        cashbackAmount = "0";
                    }
                    if (amount == null || amount.equals("")) {
                        amount = "0";
                    }
                    ((g) emvController).a(new BigDecimal(amount), new BigDecimal(cashbackAmount), true, ISOUtils.concat(cardInfo, cardMeta));
                } else if (deviceType == DeviceType.ME11) {
                    try {
                        // ME11 works over the audio port; connectAudioDevice only logs when a
                        // device is already connected.
                        connectAudioDevice();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lastError = SwipError.CONNECT_FAILED;
                        handler.post(errorNotifier);
                        return;
                    }
                    com.newland.me.d.c.c emvModule = (com.newland.me.d.c.c) CSwiper.this.device.
                            getStandardModule(ModuleType.COMMON_ME11EMV);
                    emvModule.getEmvTransController(new EmvControllerListener() {
                        @Override
                        public void onRequestSelectApplication(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onRequestTransferConfirm(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onRequestOnline(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {
                            // Builds an ME11-mode result from the same fixed layout and posts it.
                            // onEmvFinished below does the same, so each of the two callbacks
                            // posts its own decode result.
                            byte[] encryptData = emvTransInfo.getEncrypt_data();
                            String data = bytesToHex(encryptData);
                            String acctNo = bcdToString(encryptData, 0, 10);
                            String ksnCsn = data.substring(20, 68);
                            String cardCRC = data.substring(68, 76);
                            String data3 = data.substring(76, 92);
                            String validDate = bytesToAscii(encryptData, 46, 7).substring(0, 4);
                            String ksn = data.substring(106, 126);
                            String csn = ksn.substring(4);
                            int nSecondLen = ksnCsn.equals("") ? 0 : ksnCsn.length() / 2;
                            String str = data.substring(126);
                            decodeResult = new DecodeResult2(ksn, csn, acctNo, validDate, "", cardCRC, data3, 0, "", nSecondLen, ksnCsn, 0, "", true,
                                    str, DecodeResult2.MODE_ME11);
                            handler.post(decodeNotifier);
                        }

                        @Override
                        public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo) throws Exception {
                            byte[] encryptData = emvTransInfo.getEncrypt_data();
                            String data = bytesToHex(encryptData);
                            String acctNo = bcdToString(encryptData, 0, 10);
                            String ksnCsn = data.substring(20, 68);
                            String cardCRC = data.substring(68, 76);
                            String data3 = data.substring(76, 92);
                            String validDate = bytesToAscii(encryptData, 46, 7).substring(0, 4);
                            String ksn = data.substring(106, 126);
                            String csn = ksn.substring(4);
                            int nSecondLen = ksnCsn.equals("") ? 0 : ksnCsn.length() / 2;
                            String str = data.substring(126);
                            decodeResult = new DecodeResult2(ksn, csn, acctNo, validDate, "", cardCRC, data3, 0, "", nSecondLen, ksnCsn, 0, "", true,
                                    str, DecodeResult2.MODE_ME11);
                            handler.post(decodeNotifier);
                        }

                        @Override
                        public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
                        }

                        @Override
                        public void onError(EmvTransController emvTransController, Exception e) {
                            // Errors reported by the ME11 EMV module become ICC_FAILED.
                            lastError = SwipError.ICC_FAILED;
                            handler.post(errorNotifier);
                        }
                    }).startEmv(new BigDecimal(amount), new BigDecimal(cashbackAmount), true);
                }
            }
        });
        // The thread is not joined; stopCSwiper interrupts it through the emvThread field.
        emvThread.start();
    }

    @Override
    protected CNLSwiperListener getDelegate() {
        return this.listener;
    }

    @Override
    public void getKSN() {
        // Resolves the serial on a new thread, checking in order. On Bluetooth it reads the serial
        // from device info and posts it. With no jack and microphone it posts waitingNotifier. A
        // cached serial is posted directly. Otherwise an audio connect starts and KsnCallback
        // later posts the KSN or an error. If the state is already connected while the serial is
        // empty, the connect only logs and nothing is posted.
        ksnThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothConnected) {
                    readDeviceSerial();
                    handler.post(CSwiper.this.ksnNotifier);
                } else if (!isHeadsetConnected()) {
                    handler.post(CSwiper.this.waitingNotifier);
                } else if (!serialNumber.equals("")) {
                    handler.post(CSwiper.this.ksnNotifier);
                } else {
                    try {
                        connectAudioDevice();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lastError = SwipError.CONNECT_FAILED;
                        handler.post(errorNotifier);
                    }
                }
            }
        });
        ksnThread.start();
    }

    /**
     * Result of the last ME11 openCardReader call made in startCSwiper.
     */
    private ME11SwipResult swipResult;

    /**
     * ME11 extension module, looked up from the device on each audio read.
     */
    private ME11External me11External;

    @Override
    public boolean isDevicePresent() {
        // Reflects only the state field, which HeadsetReceiver also resets to disconnected on
        // unplug.
        return ConnectionState.STATE_CONNECTED == this.state;
    }

    /**
     * Set by stopCSwiper and cleared before each audio read. It lets that read's catch block stay
     * silent for the exceptions that stopping produces.
     */
    private boolean stopped = false;

    @Override
    public void sendOnlineProcessResult(String onlineProcessResult) {

        if (onlineProcessResult != null) {
            TLVPackage tlvPackage = ISOUtils.newTlvPackage();
            tlvPackage.unpack(ISOUtils.hex2byte(onlineProcessResult));
            SecondIssuanceRequest secondIssuanceRequest = new SecondIssuanceRequest();
            secondIssuanceRequest.setIssuerScriptTemplate1(tlvPackage.getValue(0x71));
            secondIssuanceRequest.setIssuerScriptTemplate2(tlvPackage.getValue(0x72));
            secondIssuanceRequest.setIssuerAuthenticationData(tlvPackage.getValue(0x91));
            if (emvController != null) {
                emvController.secondIssuance(secondIssuanceRequest);
            }
        }
    }

    @Override
    public void setAmount(String amount, String cashbackAmount, String ip) {
        // amount is in minor units and converted by formatAmount, so "1234" is stored as "12.34";
        // cashbackAmount is stored unchanged.
        this.amount = formatAmount(amount);
        this.cashbackAmount = cashbackAmount;
    }

    @Override
    protected void setDelegate(CNLSwiperListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPosTime(Date dt) {
        // Needs a connected device. Any failure, including a null device, is only printed.
        try {
            this.device.setDeviceDate(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startCSwiper(final int ksnType, final byte[] cardInfo, final byte[] cardMeta, final byte[] pinKey, final int timeOut) {

        swipThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored before the read so doEmvApp can use them when a contact card is found.
                CSwiper.this.cardInfo = cardInfo;
                CSwiper.this.cardMeta = cardMeta;
                if (bluetoothConnected) {
                    startCardRead(cardInfo, cardMeta);
                } else {
                    try {
                        connectAudioDevice();
                        // deviceType is refreshed on each audio read, and doEmvApp's choice of
                        // path depends on it.
                        deviceType = device.getDeviceInfo().getPID();
                    } catch (Exception e) {
                        e.printStackTrace();
                        lastError = SwipError.CONNECT_FAILED;
                        handler.post(errorNotifier);
                        return;
                    }
                    try {
                        // Cleared before the blocking read, so only a stop during this read
                        // silences its exceptions.
                        stopped = false;
                        me11External = (ME11External) device.getExModule("ME11_EXTERNAL");
                        handler.post(waitCardNotifier);
                        swipResult = me11External.openCardReader(new ModuleType[]{
                                        ModuleType.COMMON_SWIPER,
                                        ModuleType.COMMON_ICCARD
                                },
                                timeOut,
                                TimeUnit.SECONDS,
                                new SwiperReadModel[]{
                                        SwiperReadModel.READ_SECOND_TRACK,
                                        SwiperReadModel.READ_THIRD_TRACK
                                },
                                (byte) 100, "BY_JIFUBAO_MODEL",
                                new WorkingKey(WORKING_KEY_INDEX),
                                pinKey,
                                cardInfo, cardMeta);
                        // A null result or any result type other than SUCCESS is SWIPE_FAILED. A
                        // success from a reader other than swipe or contact is SWIPE_FAILED too.
                        if (swipResult != null && swipResult.getRsltType() == SwipResultType.SUCCESS) {
                            ModuleType[] readTypes = swipResult.getReadModels();
                            if (readTypes[0] == ModuleType.COMMON_ICCARD) {
                                handler.post(iccNotifier);
                            } else if (readTypes[0] == ModuleType.COMMON_SWIPER) {
                                byte[] ksnTemp = swipResult.getKsn();
                                String ksnStr = ksnTemp == null ? "" : bytesToHex(ksnTemp);
                                String ksnCard = ksnStr.length() < 20 ? "" : ksnStr.substring(4);
                                byte[] s2Temp = swipResult.getSecondTrackData();
                                String strSecondString = s2Temp == null ? "" : bytesToHex(s2Temp);
                                int nSecondLen = strSecondString.equals("") ? 0 : strSecondString.length() / 2;
                                byte[] temp3 = swipResult.getThirdTrackData();
                                String strThirdString = temp3 == null ? "" : bytesToHex(temp3);
                                int nThirdLen = strThirdString.equals("") ? 0 : strThirdString.length() / 2;
                                byte[] tempExtInfo = swipResult.getExtInfo();
                                // This local cardInfo holds the ext-info hex string and shadows
                                // the byte[] parameter inside this branch. The cardCRC and origin
                                // split is the same as in startCardRead.
                                String cardInfo = tempExtInfo == null ? "" : bytesToHex(tempExtInfo);
                                String cardCRC = cardInfo.length() < 12 ? "" : cardInfo.substring(0, 8);
                                String cardOriginInfo = cardInfo.length() < 12 ? "" : cardInfo.substring(8);
                                String acctNo = swipResult.getAccount().getAcctNo() == null ? "" : swipResult.getAccount().getAcctNo();
                                String validDate = swipResult.getValidDate() == null ? "" : swipResult.getValidDate();
                                decodeResult = new DecodeResult2(ksnStr, ksnCard, acctNo, validDate, "", cardCRC,
                                        cardOriginInfo, 0, "", nSecondLen, strSecondString, nThirdLen, strThirdString,
                                        false, "", DecodeResult2.MODE_DEFAULT);
                                handler.post(decodeNotifier);
                            } else {
                                lastError = SwipError.SWIPE_FAILED;
                                handler.post(errorNotifier);
                            }
                        } else {
                            lastError = SwipError.SWIPE_FAILED;
                            handler.post(errorNotifier);
                        }
                    } catch (Exception e) {
                        // While stopped, InterruptedException and NullPointerException are dropped
                        // silently, since stopCSwiper interrupts this thread and disconnectAudio
                        // clears the device. Otherwise an InterruptedException posts
                        // interruptNotifier and any other exception posts SWIPE_EXCEPTION. For
                        // example, stopped false with an IOException gives SWIPE_EXCEPTION.
                        if (!stopped || !(e instanceof InterruptedException)) {
                            if (!stopped || !(e instanceof NullPointerException)) {
                                if (e instanceof InterruptedException) {
                                    handler.post(interruptNotifier);
                                } else {
                                    lastError = SwipError.SWIPE_EXCEPTION;
                                    handler.post(errorNotifier);
                                }
                            }
                        }
                    }
                }
            }
        });
        swipThread.start();
    }

    @Override
    public void stopCSwiper() {
        Log.d("sk", "stopCSwiper");
        // Set before the interrupts, so a read that fails because of them sees stopped as true in
        // its catch block.
        stopped = true;
        try {
            if (ksnThread != null) {
                ksnThread.interrupt();
                ksnThread = null;
            }
            if (swipThread != null) {
                swipThread.interrupt();
                swipThread = null;
            }
            if (emvThread != null) {
                emvThread.interrupt();
                emvThread = null;
            }
            if (pendingThread != null) {
                pendingThread.interrupt();
                pendingThread = null;
            }
        } catch (Exception e) {
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (device != null) {
                            device.cancelCurrentExecute();
                        }
                        device.reset();
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

}
