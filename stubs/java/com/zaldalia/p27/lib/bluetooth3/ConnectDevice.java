// Stand-in for the P27 reader's classic Bluetooth link (vendor transport, absent): answers BlueManager's frames as the reader would, with the card a run presents through present(...).
package com.zaldalia.p27.lib.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.model.TLVModel;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectDevice {

    private static final Object lock = new Object();
    /** The card put to the reader by present(...), taken by the next swipe wait. */
    private static String[] presented;
    private static boolean cancelled;

    private boolean connected;
    private DcBleDevice connDevice;
    private String address = "";
    /** The card in the reader for the current transaction: pan, track2, track3, expiry (YYMM), field 55. */
    private String[] card;

    /**
     * A run puts a card to the reader: card number, track 2 and 3 (null if absent), expiry YYMM,
     * and the chip's field 55 TLV in hex (null for a magnetic-stripe card). The swipe that waits
     * (or the next one) takes it.
     */
    public static void present(String pan, String track2, String track3, String expiry, String icField55) {
        synchronized (lock) {
            presented = new String[]{pan, track2, track3, expiry, icField55};
            lock.notifyAll();
        }
    }

    public void connectDevice(String address, Context context, long outTime) {
        connected = BluetoothAdapter.checkBluetoothAddress(address);
        if (connected) {
            this.address = address;
            connDevice = new DcBleDevice(address, address, "");
        }
    }

    public boolean isDeviceConnected() {
        return connected;
    }

    public DcBleDevice getConnDevice() {
        return connDevice;
    }

    public boolean disconnectDevice() {
        connected = false;
        synchronized (lock) {
            lock.notifyAll();
        }
        return true;
    }

    /**
     * Sends a frame and blocks for the reader's answer frame; null when the link is down or the
     * frame is bad, the two bytes "07" when the reader's wait runs out.
     */
    public byte[] sendData(byte[] order, int outTime) {
        if (!connected || !frameOk(order)) {
            return null;
        }
        char cmd1 = (char) (order[5] & 0xFF);
        char cmd2 = (char) (order[6] & 0xFF);
        char ssc = (char) (order[7] & 0xFF);
        int dataLen = ((order[2] & 0xFF) << 8) + (order[3] & 0xFF);
        byte[] apdu = new byte[dataLen - 4];
        System.arraycopy(order, 8, apdu, 0, apdu.length);
        Map<String, String> req = tlvMap(apdu);
        switch ((cmd1 << 8) | cmd2) {
            case 0xF101:
                return deviceInfo(cmd1, cmd2, ssc);
            case 0xD121:
                return waitCard(cmd1, cmd2, ssc, req, outTime);
            case 0xD122:
                return readStripe(cmd1, cmd2, ssc);
            case 0x1C05:
                return readChip(cmd1, cmd2, ssc, req);
            case 0x1C06:
                return issuerResult(cmd1, cmd2, ssc, req);
            case 0x1E05:
                return mac(cmd1, cmd2, ssc, req);
            case 0x1D08:
                cancel();
                return answer(cmd1, cmd2, ssc, "00", "");
            default:
                return answer(cmd1, cmd2, ssc, "01", "");
        }
    }

    /**
     * Sends a frame without waiting: a cancel (1D 08) ends the swipe wait in progress.
     */
    public int sendData_onlySend(byte[] order, int outTime) {
        if (!connected || !frameOk(order)) {
            return 0;
        }
        if ((order[5] & 0xFF) == 0x1D && (order[6] & 0xFF) == 0x08) {
            cancel();
        }
        return order.length;
    }

    private void cancel() {
        synchronized (lock) {
            cancelled = true;
            lock.notifyAll();
        }
    }

    /** Device number (tag 01, hex: the app reads it with the KSN as hex), personalised, model name, KSN (tag 07). */
    private byte[] deviceInfo(char cmd1, char cmd2, char ssc) {
        String digits = address.replace(":", "");
        String name = ascii("P27");
        while (name.length() < 32) {
            name += "FF";
        }
        String tlv = tlv("01", ascii(digits + "0000")) + tlv("02", "00") + tlv("06", name) + tlv("07", ascii(digits));
        return answer(cmd1, cmd2, ssc, "00", tlv);
    }

    /**
     * Waits for a card (or a cancel, or the reader's timeout, tag 02 in seconds); answers in tag 01
     * the card kind: 2 chip, 1 stripe (mode 1 asks for the stripe only).
     */
    private byte[] waitCard(char cmd1, char cmd2, char ssc, Map<String, String> req, int outTime) {
        int mode = req.get("01") == null ? 3 : Integer.parseInt(req.get("01"), 16);
        long seconds = req.get("02") == null ? outTime : Math.min(outTime, Integer.parseInt(req.get("02"), 16));
        long end = System.currentTimeMillis() + seconds * 1000;
        synchronized (lock) {
            cancelled = false;
            while (presented == null && !cancelled && connected) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return new byte[]{0x30, 0x37};
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    return null;
                }
            }
            if (!connected) {
                return null;
            }
            if (cancelled) {
                cancelled = false;
                return answer((char) 0x1D, (char) 0x08, ssc, "00", "");
            }
            card = presented;
            presented = null;
        }
        boolean chip = card[4] != null && mode != 1;
        return answer(cmd1, cmd2, ssc, "00", tlv("01", chip ? "02" : "01"));
    }

    /**
     * Reads the stripe: 04 random, 05 card number, 08/09 track lengths, 0A tracks 2 and 3,
     * 0C expiry. A chip card's stripe is answered with status 09 (use the chip).
     */
    private byte[] readStripe(char cmd1, char cmd2, char ssc) {
        if (card == null || card[1] == null) {
            return answer(cmd1, cmd2, ssc, "06", "");
        }
        String t2 = card[1];
        String t3 = card[2] == null ? "" : card[2];
        String tlv = tlv("01", "00") + tlv("04", random()) + tlv("05", bcd(card[0]))
                + tlv("08", hexByte(t2.length())) + tlv("09", hexByte(t3.length()))
                + tlv("0A", ascii(t2 + t3)) + tlv("0C", ascii(card[3]));
        return answer(cmd1, cmd2, ssc, card[4] != null ? "09" : "00", tlv);
    }

    /**
     * Runs the chip's first pass: the presented field 55 with the terminal's tags from the
     * request (amount, date, type, unpredictable number) laid over it.
     */
    private byte[] readChip(char cmd1, char cmd2, char ssc, Map<String, String> req) {
        if (card == null || card[4] == null) {
            return answer(cmd1, cmd2, ssc, "06", "");
        }
        String random = random();
        Map<String, String> emv = tlvMap(DCCharUtils.hexString2ByteArray(card[4]));
        Map<String, String> term = tlvMap(DCCharUtils.hexString2ByteArray(req.get("01") == null ? "" : req.get("01")));
        for (String t : new String[]{"9A", "9F21", "9F02", "9F03", "9C"}) {
            if (term.get(t) != null) {
                emv.put(t, term.get(t));
            }
        }
        emv.put("9F37", random);
        String f55 = "";
        for (Map.Entry<String, String> e : emv.entrySet()) {
            f55 += tlv(e.getKey(), e.getValue());
        }
        String con = f55 + tlv("5A", bcd(card[0])) + tlv("57", bcd(card[1].replace('=', 'D')))
                + tlv("5F24", card[3] + "31") + tlv("DF75", "09");
        String tlv = tlv("01", f55) + tlv("02", random) + tlv("03", con) + tlv("04", "")
                + tlv("05", card[3]) + tlv("06", ascii(card[1])) + tlv("07", bcd(card[0]));
        return answer(cmd1, cmd2, ssc, "00", tlv);
    }

    /**
     * Second pass with the issuer's answer (tag 01): DF75 01 when the authorisation response
     * code (8A) is "00", else 02; the card leaves the reader.
     */
    private byte[] issuerResult(char cmd1, char cmd2, char ssc, Map<String, String> req) {
        Map<String, String> host = tlvMap(DCCharUtils.hexString2ByteArray(req.get("01") == null ? "" : req.get("01")));
        String result = "3030".equals(host.get("8A")) ? "01" : "02";
        card = null;
        return answer(cmd1, cmd2, ssc, "00", tlv("01", tlv("DF75", result)));
    }

    /**
     * MAC of tag 01: the data XOR-folded into 8 bytes (the reader's key stays in the reader).
     */
    private byte[] mac(char cmd1, char cmd2, char ssc, Map<String, String> req) {
        byte[] data = DCCharUtils.hexString2ByteArray(req.get("01") == null ? "" : req.get("01"));
        byte[] m = new byte[8];
        for (int i = 0; i < data.length; i++) {
            m[i % 8] ^= data[i];
        }
        return answer(cmd1, cmd2, ssc, "00", tlv("01", DCCharUtils.showResult16Str(m)));
    }

    private static byte[] answer(char cmd1, char cmd2, char ssc, String sw, String tlvHex) {
        byte[] body = DCCharUtils.hexString2ByteArray(ascii(sw) + tlvHex);
        return DCPackageOrder.getLRCSendOrder('L', 'K', '/', cmd1, cmd2, ssc, body, '\3');
    }

    private static boolean frameOk(byte[] order) {
        if (order == null || order.length < 10) {
            return false;
        }
        int dataLen = ((order[2] & 0xFF) << 8) + (order[3] & 0xFF);
        if (dataLen < 4 || order.length != dataLen + 6) {
            return false;
        }
        byte lrc = 0;
        for (int i = 2; i < dataLen + 5; i++) {
            lrc ^= order[i];
        }
        return lrc == order[dataLen + 5];
    }

    private static Map<String, String> tlvMap(byte[] b) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        ArrayList<TLVModel> list = DCCharUtils.praseTLVStr(b);
        if (list != null) {
            for (TLVModel t : list) {
                String tag = t.getTLen() == 1 ? hexByte(t.getTag()) : hexByte(t.getTag()) + hexByte(t.getTag2());
                m.put(tag, t.getValue());
            }
        }
        return m;
    }

    private static String tlv(String tag, String valueHex) {
        int l = valueHex.length() / 2;
        String len = l < 0x80 ? hexByte(l) : (l < 0x100 ? "81" + hexByte(l) : "82" + hexByte(l >> 8) + hexByte(l & 0xFF));
        return tag + len + valueHex;
    }

    private static String hexByte(int v) {
        return DCCharUtils.showResult16Str(new byte[]{(byte) v});
    }

    private static String ascii(String s) {
        return DCCharUtils.showResult16Str(s.getBytes());
    }

    private static String bcd(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private static String random() {
        byte[] r = new byte[4];
        new SecureRandom().nextBytes(r);
        return DCCharUtils.showResult16Str(r);
    }
}
