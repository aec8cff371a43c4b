// Stand-in for the Whty (天喻) Bluetooth card reader and its vendor controller (SDK core absent): tells its listener what the reader does with the card a run presents through present(...).
package com.cylalix.impay.device;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public class CWhtySwiperControllerImpl {

    private static final Object lock = new Object();
    /** The card put to the reader by present(...): pan, track2, track3, expiry, field 55, PIN. */
    private static String[] presented;
    private static boolean stopped;

    private Context context;
    private CWhtySwiperStateChangedListener listener;
    /** 1: the reader takes the PIN on its keypad; 2: no keypad, no PIN block. */
    private int mode;
    private String address;
    private boolean connected;
    private boolean waiting;
    private String amount = "";

    /**
     * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
     * the chip's field 55 in hex (null for a stripe card) and the PIN keyed on the reader (mode 1).
     */
    public static void present(String pan, String track2, String track3, String expiry, String icField55, String pin) {
        synchronized (lock) {
            presented = new String[]{pan, track2, track3, expiry, icField55, pin};
            lock.notifyAll();
        }
    }

    public CWhtySwiperControllerImpl(Context context, CWhtySwiperStateChangedListener listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    public boolean connectBluetoothDevice(int timeout, String address) {
        listener.onBluetoothBounding();
        connected = BluetoothAdapter.checkBluetoothAddress(address);
        if (connected) {
            this.address = address;
            listener.onBluetoothBounded();
        } else {
            listener.onDetectNoBlueTooth();
        }
        return connected;
    }

    public boolean isDevicePresent() {
        return connected;
    }

    /** The reader's KSN: its address digits, zeros to the 20 hex digits of a KSN. */
    public String getCSwiperKsn() {
        if (!connected) {
            listener.onNoDeviceDetected();
            return null;
        }
        String ksn = ksn();
        listener.onGetKsnCompleted(ksn);
        return ksn;
    }

    private String ksn() {
        return address.replace(":", "") + "00000000";
    }

    public void disconnectBT() {
        if (connected) {
            connected = false;
            stopCSwiper();
            listener.onDeviceUnplugged();
        }
    }

    public void setAmount(String amount, String cashbackAmount, String currencyTypeUnit, int currencyType) {
        this.amount = amount;
    }

    /**
     * Returns at once; the reader waits (timeout in minutes) for a presented card, then reports it.
     */
    public void startCSwiper(final int timeout, final byte[] random, final byte[] appendData, int flag) {
        if (!connected) {
            listener.onNoDeviceDetected();
            return;
        }
        synchronized (lock) {
            stopped = false;
            waiting = true; // from here a stop cancels the read, even before its thread waits
        }
        listener.onWaitingForCardSwipe();
        new Thread() {
            @Override
            public void run() {
                readCard(timeout, random, appendData);
            }
        }.start();
    }

    private void readCard(int timeout, byte[] random, byte[] appendData) {
        String[] card;
        long end = System.currentTimeMillis() + Math.max(timeout, 1) * 60000L;
        synchronized (lock) {
            try {
                while (presented == null && !stopped && connected) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        listener.onTimeout();
                        return;
                    }
                    lock.wait(left);
                }
            } catch (InterruptedException e) {
                listener.onInterrupted();
                return;
            } finally {
                waiting = false;
            }
            if (stopped || !connected) {
                listener.onTradeCancel();
                return;
            }
            card = presented;
            presented = null;
        }
        boolean ic = card[4] != null;
        if (ic) {
            listener.onDetectIcc();
        } else {
            listener.onCardSwipeDetected();
        }
        listener.onDecodingStart();
        if (card[0] == null || (card[1] == null && !ic)) {
            listener.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
            return;
        }
        String t2 = card[1] == null ? "" : card[1];
        String t3 = card[2] == null ? "" : card[2];
        String pinBlock = (mode == 1 && card[5] != null) ? pinBlock(card[5], card[0]) : "";
        listener.onDecodeCompleted("", ksn(), hex((t2 + t3).getBytes()), 0, t2.length(), t3.length(),
                hex(random), card[0], card[3], "", ic ? "1" : "0", hex(mac(appendData)), ic ? card[4] : "", ic,
                pinBlock, ic ? "1" : "0");
    }

    public void stopCSwiper() {
        synchronized (lock) {
            if (waiting) {
                stopped = true;
                lock.notifyAll();
            }
        }
    }

    /** ISO 9564 format 0 block (PIN field XOR the 12 PAN digits before the check digit), in clear. */
    private static String pinBlock(String pin, String pan) {
        String p = "0" + pin.length() + pin;
        while (p.length() < 16) {
            p += "F";
        }
        String a = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(Integer.toHexString(Character.digit(p.charAt(i), 16) ^ Character.digit(a.charAt(i), 16)).toUpperCase());
        }
        return sb.toString();
    }

    /** The data XOR-folded into 8 bytes (the reader's MAC key stays in the reader). */
    private static byte[] mac(byte[] data) {
        byte[] m = new byte[8];
        for (int i = 0; data != null && i < data.length; i++) {
            m[i % 8] ^= data[i];
        }
        return m;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
