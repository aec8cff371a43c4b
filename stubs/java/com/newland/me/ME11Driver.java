// Stands for the Newland ME-series reader driver (com.newland.me, core absent): an ME11 on the audio jack or an ME30 (PIN pad) over Bluetooth, answering with the reader and card a run presents through present(...).
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.newland.me.d.c.c;
import com.newland.me.d.c.g;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceType;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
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
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public class ME11Driver implements DeviceDriver {

    private static final Object lock = new Object();
    /** The reader's KSN (hex, 10 bytes) as last presented; null while no reader answers. */
    private static String readerKsn;
    /** The card put to the reader: pan, track2, track3, expiry YYMM, field 55 hex (null: stripe only), PIN. */
    private static String[] presented;

    /**
     * A run puts a reader with this KSN on the link and (pan not null) a card to it: card number,
     * track 2 and 3 (null if absent), expiry YYMM, the chip's field 55 TLV in hex (null for a
     * stripe card) and the PIN the cardholder keys on an ME30 (null: the entry is cancelled).
     * The card wait in progress (or the next one) takes the card.
     */
    public static void present(String ksn, String pan, String track2, String track3, String expiry, String icField55, String pin) {
        synchronized (lock) {
            readerKsn = ksn;
            presented = pan == null ? null : new String[]{pan, track2, track3, expiry, icField55, pin};
            lock.notifyAll();
        }
    }

    @Override
    public Device connect(Context context, Object connParams, DeviceEventListener closeListener) throws Exception {
        String ksn;
        synchronized (lock) {
            ksn = readerKsn;
        }
        if (ksn == null) {
            throw new Exception("no reader answers");
        }
        if (connParams instanceof BlueToothV100ConnParams) {
            if (!BluetoothAdapter.checkBluetoothAddress(((BlueToothV100ConnParams) connParams).getAddress())) {
                throw new Exception("bad Bluetooth address");
            }
            return new ReaderDevice(context, DeviceType.ME30, ksn, closeListener);
        }
        ReaderDevice device = new ReaderDevice(context, DeviceType.ME11, ksn, closeListener);
        ((AudioPortV100ConnParams) connParams).getCallback().onKsnReceived(ksn);
        return device;
    }

    /** The connected reader with all its modules. */
    public static class ReaderDevice implements Device, CardReader, Swiper, PinInput, EmvModule, QPBOCModule, ME11External {
        private Context context;
        private DeviceType type;
        private String ksn;
        private DeviceEventListener closeListener;
        private BroadcastReceiver removedReceiver;
        private volatile boolean alive = true;
        private volatile boolean cancelled;
        /** The card in the reader for the current transaction. */
        private String[] card;

        ReaderDevice(Context context, DeviceType type, String ksn, DeviceEventListener closeListener) {
            this.context = context;
            this.type = type;
            this.ksn = ksn;
            this.closeListener = closeListener;
            // the reader leaves: jack pulled (ME11) or the Bluetooth link dropped (ME30)
            removedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.getIntExtra("state", 0) != 0) {
                        return;
                    }
                    closed();
                }
            };
            IntentFilter filter = new IntentFilter(type == DeviceType.ME11 ? Intent.ACTION_HEADSET_PLUG : BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.registerReceiver(removedReceiver, filter);
        }

        private void closed() {
            if (!alive) {
                return;
            }
            destroy();
            if (closeListener != null) {
                closeListener.onEvent(new ConnectionCloseEvent(), null);
            }
        }

        /**
         * Waits for the presented card: returns it, null when cancelled, throws
         * ProcessTimeoutException when the wait runs out (on the device clock) or the link is gone.
         */
        String[] waitCard(long timeoutMillis) throws InterruptedException {
            long end = SystemClock.uptimeMillis() + timeoutMillis;
            synchronized (lock) {
                cancelled = false;
                while (presented == null) {
                    if (cancelled) {
                        return null;
                    }
                    if (!alive) {
                        throw new ProcessTimeoutException("reader removed");
                    }
                    if (SystemClock.uptimeMillis() >= end) {
                        throw new ProcessTimeoutException("no card");
                    }
                    lock.wait(20);
                }
                card = presented;
                presented = null;
                return card;
            }
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo(type, ksn, ksn);
        }

        @Override
        public Object getStandardModule(ModuleType moduleType) {
            if (moduleType == ModuleType.COMMON_ME11EMV) {
                return new c(this);
            }
            return this;
        }

        @Override
        public Object getExModule(String name) {
            return this;
        }

        @Override
        public boolean isAlive() {
            return alive;
        }

        @Override
        public void destroy() {
            alive = false;
            try {
                context.unregisterReceiver(removedReceiver);
            } catch (IllegalArgumentException e) {
                // already gone
            }
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void cancelCurrentExecute() {
            synchronized (lock) {
                cancelled = true;
                lock.notifyAll();
            }
        }

        @Override
        public void reset() {
            card = null;
        }

        @Override
        public void setDeviceDate(Date date) {
        }

        // ---- ME30: card wait, stripe, PIN pad, chip

        @Override
        public void openCardReader(String showMsg, final ModuleType[] types, final long timeout, final TimeUnit unit,
                final DeviceEventListener listener) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OpenCardReaderEvent event;
                    try {
                        String[] c = waitCard(unit.toMillis(timeout));
                        if (c == null) {
                            event = new OpenCardReaderEvent(new ModuleType[0], null);
                        } else {
                            event = new OpenCardReaderEvent(new ModuleType[]{c[4] != null ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER}, null);
                        }
                    } catch (Exception e) {
                        event = new OpenCardReaderEvent(null, e);
                    }
                    listener.onEvent(event, null);
                }
            }).start();
        }

        @Override
        public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String algorithm, byte[] cardInfo, byte[] cardMeta) {
            return tracks();
        }

        private SwipResult tracks() {
            if (card == null) {
                return new SwipResult(null, null, null, null, null, null);
            }
            byte[] t2 = packTrack(card[1]);
            byte[] t3 = card[2] == null ? null : packTrack(card[2]);
            return new SwipResult(ksnBytes(), t2, t3, ISOUtils.concat(crc(card[1]), fold(card[1])), card[0], card[3]);
        }

        @Override
        public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType,
                String acctNo, int maxLen, byte[] cardData, boolean confirm, String showMsg, long timeout, TimeUnit unit) {
            if (card == null || card[5] == null) {
                return null;
            }
            return new PinInputEvent(pinBlock(card[5], acctNo), ksnBytes());
        }

        @Override
        public EmvTransController getEmvTransController(EmvControllerListener listener) {
            return new g(this, listener);
        }

        @Override
        public EmvTransInfo startQPBOCByJIFU(BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline, byte[] data) throws Exception {
            return new EmvTransInfo(15, chipBlock());
        }

        // ---- ME11: one call waits for the card and reads the stripe

        @Override
        public ME11SwipResult openCardReader(ModuleType[] types, int timeout, TimeUnit unit, SwiperReadModel[] models, byte flag,
                String algorithm, WorkingKey key, byte[] pinKey, byte[] cardInfo, byte[] cardMeta) throws InterruptedException {
            String[] c;
            try {
                c = waitCard(unit.toMillis(timeout));
            } catch (ProcessTimeoutException e) {
                return new ME11SwipResult(SwipResultType.TIMEOUT, null, null);
            }
            if (c == null) {
                return null;
            }
            if (c[4] != null) {
                return new ME11SwipResult(SwipResultType.SUCCESS, new ModuleType[]{ModuleType.COMMON_ICCARD}, null);
            }
            return new ME11SwipResult(SwipResultType.SUCCESS, new ModuleType[]{ModuleType.COMMON_SWIPER}, tracks());
        }

        /**
         * The block the chip gives for the online request: account BCD (10 bytes), track 2 (24),
         * CRC (4), origin info (8), expiry ASCII (7), KSN (10), then field 55.
         */
        public byte[] chipBlock() {
            if (card == null || card[4] == null) {
                return null;
            }
            byte[] acct = ISOUtils.hex2byte(pad(card[0], 20));
            byte[] t2 = ISOUtils.hex2byte(pad(card[1].replace('=', 'D'), 48));
            byte[] exp = pad(card[3], 7).replace('F', ' ').getBytes();
            byte[] b = ISOUtils.concat(ISOUtils.concat(acct, t2), ISOUtils.concat(crc(card[1]), fold(card[1])));
            b = ISOUtils.concat(ISOUtils.concat(b, exp), ksnBytes());
            return ISOUtils.concat(b, ISOUtils.hex2byte(card[4]));
        }

        private byte[] ksnBytes() {
            return ISOUtils.hex2byte(pad(ksn, 20).substring(0, 20));
        }

        private static String pad(String s, int len) {
            StringBuilder sb = new StringBuilder(s);
            while (sb.length() < len) {
                sb.append('F');
            }
            return sb.toString();
        }

        private static byte[] packTrack(String track) {
            String t = track.replace('=', 'D');
            return ISOUtils.hex2byte(t.length() % 2 == 0 ? t : t + "F");
        }

        private static byte[] crc(String track) {
            CRC32 crc = new CRC32();
            crc.update(track.getBytes());
            long v = crc.getValue();
            return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }

        private static byte[] fold(String track) {
            byte[] m = new byte[8];
            byte[] d = track.getBytes();
            for (int i = 0; i < d.length; i++) {
                m[i % 8] ^= d[i];
            }
            return m;
        }

        /**
         * Builds an ISO 9564 format 0 PIN block in clear and ignores the working key, whereas a
         * real PIN pad returns the block encrypted. The PIN field is "0", the PIN length, the
         * digits and F padding to 16; the account field is 0000 followed by the 12 PAN digits
         * before the check digit. For example, PIN 1234 and PAN 6225880112345678 give
         * 041234FFFFFFFFFF XOR 0000588011234567 = 04126C7FEEDCBA98.
         */
        private static byte[] pinBlock(String pin, String pan) {
            String p = "0" + pin.length() + pin;
            while (p.length() < 16) {
                p += "F";
            }
            String digits = pan.length() > 12 ? pan.substring(pan.length() - 13, pan.length() - 1) : pan;
            String a = "0000" + pad(digits, 12).replace('F', '0');
            byte[] pb = ISOUtils.hex2byte(p);
            byte[] ab = ISOUtils.hex2byte(a);
            for (int i = 0; i < 8; i++) {
                pb[i] ^= ab[i];
            }
            return pb;
        }
    }
}
