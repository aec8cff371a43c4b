/*
 * Drives a card reader over a Bluetooth link held by AFConnectDevice. Each public command builds
 * hex TLV, and order wraps it with pack, sends it, waits for the reply, and runs unpack, parse and
 * toMap to turn the reply into a map from tag to value. The "0000" entry of every result holds the
 * status code listed above, and the other keys are reply tags. One shared instance keeps the
 * connection flag, which startConnect sets from a background thread and which every command checks
 * first. pboc and dealPBOCStandTrans_Two also expand nested TLV from a reply tag into the same
 * map.
 */
package com.zenrebex.anf01.lib.model;

import android.content.Context;

import com.zenrebex.anf01.lib.inter.BlueStateListener;
import com.zenrebex.anf01.lib.util.AFCharUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙管理：组帧、收发、解析设备应答
 * 帧：STX(0x02) + 长度2字节 + 指令2字节 + 数据 + ETX(0x03) + LRC（长度到ETX的异或）
 * 应答数据：状态2字节(ASCII) + TLV
 * 结果Map的"0000"：0000成功 0001通讯失败 0002超时 0003卡片异常 0004未连接 0005磁条卡为IC卡
 * 0006应用取消 0007按键取消
 */
public class BlueManager {

    private static final String TAG = "AFBlueManager";
    /**
     * A single shared instance. Each creatBlueManager call reuses it and replaces the listener,
     * and the Context argument is not kept.
     */
    private static BlueManager blueManager;
    /**
     * Gives six digits for year, month and day. These digits go straight in as the hex value of
     * tag 9A, so each pair becomes one byte; tag 9F21 is built the same way.
     */
    private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd");
    private static SimpleDateFormat sdf_Tag_9F21 = new SimpleDateFormat("HHmmss");
    private BlueStateListener blueStateListener;
    private AFConnectDevice connectDevice = new AFConnectDevice();
    /**
     * Stays false until the connect thread finishes. While it is false, commands return status
     * 0004 without sending anything.
     */
    private boolean isConnected = false;

    private BlueManager() {
    }

    public static BlueManager creatBlueManager(Context mCtx, BlueStateListener listener) {
        if (blueManager == null) {
            blueManager = new BlueManager();
        }
        blueManager.blueStateListener = listener;
        return blueManager;
    }

    public void startConnect(final String addStr, final int outTime) {
        isConnected = false;
        // The connection runs off the caller's thread, and the result reaches the listener as 1 or
        // 0 from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                isConnected = connectDevice.connect(addStr, outTime);
                blueStateListener.conDeviceState(isConnected ? 1 : 0, connectDevice.getConnDevice());
            }
        }).start();
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void disconnectDevice() {
        // When there is no connection, only deviceNoConnect is called, and conDeviceState is not.
        if (!isConnected) {
            blueStateListener.deviceNoConnect();
            return;
        }
        connectDevice.disconnect();
        isConnected = false;
        blueStateListener.conDeviceState(2, connectDevice.getConnDevice());
    }

    public Map<String, String> getDeviceInfo() {
        // Command F1 01 with an empty TLV. It uses the default 30 s wait, and reply values are
        // decoded to characters.
        return order(0xF1, 0x01, "", 0, 1);
    }

    /**
     * @param inputType 1:磁条卡 2:IC卡 3:均可
     * @param outSecond 等待刷卡超时（秒）
     */
    public Map<String, String> startCSwiper(char inputType, int outSecond, String amount, int tradeType) {
        // The device timeout fits in one byte, so 300 becomes FF. The link waits outSecond + 10
        // seconds so that the device can time out first: 60 gives a 70 s wait.
        String tlv = tlv("01", hexByte(inputType)) + tlv("02", hexByte(Math.min(outSecond, 0xFF)))
                + tlv("03", money(amount)) + tlv("04", hexByte(tradeType));
        return order(0xD1, 0x21, tlv, outSecond + 10, 1);
    }

    public Map<String, String> readUPCard(byte[] random) {
        // Sends the random bytes as hex in tag 02, and reply values stay hex.
        return order(0xD1, 0x22, tlv("02", AFCharUtils.showResult16Str(random)), 0, 2);
    }

    public Map<String, String> dealPBOCStandTrans(int transType, String moneyStr, byte[] randomByte) {
        return pboc(0x05, transType, moneyStr, randomByte);
    }

    public Map<String, String> dealPBOCStandTrans_RFCard(int transType, String moneyStr, byte[] randomByte) {
        return pboc(0x15, transType, moneyStr, randomByte);
    }

    /**
     * 二次交易：把后台返回的55域（16进制）交给卡片
     */
    public Map<String, String> dealPBOCStandTrans_Two(byte[] ic_55_Byte, String ic_55_Str) {
        // The byte array is used when it is present. Otherwise the string is sent as it is, and it
        // must already be hex.
        String v = ic_55_Byte != null ? AFCharUtils.showResult16Str(ic_55_Byte) : ic_55_Str;
        Map<String, String> resMap = order(0x1C, 0x06, tlv("01", v), 0, 2);
        // Tag 01 of the reply is nested TLV. It is removed, and its inner tags are merged in as
        // character strings. On failure "01" is absent and only the status comes back.
        String con = resMap.remove("01");
        if (con != null) {
            resMap.putAll(toMap(parse(AFCharUtils.hexString2ByteArray(con)), 1));
        }
        return resMap;
    }

    public Map<String, String> calcMac(int keyIndex, byte[] ori_Data_Byte, boolean isDES_UnionPay) {
        // The data goes in tag 01 as hex and the key index in tag 02 as one byte.
        String tlv = tlv("01", AFCharUtils.showResult16Str(ori_Data_Byte)) + tlv("02", hexByte(keyIndex));
        return order(0x1E, 0x05, tlv, 0, 1);
    }

    /**
     * 设备键盘输入密码，返回"01"密码块
     *
     * @param transMode 1:磁条卡 0:IC卡
     */
    public Map<String, String> getPinBlock(int outSecond, int transMode, int tradeType, String amount) {
        // As in startCSwiper, the timeout is capped at FF and the link waits 10 s longer than the
        // device.
        String tlv = tlv("01", hexByte(Math.min(outSecond, 0xFF))) + tlv("02", hexByte(transMode))
                + tlv("03", money(amount)) + tlv("04", hexByte(tradeType));
        return order(0x1A, 0x21, tlv, outSecond + 10, 2);
    }

    public void cancleTrans() {
        if (isConnected) {
            // Waits up to 5 s for a reply and ignores it. cancleTrans_onlySend does not wait. Both
            // do nothing when not connected.
            connectDevice.sendData(pack(0x1D, 0x08, ""), 5);
        }
    }

    public void cancleTrans_onlySend() {
        if (isConnected) {
            connectDevice.sendData_onlySend(pack(0x1D, 0x08, ""));
        }
    }

    /**
     * 交易类型 2:消费 4:查询；金额、日期、时间、交易类型和随机数交给设备，设备应答
     * 01加密数据 02随机数 03卡片数据(TLV) 04持卡人姓名 05有效期 06二磁道数据 07卡号
     */
    private Map<String, String> pboc(int cmd2, int transType, String moneyStr, byte[] randomByte) {
        // A single Date feeds both 9A and 9F21, so the date and time come from the same moment.
        Date now = new Date();
        // Only transType 2 sends the real amount, and other types send twelve zeros. 9C is 00 for
        // type 2 and 31 otherwise, and 9F03 is always zero.
        String tlv = tlv("9A", sdf_Tag_9A.format(now)) + tlv("9F21", sdf_Tag_9F21.format(now))
                + tlv("9F02", transType == 2 ? money(moneyStr) : "000000000000") + tlv("9F03", "000000000000")
                + tlv("9C", transType == 2 ? "00" : "31") + tlv("02", AFCharUtils.showResult16Str(randomByte));
        Map<String, String> resMap = order(0x1C, cmd2, tlv, 0, 2);
        // On any failure the map holds only the status and none of the alias keys.
        if (!"0000".equals(resMap.get("0000"))) {
            return resMap;
        }
        String con = resMap.get("03");
        if (con != null) {
            // Tag 03 is nested TLV, and its inner tags are merged with their values kept as hex.
            resMap.putAll(toMap(parse(AFCharUtils.hexString2ByteArray(con)), 2));
        }
        // Copies reply tags under named keys, and a tag that is missing gives a null value.
        resMap.put("encData", resMap.get("01"));
        resMap.put("random", resMap.get("02"));
        resMap.put("cardOwnerName", resMap.get("04"));
        resMap.put("expiredDate", resMap.get("05"));
        resMap.put("twoMTEncData", resMap.get("06"));
        // Removes every 'F' from the card number: "12345F" becomes "12345".
        resMap.put("cardSN", resMap.get("07") == null ? null : resMap.get("07").replaceAll("F", ""));
        return resMap;
    }

    /**
     * 发送指令并解析应答；vType 1 每字节转为一个字符，2 保留16进制
     */
    private Map<String, String> order(int cmd1, int cmd2, String tlvHex, int outTime, int vType) {
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
            return resMap;
        }
        // An outTime of 0 or less becomes a 30-second wait.
        byte[] rev = connectDevice.sendData(pack(cmd1, cmd2, tlvHex), outTime <= 0 ? 30 : outTime);
        byte[] body = unpack(rev);
        // The body must hold at least the two command bytes and the two status bytes.
        if (body == null || body.length < 4) {
            resMap.put("0000", "0001");
            return resMap;
        }
        // A cancel command (1D 08) sent back in answer to any other command means the transaction
        // was cancelled, so the status is 0006.
        if ((body[0] & 0xFF) == 0x1D && (body[1] & 0xFF) == 0x08 && cmd1 != 0x1D) {
            resMap.put("0000", "0006");
            return resMap;
        }
        // The status is two ASCII characters: bytes 0x30 0x30 read as "00".
        String sw = new String(AFCharUtils.ByteToCharArray(new byte[]{body[2], body[3]}));
        // "09" still parses the TLV but reports 0005. Unparsable TLV after either status is
        // reported as 0001.
        if ("00".equals(sw) || "09".equals(sw)) {
            byte[] rb = new byte[body.length - 4];
            System.arraycopy(body, 4, rb, 0, rb.length);
            List<String[]> list = parse(rb);
            if (list == null) {
                resMap.put("0000", "0001");
                return resMap;
            }
            resMap.putAll(toMap(list, vType));
            resMap.put("0000", "00".equals(sw) ? "0000" : "0005");
        } else if ("07".equals(sw)) {
            resMap.put("0000", "0002");
        } else if ("06".equals(sw)) {
            resMap.put("0000", "0003");
        } else if ("08".equals(sw)) {
            resMap.put("0000", "0007");
        } else {
            resMap.put("0000", "0001");
        }
        AFCharUtils.showLogD(TAG, "order " + Integer.toHexString(cmd1) + Integer.toHexString(cmd2) + " -> " + resMap.get("0000"));
        return resMap;
    }

    private static byte[] pack(int cmd1, int cmd2, String tlvHex) {
        byte[] data = AFCharUtils.hexString2ByteArray(tlvHex);
        // len counts the two command bytes plus the data. The extra 5 bytes are STX, two length
        // bytes, ETX and LRC. Example: empty TLV gives len 2 and the 7-byte frame 02 00 02 cmd1
        // cmd2 03 LRC.
        int len = data.length + 2;
        byte[] f = new byte[len + 5];
        f[0] = 0x02;
        f[1] = (byte) (len >> 8);
        f[2] = (byte) len;
        f[3] = (byte) cmd1;
        f[4] = (byte) cmd2;
        System.arraycopy(data, 0, f, 5, data.length);
        f[len + 3] = 0x03;
        // f[len + 4] starts at zero, so it gathers the XOR of the bytes from the length bytes
        // through ETX.
        for (int i = 1; i < len + 4; i++) {
            f[len + 4] ^= f[i];
        }
        return f;
    }

    /**
     * 校验应答帧，返回 指令2字节 + 数据；帧不对返回 null
     */
    private static byte[] unpack(byte[] f) {
        if (f == null || f.length < 5 || f[0] != 0x02) {
            return null;
        }
        int len = ((f[1] & 0xFF) << 8) + (f[2] & 0xFF);
        // The frame must be exactly len + 5 bytes long, so extra trailing bytes cause a rejection.
        if (f.length != len + 5 || f[len + 3] != 0x03) {
            return null;
        }
        byte lrc = 0;
        for (int i = 1; i < len + 4; i++) {
            lrc ^= f[i];
        }
        if (lrc != f[len + 4]) {
            return null;
        }
        byte[] body = new byte[len];
        // Copying from index 3 drops STX and the length bytes, so the body starts with the
        // command.
        System.arraycopy(f, 3, body, 0, len);
        return body;
    }

    /**
     * TLV 解析为 {标签, 值} 列表（均为16进制）；标签首字节低5位全1时为两字节标签，长度 81/82 为扩展长度
     */
    private static List<String[]> parse(byte[] b) {
        List<String[]> list = new ArrayList<String[]>();
        int i = 0;
        while (i < b.length) {
            int t = i++;
            // The second tag byte is taken only if it exists. The check below then returns null if
            // no length byte is left.
            if ((b[t] & 0x1F) == 0x1F && i < b.length) {
                i++;
            }
            if (i >= b.length) {
                return null;
            }
            int len = b[i++] & 0xFF;
            if (len == 0x81 || len == 0x82) {
                int n = len - 0x80;
                len = 0;
                // If the input runs out while reading length bytes, the loop stops and the range
                // check below rejects the element.
                for (int k = 0; k < n && i < b.length; k++) {
                    len = (len << 8) + (b[i++] & 0xFF);
                }
            }
            if (i + len > b.length) {
                return null;
            }
            byte[] tag = new byte[(b[t] & 0x1F) == 0x1F ? 2 : 1];
            System.arraycopy(b, t, tag, 0, tag.length);
            byte[] v = new byte[len];
            System.arraycopy(b, i, v, 0, len);
            i += len;
            list.add(new String[]{AFCharUtils.showResult16Str(tag), AFCharUtils.showResult16Str(v)});
        }
        return list;
    }

    private static Map<String, String> toMap(List<String[]> list, int vType) {
        Map<String, String> m = new HashMap<String, String>();
        if (list != null) {
            for (String[] tv : list) {
                // vType 1 turns hex into bytes and then characters: "3132" becomes "12". If a tag
                // appears twice, the later value wins.
                m.put(tv[0], vType == 1 ? new String(AFCharUtils.ByteToCharArray(AFCharUtils.hexString2ByteArray(tv[1]))) : tv[1]);
            }
        }
        return m;
    }

    private static String tlv(String tag, String valueHex) {
        int l = valueHex.length() / 2;
        // Under 128 bytes uses one length byte, under 256 uses "81" plus one byte, and anything
        // larger uses "82" plus two bytes. Examples: 200 gives "81C8" and 300 gives "82012C".
        String len = l < 0x80 ? hexByte(l) : (l < 0x100 ? "81" + hexByte(l) : "82" + hexByte(l >> 8) + hexByte(l & 0xFF));
        return tag + len + valueHex;
    }

    private static String hexByte(int v) {
        // Keeps only the low 8 bits as two hex digits: 300 becomes "2C".
        return AFCharUtils.showResult16Str(new byte[]{(byte) v});
    }

    /**
     * 金额（元，适配器已除以100，如"10.00"）转为分，补足12位数字
     */
    private static String money(String amount) {
        // Yuan becomes whole cents, with any further digits dropped: "10.00" gives 1000, which
        // pads to "000000001000", and "0.015" gives 1. Null or empty gives twelve zeros, and more
        // than 12 digits keeps the last 12.
        StringBuilder sb = new StringBuilder(amount == null || amount.length() == 0 ? ""
                : new java.math.BigDecimal(amount).movePointRight(2).toBigInteger().toString());
        while (sb.length() < 12) {
            sb.insert(0, '0');
        }
        return sb.substring(sb.length() - 12);
    }
}
