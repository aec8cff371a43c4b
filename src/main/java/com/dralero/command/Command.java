/*
 * Encodes device operations as byte payloads with fixed field layouts and sends each one through
 * the shared util.translate call, together with a command constant and a timeout class. The
 * operations cover version and status reads, key loading, MAC calculation and checking, card
 * reads, PIN entry, PBOC and e-cash flows, display, time, serial number, record transfer and
 * program writing. A non-zero return code becomes an MPOSException built by throwException from
 * the static CorresponseUtil.cBuffer. On success, the same static buffer holds the reply, which
 * methods return as-is, wrap in MPOSVersion, MPOSNoConcatVersion or PosStatus, or ignore.
 * Asynchronous steps run start, then report, then read: a start method returns true on a zero
 * code, a report method waits up to a timeout through a new ReportResult bound to the same util
 * and reads a result byte from cBuffer, and a get method then fetches the data.
 */
package com.dralero.command;

import com.dralero.exception.MPOSException;
import com.dralero.mpos.util.ByteUtil;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * CMPOS协议
 */
public class Command {

    /**
     * One translator instance carries every command this object sends, and every ReportResult
     * created below is handed this same instance. Replies are not kept here; they are read from
     * the static CorresponseUtil.cBuffer, so that field is state shared by all methods.
     */
    private CorresponseUtil util = new CorresponseUtil();


    /**
     * Sends CMD_READ_VERSION with no payload under the MIDDLE timeout class and parses the reply
     * buffer into an MPOSVersion.
     */
    public MPOSVersion getMPOSVerion() throws Exception {
        int code = util.translate(CorresponseCommand.CMD_READ_VERSION, null, 0, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        // throwException only builds the exception, and this throw is what leaves the method.
        // Without it, an error reply would be parsed as if it were version data.
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        MPOSVersion mposVersion = new MPOSVersion(CorresponseUtil.cBuffer);

        return mposVersion;

    }

    /**
     * Frame layout: num at 0, a two-byte big-endian data length at 1–2, the data from 3, an XOR
     * checksum byte after the data, and the caller's lrc byte last. The total is data.length + 5.
     * For example, two data bytes give a 7-byte frame.
     */
    public boolean setCacheData(int num, byte[] data, int lrc) throws Exception {
        byte[] params = new byte[data.length + 5];

        params[0] = (byte) num;

        // Length is big-endian, high byte first at index 1. For 300 bytes, index 1 gets 0x01 and
        // index 2 gets 0x2C. Lengths above 65535 keep only their low 16 bits.
        params[2] = (byte) ((data.length & 0xff));
        params[1] = (byte) (data.length >> 8 & 0xff);

        System.arraycopy(data, 0, params, 3, data.length);

        // XOR checksum over the data
        byte bResult = 0;
        // XOR of every data byte, starting from 0. For data {0x12, 0x34}, the result is 0x26.
        // Empty data gives checksum 0 and a 5-byte frame.
        for (int i = 0; i < data.length; i++) {

            bResult = (byte) (data[i] ^ bResult);
        }
        params[data.length + 3] = bResult;

        // lrc is taken from the caller as given and is not computed here; only its low 8 bits are
        // sent.
        params[params.length - 1] = (byte) lrc;


        int code = util.translate(CorresponseCommand.CMD_CACHE_DATA, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 设置mpos蓝牙名字
     *
     * @param btName 蓝牙名字
     * @return
     * @throws Exception
     */
    public boolean setCMPOSBTName(String btName) throws Exception {

        // The limit is counted in GBK bytes, not characters. A name of eight common Chinese
        // characters is 16 GBK bytes and is rejected, while fifteen ASCII letters pass.
        byte len = 0x00;
        try {
            len = (byte) btName.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
        }

        if (len > 15) {
            throw new MPOSException((byte) 4, "非法参数");
        }
        byte[] data = null;
        try {
            // Payload is one length byte followed by the GBK bytes of the name.
            data = ByteUtil.append(len, btName.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {

        }

        int code = util.translate(CorresponseCommand.CMD_SET_BLUETOOTH_NAME,
                data, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        // Failure is logged under the CMPOSController tag before the exception is built from the
        // reply buffer.
        if (code != 0) {
            Log.e("CMPOSController", "设置蓝牙名字失败");
            throw throwException(CorresponseUtil.cBuffer);
        }
        Log.d("CMPOSController", "设置蓝牙名字成功");

        return true;
    }

    /**
     * 灌输加密主密钥
     *
     * @param mKeyType 主密钥用于加密的算法
     * @param mkeyIdx  页面传入的主密钥索引
     * @param mkey     待灌输的主密钥
     * @return
     * @throws Exception
     */
    public boolean disperseTMK(byte mKeyType, int mkeyIdx, byte[] mkey) throws Exception {

        // Only key types 1 through 7 pass this check: 0 and anything above 7 are refused before
        // any payload is built.
        if (mKeyType > 0x07 || mKeyType == 0x00) {

            throw new MPOSException((byte) 4,
                    "非法数据：主密钥类型错误");
        }
        int len;
        if (mkey == null) {

            throw new MPOSException((byte) 4,
                    "非法数据：主密钥不能为空");
        }
        len = mkey.length;
        // The plain master key must be exactly 16 bytes here, unlike the cipher variants below,
        // which accept any length.
        if (len != 16) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥长度只能为16");
        }

        // Frame layout: type at 0, index at 1, length (always 16) at 2, and the key at 3–18, which
        // is 19 bytes in total.
        byte[] params = new byte[len + 3];
        int pos = 0;
        params[pos] = mKeyType;
        pos++;

        // Both 0 and 100 are accepted. The type byte already written is discarded along with
        // params if this throws.
        if (mkeyIdx < 0 || mkeyIdx > 100) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥索引只能在0到100");
        }

        params[pos] = (byte) mkeyIdx;
        pos++;
        params[pos] = (byte) len;
        pos++;
        System.arraycopy(mkey, 0, params, pos, len);

        // The key length is passed as the third translate argument here, whereas most commands in
        // this class pass 0.
        int code = util.translate(CorresponseCommand.CMD_FILLING_MASTER_KEY,
                params, len, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) {
            throw throwException(CorresponseUtil.cBuffer);
        }
        return true;
    }

    /**
     * 灌输加密主密钥 CYPER
     *
     * @param mKeyType  主密钥用于加密的算法
     * @param mkeyIdx   页面传入的主密钥索引
     * @param cipherType
     * @param mkey           待灌输的主密钥
     * @param checkVal        主密钥数据校验值,可以为空，为空时传输4个0字节
     * @return
     * @throws Exception
     */
    public boolean disperseTMKCipher(byte mKeyType, int mkeyIdx, int cipherType, byte[] mkey, byte[] checkVal)
            throws Exception {

        // Frame layout: type at 0, index at 1, cipherType at 2, key length at 3, the key from 4,
        // and a 4-byte check value after it. That makes len + 8 bytes, so a 16-byte key gives 24.
        if (mKeyType > 0x07 || mKeyType == 0x00) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥类型错误");
        }

        int len;
        if (mkey == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥不能为空");
        }
        len = mkey.length;
        byte[] params = new byte[len + 8];
        int pos = 0;
        params[pos] = mKeyType;
        pos++;
        if (mkeyIdx < 0 || mkeyIdx > 100) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥索引只能在0到100");
        }
        params[pos] = (byte) mkeyIdx;
        pos++;
        params[pos] = (byte) cipherType;
        pos++;
        // The length byte keeps only the low 8 bits of mkey.length.
        params[pos] = (byte) len;
        pos++;
        System.arraycopy(mkey, 0, params, pos, len);
        // Jumps past the 4-byte header and the key, to where the check value starts. With a
        // 16-byte key that is index 20.
        pos = len + 4;

        if (checkVal != null) {
            if (checkVal.length != 4) {
                throw new MPOSException((byte) 4,
                        "非法数据：主密钥数据校验值长度只能为4");
            }
        } else {
            // A missing check value is sent as four zero bytes. A supplied one must be exactly 4
            // bytes.
            checkVal = new byte[4];
        }
        System.arraycopy(checkVal, 0, params, pos, 4);

        // Uses the LONG timeout class, unlike the plain master-key load, which uses MIDDLE.
        int code = util.translate(CorresponseCommand.CMD_FILLING_CIPHER_MASTER_KEY,
                params, len, CorresponseUtil.TIMEOUT_TYPE.LONG);

        if (code != 0) {
            throw throwException(CorresponseUtil.cBuffer);
        }

        return true;
    }

    /**
     * 开始灌输加密主密钥 CYPER
     *
     * @param mKeyType      主密钥用于加密的算法
     * @param mkeyIdx 页面传入的主密钥索引
     * @param cipherType
     * @param timeout       超时时间
     * @param mkey          待灌输的主密钥
     * @param checkVal        主密钥数据校验值,可以为空，为空时传输4个0字节
     * @throws Exception
     */
    public void startDisperseTMK(byte mKeyType, int mkeyIdx, int cipherType, int timeout, byte[] mkey, byte[] checkVal)
            throws Exception {

        // Same frame as disperseTMKCipher with a timeout byte inserted at 3, so the header is five
        // bytes. The total is len + 9 bytes: 25 for a 16-byte key.
        if (mKeyType > 0x07 || mKeyType == 0x00) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥类型错误");
        }

        int len;
        if (mkey == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥不能为空");
        }
        len = mkey.length;
        byte[] params = new byte[len + 9];
        int pos = 0;
        params[pos] = mKeyType;
        pos++;
        if (mkeyIdx < 0 || mkeyIdx > 100) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥索引只能在0到100");
        }
        params[pos] = (byte) mkeyIdx;
        pos++;
        params[pos] = (byte) cipherType;
        pos++;
        // Only the low 8 bits of timeout fit. For example, 300 is sent as 44.
        params[pos] = (byte) timeout;
        pos++;
        params[pos] = (byte) len;
        pos++;
        System.arraycopy(mkey, 0, params, pos, len);
        // The check value starts after the 5-byte header and the key. For a 16-byte key that is
        // index 21.
        pos = len + 5;
        if (checkVal != null) {
            if (checkVal.length != 4) {
                throw new MPOSException((byte) 4,
                        "非法数据：主密钥数据校验值长度只能为4");
            }
        } else {
            checkVal = new byte[4];
        }
        System.arraycopy(checkVal, 0, params, pos, 4);
        // Nothing is returned. Success only means the request was accepted with code 0, and the
        // load outcome is obtained afterwards through reportDisperseTMKResult.
        int code = util.translate(CorresponseCommand.CMD_START_FILLING_MASTER_KEY,
                params, len, CorresponseUtil.TIMEOUT_TYPE.LONG);

        if (code != 0) {
            throw throwException(CorresponseUtil.cBuffer);
        }

    }

    /**
     * 上报灌注主密钥是否成功
     *
     * @param tmo 超时时间
     * @return 灌入结果
     */
    public int reportDisperseTMKResult(int tmo) throws Exception {
        // Waits up to tmo through a new ReportResult bound to util for the
        // CMD_REPORT_FILLING_RESULT report. It returns the byte at index 2 of the reply as 0–255,
        // or -1 when getReportResult returns false.
        int i;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(
                CorresponseCommand.CMD_REPORT_FILLING_RESULT, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            // Masking with 0xff keeps the value unsigned, so a result byte of 0xF0 returns 240
            // instead of -16.
            i = resEvent & 0xff;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * 灌输加密TDKey
     *
     * @param TDKType        算法
     * @param mkeyIdx  主密钥索引
     * @param tdkIdx   TDK索引
     * @param tdkLen   TDK长度(0或16)
     * @param tdk             TDK数据
     * @param tdk_CHECKVALUE  数据校验
     * @param makIdx   MAK索引
     * @param makLen   MAK长度
     * @param mak             MAK数据
     * @param makCHECKVALUE   数据校验
     * @param pikIdx   PIK索引
     * @param pikLen   PIK长度
     * @param pik             PIK数据
     * @param pikCHECKVALUE   数据校验
     * @return
     */
    public boolean disperseTDKey(byte TDKType, int mkeyIdx, int tdkIdx,
                                 int tdkLen, byte[] tdk, byte[] tdk_CHECKVALUE, int makIdx, int makLen,
                                 byte[] mak, byte[] makCHECKVALUE, int pikIdx, int pikLen, byte[] pik,
                                 byte[] pikCHECKVALUE) throws Exception {
        // Fixed 68-byte frame: type at 0, master index at 1, then three key blocks. The TDK block
        // spans 2–23, the MAK block 24–45 and the PIK block 46–67. Each block is an index byte, a
        // length byte, a 16-byte key slot and a 4-byte check value.
        byte[] params = new byte[68];
        int pos = 0;
        params[pos] = TDKType;
        pos++;
        // Every index in this method must lie between 0 and 99 inclusive.
        if (mkeyIdx < 0 || mkeyIdx > 99) {
            throw new MPOSException((byte) 4,
                    "非法数据：主密钥索引只能在0到100");
        }
        params[pos] = (byte) mkeyIdx;
        pos++;
        if (tdkIdx < 0 || tdkIdx > 99) {
            throw new MPOSException((byte) 4,
                    "非法数据：tdk索引只能在0到100");
        }
        params[pos] = (byte) tdkIdx;
        pos++;
        // The declared length and the array length are checked separately. Each may be 0 or 16,
        // and a null key becomes sixteen zero bytes.
        if (tdkLen != 0 && tdkLen != 16) {
            throw new MPOSException((byte) 4,
                    "非法数据：tdk长度只能为0和16");
        }
        params[pos] = (byte) tdkLen;
        pos++;
        if (tdk != null) {
            if (tdk.length != 0 && tdk.length != 16) {
                throw new MPOSException((byte) 4,
                        "非法数据：tdk长度只能为0和16");
            }
        } else {
            tdk = new byte[16];
        }
        // Copies tdkLen bytes rather than tdk.length. With tdkLen 0, the slot stays zero even when
        // a key is supplied, and pos still advances a full 16.
        System.arraycopy(tdk, 0, params, pos, tdkLen);
        pos += 16;
        if (tdk_CHECKVALUE != null) {
            if (tdk_CHECKVALUE.length != 4) {
                throw new MPOSException((byte) 4,
                        "非法数据：tdk校验值长度只能为4");
            }
        } else {
            // A null check value becomes four zero bytes, so every block keeps its fixed 4-byte
            // tail.
            tdk_CHECKVALUE = new byte[4];
        }
        System.arraycopy(tdk_CHECKVALUE, 0, params, pos,
                tdk_CHECKVALUE.length);
        pos += tdk_CHECKVALUE.length;
        if (makIdx < 0 || makIdx > 99) {
            throw new MPOSException((byte) 4,
                    "非法数据：mdk索引只能在0到100");
        }
        params[pos] = (byte) makIdx;
        pos++;
        if (makLen != 0 && makLen != 16) {
            throw new MPOSException((byte) 4,
                    "非法数据：mak长度只能是0或16");
        }
        params[pos] = (byte) makLen;
        pos++;
        if (mak != null) {
            if (mak.length != 0 && mak.length != 16) {
                throw new MPOSException((byte) 4,
                        "非法数据：mak长度只能是0或16");
            }
        } else {
            mak = new byte[16];
        }
        // For MAK and PIK, the copy length is the array's own length. An empty array copies
        // nothing, yet pos still moves by 16, so the layout does not shift.
        System.arraycopy(mak, 0, params, pos, mak.length);
        pos += 16;
        if (makCHECKVALUE != null) {
            if (makCHECKVALUE.length != 4) {
                throw new MPOSException((byte) 4,
                        "非法数据：mdk校验值长度只能为4");
            }
        } else {
            makCHECKVALUE = new byte[4];
        }
        System.arraycopy(makCHECKVALUE, 0, params, pos,
                makCHECKVALUE.length);
        pos += makCHECKVALUE.length;
        if (pikIdx < 0 || pikIdx > 99) {
            throw new MPOSException((byte) 4,
                    "非法数据：pik索引只能在0到100");
        }
        params[pos] = (byte) pikIdx;
        pos++;
        if (pikLen != 0 && pikLen != 16) {
            throw new MPOSException((byte) 4,
                    "非法数据：pik长度只能是0或16");
        }
        params[pos] = (byte) pikLen;
        pos++;
        if (pik != null) {
            if (pik.length != 0 && pik.length != 16) {
                throw new MPOSException((byte) 4,
                        "非法数据：pik长度只能是0或16");
            }
        } else {
            pik = new byte[16];
        }
        System.arraycopy(pik, 0, params, pos, pik.length);
        pos += 16;
        if (pikCHECKVALUE != null) {
            if (pikCHECKVALUE.length != 4) {
                throw new MPOSException((byte) 4,
                        "非法数据：pik校验值长度只能为4");
            }
        } else {
            pikCHECKVALUE = new byte[4];
        }
        System.arraycopy(pikCHECKVALUE, 0, params, pos,
                pikCHECKVALUE.length);
        pos += pikCHECKVALUE.length;

        // Passes 12 as the third translate argument, where most commands pass 0.
        int code = util.translate(CorresponseCommand.CMD_FILLING_WORK_KEY,
                params, 12, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) {
            throw throwException(CorresponseUtil.cBuffer);
        }
        return true;
    }

    /**
     * 计算mac
     *
     * @param algType  MAC算法
     * @param keyIndex mak索引
     * @param data        计算mac的数据
     * @return mac数据
     * @throws Exception
     */
    public byte[] calMac(int algType, int keyIndex, byte[] data)
            throws Exception {

        // Frame layout: algType at 0, keyIndex at 1, a big-endian data length at 2–3, and the data
        // from 4. For 300 data bytes, the length bytes are 0x01 and 0x2C.
        if (data == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：用于计算mac的数据不能为空");

        }
        byte[] param = new byte[data.length + 4];
        param[0] = (byte) algType;
        param[1] = (byte) keyIndex;

        param[3] = (byte) ((data.length & 0xff));
        param[2] = (byte) (data.length >> 8 & 0xff);

        System.arraycopy(data, 0, param, 4, data.length);

        int code = util.translate(CorresponseCommand.CMD_CALCULATE_MAC, param,
                0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        // Returns the array held in CorresponseUtil.cBuffer itself; no copy is made here.
        return CorresponseUtil.cBuffer;
    }

    /**
     * 验证mac
     *
     * @param algType  MAC算法
     * @param keyIndex mak索引
     * @param mac         MAC
     * @param data 计算mac的数据
     * @return 校验结果 true(校验成功) false(校验失败)
     * @throws Exception
     */
    public boolean checkMac(int algType, int keyIndex, byte[] mac, byte[] data)
            throws Exception {

        // Both the MAC and the data are required. A null in either is refused before the frame is
        // built.
        if (data == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：计算mac的数据不能为空");

        }

        if (mac == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：待校验的mac不能为空");

        }
        // Frame layout: algType at 0, keyIndex at 1, the MAC from 2, a big-endian data length at a
        // fixed 10–11, and the data from mac.length + 4. These positions line up for an 8-byte
        // MAC, where the data starts at 12.
        byte[] param = new byte[data.length
                + mac.length + 4];
        param[0] = (byte) algType;
        param[1] = (byte) keyIndex;

        // The length positions are fixed, not derived from mac.length. With an 8-byte MAC, 20 data
        // bytes give 0x00 at 10 and 0x14 at 11.
        param[11] = (byte) ((data.length & 0xff));
        param[10] = (byte) (data.length >> 8 & 0xff);

        System.arraycopy(mac, 0, param, 2, mac.length);

        System.arraycopy(data, 0, param, mac.length + 4, data.length);

        int code = util.translate(CorresponseCommand.CMD_CHECK_MAC, param, 0,
                CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        // Decodes the reply with the platform default charset. True is returned only when the
        // whole reply reads as the two characters "00".
        String result = new String(CorresponseUtil.cBuffer);

        return !("00".equals(result)) ? false : true;
    }

    /**
     * 获取检验值
     *
     * @param keyIndex 密钥索引
     * @param keyType  密钥类型
     * @return 检验值数据
     * @throws Exception
     */
    public byte[] getCheckVal(int keyIndex, int keyType) throws Exception {
        // Two-byte request: key index then key type. The reply buffer is returned unchanged as the
        // check value.
        byte[] param = new byte[2];
        param[0] = (byte) keyIndex;
        param[1] = (byte) keyType;

        int code = util.translate(CorresponseCommand.CMD_GET_CHECKVAL, param, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 开始刷卡
     *
     * @param rmode                刷卡方式
     *  @see CMPOS_CaptureMode
     * @param fcode               业务激活码
     * @param hinflag             界面刷卡提示信息展示类型
     *  @see CMPOS_HintCode
     * @param tmo                 超时时间
     * @param tradeType           交易类型
     * @param orderId             订单号 16字节
     * @param serialnumber        流水号
     * @param random              交易随机数 最高4字节
     * @param amt                 交易金额
     * @param defineData          自定义显示数据类型
     *  @see CMPOS_DefineDataType
     * @param tradeDisplayMode    交易显示码类型
     *  @see CMPOS_DisplayMode
     * @param defuatData          具体业务显示码类型为CMPOS_DisplayMode_DEF时，该项才有效
     * @param promflag            是否指示加密
     *  @see CMPOS_Is_NoProm
     * @return
     * @throws Exception
     */
    public boolean startSwipeDUKPT(byte rmode, byte[] fcode, int hinflag, int tmo, byte[] tradeType,
                                   byte[] orderId, byte[] serialnumber,
                                   byte[] random, byte[] amt, byte[] defineData, int tradeDisplayMode, byte[] defuatData, int promflag) throws Exception {

        // Dereferences amt and orderId without null checks, so both must be supplied with exactly
        // 6 and 16 bytes.
        if (amt.length != 6) {
            throw new MPOSException((byte) 4,
                    "非法数据：金额长度必须为6");
        }

        if (orderId.length != 16) {
            throw new MPOSException((byte) 4,
                    "非法数据：订单号长度必须为16");

        }
        int fefineLen = 0;
        int deLen = 0;

        if (defineData != null)
            fefineLen = defineData.length;
        if (defuatData != null)
            deLen = defuatData.length;

        // The 57 fixed bytes are: rmode, an 8-byte fcode, hinflag, tmo, a 10-byte trade type, a
        // 16-byte order id, a 6-byte serial slot, 4 random bytes, 6 amount bytes, two length
        // bytes, a display mode and promflag. The two variable blocks add to that.
        int paramsLen = 57 + fefineLen + deLen;

        byte[] params = new byte[paramsLen];

        params[0] = rmode;
        // A missing activation code is sent as eight 0xFF bytes; a supplied one must be exactly 8
        // bytes.
        if (fcode == null) {
            fcode = new byte[8];
            Arrays.fill(fcode, (byte) 0xFF);
        } else {
            if (fcode.length != 8) {
                throw new MPOSException((byte) 4,
                        "非法数据：业务激活码长度必须为8");
            }
        }

        System.arraycopy(fcode, 0, params, 1, fcode.length);
        params[9] = (byte) hinflag;
        params[10] = (byte) tmo;
        // The helper is asked for width 10. Its result goes at 11, and the order id follows at 21,
        // so the trade type occupies 11–20.
        byte[] tradeTypeByte = StringUtil.bytesFillRight_0x20(tradeType, 10);
        System.arraycopy(tradeTypeByte, 0, params, 11,
                tradeTypeByte.length);
        System.arraycopy(orderId, 0, params, 21, orderId.length);

        // The serial number starts at 37, and the random block is written at 43 afterwards, so
        // this slot spans six bytes.
        System.arraycopy(serialnumber, 0, params, 37,
                serialnumber.length);

        // The helper is asked for width 4, placed at 43–46 just before the amount at 47.
        byte[] randomByte = StringUtil.bytesFillLeft_0xFF(random, 4);
        System.arraycopy(randomByte, 0, params, 43, randomByte.length);

        System.arraycopy(amt, 0, params, 47, amt.length);
        // unknown display modes fall back to 0
        if (tradeDisplayMode != 0
                && tradeDisplayMode != 1) {
            tradeDisplayMode = 0;
        }
        // Length byte of the optional custom display data, which itself starts at 54. It is 0 when
        // defineData is null.
        params[53] = (byte) fefineLen;
        if (fefineLen > 0)
            System.arraycopy(defineData, 0, params, 54, fefineLen);
        // Everything after the custom data shifts by its length. With 2 bytes of it and no default
        // data, the mode is at 56, its length at 57 and promflag at 58, in a 59-byte frame.
        params[fefineLen + 54] = (byte) tradeDisplayMode;
        params[fefineLen + 55] = (byte) deLen;
        if (deLen > 0)
            System.arraycopy(defuatData, 0, params, fefineLen + 56, deLen);
        // unknown prompt flags fall back to 1
        if (promflag != 1
                && promflag != 2) {
            promflag = 1;
        }
        // promflag always occupies the last byte, whatever the two variable lengths are.
        params[params.length - 1] = (byte) promflag;

        int code = util.translate(CorresponseCommand.CMD_SWIPE_CARD_DUKPT, params, 0,
                CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0)  throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 上报刷卡结果
     * @param tmo 超时时间
     *
     * @see CMPOS_SwipeResult
     * @return -1 超时 否则  {@link CMPOS_SwipeResult} 之一
     */
    public int reportSwipeResult(int tmo) {
        // Waits up to tmo for the CMD_SWIPE_CARD_RESAULT report. It returns reply byte 2 as an
        // unsigned 0–255 value, or -1 when no report arrives.
        int i;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(
                CorresponseCommand.CMD_SWIPE_CARD_RESAULT, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            i = resEvent & 0xff;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * 获取刷卡密文数据
     * @return
     * @throws Exception
     */
    public byte[] getSwipeDUKPTData() throws Exception {
        // Fetches the card data after a DUKPT swipe; the reply buffer is returned without a copy.
        int code = util.translate(CorresponseCommand.CMD_READ_TDB_DATA_DUKPT, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] resData = CorresponseUtil.cBuffer;

        return resData;
    }

    /**
     * 控制硬件进入输入PIN码界面,黑屏等待用户输入PIN码
     *
     * @param fcode      业务激活码
     * @param tmo        超时时间
     * @param maxLen     密码最大长度
     * @param MinLen     密码最小长度 (4到12的范围)
     * @param random     交易随机数 最多4字节
     * @return 成功或失败
     */
    public boolean startInputPIN_DUKPT(byte[] fcode, int tmo, int maxLen,
                                       int MinLen, byte[] random) throws Exception {

        // PIN lengths must satisfy 4 ≤ MinLen ≤ maxLen ≤ 12. For example, (min 4, max 6) passes,
        // while min 3 or (min 8, max 6) is refused.
        if (maxLen > 12 || MinLen < 4 || maxLen < MinLen) {
            throw new MPOSException((byte) 4,
                    "非法数据:pin允许的个数参数有误");
        }

        // Fixed 15-byte frame: fcode at 0–7, tmo at 8, min length at 9, max length at 10, and the
        // random block at 11–14.
        byte[] params = new byte[15];
        if (fcode == null) {
            fcode = new byte[8];
            Arrays.fill(fcode, (byte) 0xFF);
        } else {
            if (fcode.length != 8) {
                throw new MPOSException((byte) 4,
                        "非法数据：业务激活码的长度必须为8");
            }
        }

        System.arraycopy(fcode, 0, params, 0, fcode.length);
        // Only the low 8 bits of tmo are sent. The same single-byte truncation applies to every
        // timeout written into a frame in this class.
        params[8] = (byte) tmo;
        params[9] = (byte) MinLen;
        params[10] = (byte) maxLen;

        byte[] randomByte = StringUtil.bytesFillLeft_0xFF(random, 4);
        System.arraycopy(randomByte, 0, params, 11, randomByte.length);


        int code = util.translate(CorresponseCommand.CMD_START_INPUT_PIN_DUKPT, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }


    /**
     * 上报输入密码结果
     * @param tmo 超时时间
     * @see CMPOS_InputPinResult
     * @return
     * 如果超时返回-1
     * 其它情况使用 {@link CMPOS_InputPinResult} 之一
     */
    public int reportInputPinResult(int tmo) {
        // Same wait-and-read pattern as reportSwipeResult, bound to the CMD_INPUT_PIN_RESAULT
        // report.
        int i;
        ReportResult inputController = new ReportResult(util);
        if (inputController.getReportResult(
                CorresponseCommand.CMD_INPUT_PIN_RESAULT, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            i = resEvent & 0xff;
        } else {
            i = -1;
        }
        return i;
    }

    /**
     * 获取密码信息
     *
     * @return
     * @throws Exception
     */
    public byte[] getPinDUKPTData() throws Exception {

        // Reads the PIN block after DUKPT PIN entry and returns the reply buffer without a copy.
        int code = util.translate(CorresponseCommand.CMD_READ_PINBLOCK_DUKPT, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 获取POS本地时间
     *
     * @return
     * @throws Exception
     */
    public byte[] getTime() throws Exception {

        // No payload; the device clock comes back in the reply buffer under the MIDDLE timeout
        // class.
        int code = util.translate(CorresponseCommand.CMD_READ_CUR_DATE, null, 0, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 设置POS本地时间
     *
     * @param time 要设置的本地时间
     *             年月日时分秒
     * @return
     * @throws Exception
     */
    public boolean setTime(byte[] time) throws Exception {

        // Only the length is checked. The 14 bytes are sent as-is, with no check of their content.
        if (time.length != 14) {
            throw new MPOSException((byte) 4,
                    "非法数据：时间长度必须为14");
        }
        int code = util.translate(CorresponseCommand.CMD_SET_CUR_DATE, time, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 灌入交易记录
     * @param offset 偏移量
     * @param len                字节长度
     * @param data 交易记录数据
     * @return
     * @throws Exception
     */
    public boolean setData(byte[] offset, byte[] len, byte[] data)
            throws Exception {
        // Frame layout: the first two bytes of offset, the first two bytes of len, then data from
        // 4. Arrays shorter than two bytes make System.arraycopy throw, and any extra bytes are
        // ignored.
        byte[] param = new byte[data.length + 4];
        System.arraycopy(offset, 0, param, 0, 2);
        System.arraycopy(len, 0, param, 2, 2);
        System.arraycopy(data, 0, param, 4, data.length);

        // Passes 30 as the third translate argument, as getData and the four-argument setData also
        // do.
        int code = util.translate(CorresponseCommand.CMD_SET_DATA, param, 30, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 灌出交易记录
     * @param offset 偏移量
     * @param length        字节长度
     * @return 交易流水数据
     * @throws Exception
     */
    public byte[] getData(byte[] offset, byte[] length) throws Exception {
        // Four-byte request, built from the first two bytes of offset and of length.
        byte[] param = new byte[4];
        System.arraycopy(offset, 0, param, 0, 2);
        System.arraycopy(length, 0, param, 2, 2);

        int code = util.translate(CorresponseCommand.CMD_READ_DATA, param, 30, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        // The reply is logged in hex before it is returned.
        Log.d(HexUtil.toString(CorresponseUtil.cBuffer));

        byte[] result = CorresponseUtil.cBuffer;

        return result;
    }

    /**
     * 复位所有带控制操作
     *
     * @return 成功或失败
     * @throws Exception
     */
    public boolean reset() throws Exception {

        // CorresponseUtil.setTimeout() is called before the reset command, which then runs under
        // the ONE timeout class.
        CorresponseUtil.setTimeout();

        int code = util.translate(CorresponseCommand.CMD_RESET_OPERATE, null, 0, CorresponseUtil.TIMEOUT_TYPE.ONE);

        if (code != 0)  throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 设置终端序列号
     *
     * @param sn 终端序列号
     * @return 成功或失败
     * @throws Exception
     */
    public boolean setCMPOSSN(String sn) throws Exception {
        // The serial number is measured and sent in GBK bytes.
        byte[] sb = null;
        try {
            sb = (sn).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
        }

        byte len = (byte) sb.length;
        // Serial numbers longer than 32 GBK bytes are refused.
        if (len > 32) {
            throw new MPOSException((byte) 4, "非法数据");
        }

        byte[] data;
        if (len != 32) {

            // Shorter serials are right-padded with zero bytes to exactly 32. For example, a
            // 10-byte serial gets 22 zeros.
            int lenght = 32 - len;

            data = ByteUtil.append(sb, new byte[lenght]);
        } else {
            data = ByteUtil.append(len, sb);
        }

        int code = util.translate(CorresponseCommand.CMD_SET_MPOS_NUMBER, data, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 更新公钥
     *
     * @param flag 更新标识
     * @param ca 设备公钥参数
     * @return 更新成功或失败
     * @throws Exception
     */
    public boolean updateCA(int flag, byte[] ca) throws Exception {
        // Frame layout: the flag byte at 0, followed by the public-key parameters. A null ca sends
        // the flag byte alone.
        byte[] params;
        if (ca != null) {
            params = new byte[1 + ca.length];
            System.arraycopy(ca, 0, params, 1, ca.length);
        } else {
            params = new byte[1];
        }

        params[0] = (byte) flag;

        int code = util.translate(CorresponseCommand.CMD_UPDATE_PUBLIC_KEY, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 更新AID
     *
     * @param flag 更新标识
     * @param aid EMV参数
     * @return 更新成功或失败
     * @throws Exception
     */
    public boolean updateAID(int flag, byte[] aid) throws Exception {
        // Same flag-plus-payload layout as updateCA, sent with CMD_UPDATE_AID.
        byte[] params;
        if (aid != null) {
            params = new byte[1 + aid.length];
            System.arraycopy(aid, 0, params, 1, aid.length);
        } else {
            params = new byte[1];
        }

        params[0] = (byte) flag;
        int code = util.translate(CorresponseCommand.CMD_UPDATE_AID, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 开始pboc流程
     * @param tlvData 交易数据
     * @return
     * @throws Exception
     */
    public boolean startPBOC(byte[] tlvData) throws Exception {
        // The TLV bytes are the whole payload and are passed to translate unchanged; only null is
        // refused.
        if (tlvData == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：tlv数据不能为空");

        }

        int code = util.translate(CorresponseCommand.CMD_EXECUTE_PBOC, tlvData, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 上报pboc流程
     * @param tmo 超时时间
     * @throws Exception
     */
    public boolean reportPBOCResult(int tmo) throws Exception {
        // Waits for the CMD_REPORT_PBOC report and interprets reply byte 2.
        ReportResult reportResult = new ReportResult(util);
        boolean b = false;
        if (reportResult.getReportResult(
                CorresponseCommand.CMD_REPORT_PBOC, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            Log.d("", resEvent + "");
            // Byte 0x00 gives true. Byte 0x33 is logged as "AE" and gives false. Any other byte
            // throws an exception built from the same reply. When no report arrives, the method
            // returns false without throwing.
            if (resEvent == (byte) 0x00) {
                b = true;
            } else if (resEvent == (byte) 0x33) {
                Log.d("", "AE");
            } else {
                throw throwException(CorresponseUtil.cBuffer);
            }

        }

        return b;
    }

    /**
     * 获取pboc结果数据
     * @return
     * @throws Exception
     */
    public byte[] getPBOCData() throws Exception {

        int code = util.translate(CorresponseCommand.CMD_READ_PBOC_RESULT, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 二次联机处理
     * @param tlvData 二次联机数据
     * @return
     * @throws Exception
     */
    public boolean secondPBOC(byte[] tlvData) throws Exception {
        // The second-authorisation TLV bytes go out unchanged. Unlike startPBOC, there is no null
        // check here.
        int code = util.translate(CorresponseCommand.CMD_EXECUTE_PBOC_SECOND_AUTH, tlvData, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;

    }

    /**
     * 上报二次联机结果
     * @param tmo 超时时间
     * @return
     * @throws Exception
     */
    public boolean reportSecondPBOCResult(int tmo) throws Exception {
        // Result byte 0x00 gives true, and any other byte throws. False is returned only when
        // getReportResult reports nothing.
        boolean b = false;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(
                CorresponseCommand.CMD_REPORT_PBOC_SECOND_AUTH, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            if (resEvent == (byte) 0x00) {
                b = true;
            } else {
                throw throwException(CorresponseUtil.cBuffer);
            }

        }
        return b;
    }

    /**
     * 获取二次联机密文数据
     * @return
     * @throws Exception
     */
    public byte[] getSecondPBOCData() throws Exception {
        int code = util.translate(CorresponseCommand.CMD_READ_PBOC_SECOND_AUTH, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 结束pboc流程
     * @param flag 处理结果
     * @return
     * @throws Exception
     */
    public boolean endPBOC(int flag) throws Exception {
        // One-byte payload carrying the low 8 bits of flag.
        byte[] params = new byte[1];
        params[0] = (byte) flag;

        int code = util.translate(CorresponseCommand.CMD_END_PBOC, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 启动电子现金查询
     * @param timeout 超时时间
     * @return
     * @throws Exception
     */
    public boolean query_e_cash(byte timeout) throws Exception {
        // The timeout is the only payload byte, and 20 is passed as the third translate argument.
        byte[] params = new byte[1];
        params[0] = timeout;
        int code = util.translate(CorresponseCommand.CMD_START_ELECTRONIC_CASH_BALANCE,
                params, 20, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 上报电子现金查询结果
     * @return
     * @throws Exception
     */
    public boolean reportECahsQueryResult(int timeout) throws Exception {
        // Either returns true or throws; a missing report is turned into an exception from
        // whatever cBuffer then holds.
        ReportResult controller = new ReportResult(util);
        if (controller.getReportResult(CorresponseCommand.CMD_REPORT_ELECTRONIC_CASH_BALANCE, timeout)) {
            return true;
        } else throw throwException(CorresponseUtil.cBuffer);
    }

    /**
     * 获取电子现金密文数据
     * @return
     * @throws Exception
     */
    public byte[] getECashQueryData() throws Exception {
        // Reads the e-cash query data with 20 as the third translate argument and returns the
        // reply buffer without a copy.
        int code = util.translate(CorresponseCommand.CMD_READ_ELECTRONIC_CASH_BALANCE, null, 20, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] result = CorresponseUtil.cBuffer;

        return result;
    }

    /**
     *  CPOS终端写内部程序
     * @param request_state 表示请求的状态
     * @param offset 表示地址偏移量
     * @param data 表示要保存的程序数据
     * @return
     * @throws Exception
     */
    public byte[] update_app(byte request_state, byte[] offset, byte[] data) throws Exception {
        // Frame layout: request_state at 0, a 4-byte offset at 1–4, a 2-byte length at 5–6, and
        // program data from 7. A null data array sends 7 bytes with a zero length field.
        if (offset.length != 4) {
            throw new MPOSException((byte) 4, "非法参数");
        }
        byte[] len = new byte[2];
        byte[] params;
        if (data != null) {

            params = new byte[7 + data.length];

            // Only the last two bytes of the helper's output become the length field at 5–6.
            byte[] dataLen = StringUtil.hexStr2Bytes("0000" + data.length);

            len[0] = dataLen[dataLen.length - 2];
            len[1] = dataLen[dataLen.length - 1];
        } else {
            params = new byte[7];
        }
        int pos = 0;
        params[pos] = request_state;
        pos++;
        System.arraycopy(offset, 0, params, pos, offset.length);
        pos = (1 + offset.length);
        System.arraycopy(len, 0, params, pos, len.length);
        pos += len.length;
        if (data != null) System.arraycopy(data, 0, params, pos, data.length);

        // Returns the reply buffer rather than a boolean.
        int code = util.translate(CorresponseCommand.CMD_UPDATE_APP, params, 20, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 开始刷卡
     *
     * @param rmode                             刷卡方式
     * @param fcode                            业务激活码
     * @param hinflag                          界面刷卡提示信息展示类型
     *
     *
     * @param tmo                              超时时间
     * @param tradeType                        交易类型
     * @param amt                              金额
     * @param tradeDisplayMode                 交易显示码类型
     *
     * @param defuatData                       具体业务显示码类型为CMPOS_DisplayMode_DEF时，该项才有效
     * @param promflag                         是否指示加密
     * @param track_encryption                 成功读卡后, 设置磁道信息是否加密传输给PBOC
     *
     * @param wkeyIdx    工作密钥索引
     * @throws Exception
     */
    public boolean startSwipe(byte rmode, byte[] fcode,
                              int hinflag, int tmo, byte[] tradeType, byte[] amt, int tradeDisplayMode,
                              byte[] defuatData, int promflag, int track_encryption, int wkeyIdx) throws Exception {
        // amt is dereferenced without a null check and must be exactly 6 bytes.
        if (amt.length != 6) {
            throw new MPOSException((byte) 4,
                    "非法数据：金额长度必须为6");
        }

        int paramsLen = 0;

        byte[] params = null;

        // The frame size depends on the display mode. Mode 0 gives 32 bytes with a zero length at
        // 28. Mode 1 adds defuatData, whose length goes at 28 and whose bytes start at 29.
        if (tradeDisplayMode == 0) {
            paramsLen = 32;
            params = new byte[paramsLen];
            params[28] = 0;
        }
        if (tradeDisplayMode == 1) {
            // In mode 1, defuatData is read without a null check, so it must be supplied.
            paramsLen = 32 + defuatData.length;
            params = new byte[paramsLen];
            params[28] = (byte) defuatData.length;
            System.arraycopy(defuatData, 0, params, 29, defuatData.length);
        }

        params[0] = rmode;
        if (fcode == null) {
            fcode = new byte[8];
            Arrays.fill(fcode, (byte) 0xFF);
        } else {
            if (fcode.length != 8) {
                throw new MPOSException((byte) 4,
                        "非法数据：业务激活码长度必须为8");
            }
        }

        System.arraycopy(fcode, 0, params, 1, fcode.length);
        params[9] = (byte) hinflag;
        params[10] = (byte) tmo;
        // A supplied trade type is copied at 11 over the zero-initialised frame, so a shorter one
        // leaves zero bytes up to index 20.
        if (tradeType != null) {
            System.arraycopy(tradeType, 0, params, 11, tradeType.length);
            int len1 = (10 - tradeType.length);
            if (len1 > 0) {
                byte[] data1 = new byte[len1];
                System.arraycopy(data1, 0, params, 11 + tradeType.length, data1.length);
            }
        } else {
            // A null trade type becomes ten 0x20 bytes at 11–20.
            byte[] data2 = new byte[10];
            Arrays.fill(data2, (byte) 0x20);
            System.arraycopy(data2, 0, params, 11, data2.length);
        }

        System.arraycopy(amt, 0, params, 21, amt.length);

        params[27] = (byte) tradeDisplayMode;

        // The last three bytes are promflag, track_encryption and wkeyIdx. In mode 0 these land at
        // 29, 30 and 31.
        params[params.length - 3] = (byte) promflag;
        params[params.length - 2] = (byte) track_encryption;
        params[params.length - 1] = (byte) wkeyIdx;

        int code = util.translate(CorresponseCommand.CMD_SWIPE_CARD, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 获取刷卡密文数据
     */
    public byte[] getSwipeData() throws Exception {
        int code = util.translate(CorresponseCommand.CMD_READ_TDB_DATA, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] resData = CorresponseUtil.cBuffer;

        return resData;
    }

    /**
     * 控制硬件进入输入PIN码界面,黑屏等待用户输入PIN码
     *
     * @param fcode 业务激活码
     * @param tmo        超时时间
     * @param maxLen     密码最大长度
     * @param MinLen     密码最小长度 (4到12的范围)
     * @param wkeyIdx    工作密钥索引
     * @param pan        从8583包中获取
     */
    public boolean
    startInputPin(byte[] fcode, int tmo, int maxLen, int MinLen, int wkeyIdx, byte[] pan) throws Exception {

        // Same PIN length rule as the DUKPT variant: 4 ≤ MinLen ≤ maxLen ≤ 12.
        if (maxLen > 12 || MinLen < 4 || MinLen > maxLen) {
            throw new MPOSException((byte) 4,
                    "非法数据：pin允许个数参数有误");
        }

        int pos = 0;
        // Fixed 20-byte frame: fcode at 0–7, tmo at 8, min at 9, max at 10, the work key index at
        // 11, and the PAN at 12–19.
        byte[] params = new byte[20];

        if (fcode == null) {
            fcode = new byte[8];
            Arrays.fill(fcode, (byte) 0xFF);
        } else {
            if (fcode.length != 8) {
                throw new MPOSException((byte) 4,
                        "非法数据：业务激活码长度必须为8");
            }
        }

        System.arraycopy(fcode, 0, params, 0, fcode.length);

        pos += 8;
        params[pos] = (byte) tmo;
        pos++;
        params[pos] = (byte) MinLen;
        pos++;
        params[pos] = (byte) maxLen;
        pos++;
        params[pos] = (byte) wkeyIdx;
        pos++;

        // A missing PAN is sent as eight 0xFF bytes; a supplied one must be exactly 8 bytes.
        if (pan == null) {
            pan = new byte[8];
            Arrays.fill(pan, (byte) 0xFF);
        } else {
            if (pan.length != 8) {
                throw new MPOSException((byte) 4,
                        "非法数据：账户长度必须为8");
            }
        }
        System.arraycopy(pan, 0, params, pos, pan.length);

        int code = util.translate(CorresponseCommand.CMD_START_INPUT_PIN, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 获取密码信息
     */
    public byte[] getPinData() throws Exception {

        int code = util.translate(CorresponseCommand.CMD_READ_PINBLOCK, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] resData = CorresponseUtil.cBuffer;

        return resData;
    }

    /**
     * 控制硬件进入输入PIN码界面,黑屏等待用户输入PIN码
     *
     * @param fcode        业务激活码
     * @param maxLen       密码最大个数
     * @param minLen       密码最小个数 (4到12的范围)
     * @param tmo          超时时间
     * @param tmkIdx       工作区MasterKey索引
     * @param fmtPan       格式化的PAN
     * @param transTp      交易种类
     * @param amt          交易金额
     * @param showMode     输入界面显示种类
     * @param defineData   自定义显示数据
     */
    public boolean startInputPIN(byte[] fcode, int maxLen,
                                 int minLen, int tmo, int tmkIdx, byte[] fmtPan,
                                 byte[] transTp, byte[] amt, byte showMode, byte[] defineData)
            throws Exception {

        // Besides the PIN length rule, transTp must be 10 bytes and amt 6. Both are dereferenced
        // without null checks.
        if (maxLen > 12 || minLen < 4 || maxLen < minLen) {
            throw new MPOSException((byte) 4,
                    "非法数据：pin允许输入个数的参数有误");
        }
        if (transTp.length != 10) {
            throw new MPOSException((byte) 4,
                    "非法数据：交易类型长度必须为10");
        }

        if (amt.length != 6) {
            throw new MPOSException((byte) 4,
                    "非法数据：金额长度必须为6");
        }

        byte[] params;
        // The base frame is 38 bytes, and the custom data length byte sits at 37. It stays 0 when
        // defineData is null.
        if (defineData == null)
            params = new byte[38];
        else {
            params = new byte[38 + defineData.length];
            params[37] = (byte) defineData.length;
        }

        // fcode has no 0xFF default here; the first 8 bytes of the supplied array are copied.
        System.arraycopy(fcode, 0, params, 0, 8);
        params[8] = (byte) tmo;
        params[9] = (byte) minLen;
        params[10] = (byte) maxLen;

        params[11] = (byte) tmkIdx;

        // Takes the first 8 bytes of fmtPan for slots 12–19; it is not checked for null or length.
        System.arraycopy(fmtPan, 0, params, 12, 8);

        System.arraycopy(transTp, 0, params, 20, 10);

        System.arraycopy(amt, 0, params, 30, 6);

        // The show mode byte is at 36, ahead of the custom data length at 37 and the data from 38.
        params[36] = showMode;

        if (defineData != null)
            System.arraycopy(defineData, 0, params, 38, defineData.length);


        int code = util.translate(CorresponseCommand.CMD_START_INPUT_PIN_WHOWPAN, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 控制硬件进入输入PIN码界面,黑屏等待用户输入PIN码
     *
     * @param fcode  业务激活码
     * @param tmo         超时时间
     * @param minLen         密码最小个数
     * @param maxLen         密码最大个数(4到12的范围)
     * @param transTp       交易种类
     * @param amt           交易金额
     * @param showMode      输入界面显示字段
     * @param defineData    自定义显示数据
     */
    public boolean startInputPIN_DUKPT(byte[] fcode, int tmo,
                                       int minLen, int maxLen, byte[] transTp, byte[] amt, byte showMode,
                                       byte[] defineData) throws Exception {

        // The argument order here is tmo, minLen, maxLen, whereas the five-argument
        // startInputPIN_DUKPT takes maxLen before MinLen. Swapping them would trip the range check
        // or send the limits reversed.
        if (maxLen > 12 || minLen < 4 || maxLen < minLen) {
            throw new MPOSException((byte) 4,
                    "非法数据：pin允许输入个数的参数有误");
        }
        if (transTp.length != 10) {
            throw new MPOSException((byte) 4,
                    "非法数据：交易类型长度必须为10");
        }

        if (amt.length != 6) {
            throw new MPOSException((byte) 4,
                    "非法数据：金额长度必须为6");
        }

        byte[] params;
        int pos = 0;
        // The base frame is 29 bytes: fcode at 0–7, tmo at 8, min at 9, max at 10, transTp at
        // 11–20, amt at 21–26, the show mode at 27 and the custom data length at 28.
        if (defineData == null) {
            params = new byte[29];
            params[28] = 0;
        } else {
            params = new byte[29 + defineData.length];
            params[28] = (byte) defineData.length;
        }

        System.arraycopy(fcode, 0, params, pos, 8);
        pos += 8;

        params[pos] = (byte) tmo;
        pos++;

        params[pos] = (byte) minLen;
        pos++;

        params[pos] = (byte) maxLen;
        pos++;

        System.arraycopy(transTp, 0, params, pos, 10);
        pos += 10;

        System.arraycopy(amt, 0, params, pos, 6);
        pos += 6;


        params[pos] = showMode;

        if (defineData != null) {
            // pos is still at the show mode byte (27). Stepping 2 skips that byte and the length
            // byte, so custom data starts at 29.
            pos += 2;
            System.arraycopy(defineData, 0, params, pos, defineData.length);
        }

        int code = util.translate(CorresponseCommand.CMD_START_INPUT_PIN_DUKPT_SHOWPAN, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 设备界面显示接口
     * @param secondOffset 第二行显示字符偏移量
     * @param secondData 第二行显示数据域
     * @param thirdOffset 第三行显示字符偏移量
     * @param thirdData 第三行显示数据域
     * @param fourthOffset 第四行显示字符偏移量
     * @param fourthData 第四行显示数据域
     * @param timeout 展示时间
     * @return
     * @throws Exception
     */
    public boolean displayOnTerminal(int secondOffset, byte[] secondData, int thirdOffset, byte[] thirdData, int fourthOffset, byte[] fourthData,
                                     int timeout) throws Exception {
        // Each row offset must lie in 0–22. The row data arrays may be null, which sends a zero
        // length and no bytes.
        if (secondOffset > 22 || secondOffset < 0) {
            throw new MPOSException((byte) 4,
                    "非法数据：第二行显示数据长度非法");
        }
        if (thirdOffset > 22 || thirdOffset < 0) {
            throw new MPOSException((byte) 4,
                    "非法数据：第三行显示数据长度非法");
        }
        if (fourthOffset > 22 || fourthOffset < 0) {
            throw new MPOSException((byte) 4,
                    "非法数据：第四行显示数据长度非法");
        }

        int pos = 0;
        int secondLen = 0, thirdLen = 0, fourthLen= 0;
        if (secondData != null)
            secondLen = secondData.length;

        if (thirdData != null) {
            thirdLen = thirdData.length;
        }
        if (fourthData != null) {
            fourthLen = fourthData.length;
        }

        // The frame has a fixed 7 bytes: three offset and length pairs plus a timeout, to which
        // the three data lengths are added. Row data of 3, 2 and 0 bytes gives 12 bytes, with the
        // timeout at 11.
        byte[] params = new byte[7+secondLen+thirdLen+fourthLen];

        params[pos] = (byte) secondOffset;
        pos++;
        params[pos] = (byte) secondLen;
        pos++;
        if (secondLen > 0)
            System.arraycopy(secondData, 0, params, pos, secondLen);
        // Sets pos to the third row's offset byte, after the two header bytes and the second row's
        // data. With 3 bytes of second-row data that is index 5.
        pos = secondLen + 2;

        params[pos] = (byte) thirdOffset;
        pos++;
        // Index 3 + secondLen is the byte right after the third-row offset, so it matches pos at
        // this point.
        params[3+secondLen] = (byte) thirdLen;
        pos++;
        if (thirdLen > 0)
            System.arraycopy(thirdData, 0, params, pos, thirdLen);
        pos+=thirdLen;

        params[pos] = (byte) fourthOffset;
        pos++;
        // Index 5 + secondLen + thirdLen is the fourth-row length byte, which again equals pos
        // here.
        params[5+secondLen+thirdLen] = (byte) fourthLen;
        pos++;
        if (fourthLen > 0)
            System.arraycopy(fourthData, 0, params, pos, fourthLen);
        pos+=fourthLen;

        // The timeout byte always ends the frame.
        params[pos] = (byte) timeout;

        int code = util.translate(CorresponseCommand.CMD_DISPLAY_ON_TERMI, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);
        
        return true;
    }

    /**
     * Builds but does not throw the exception, so every caller writes throw throwException(...).
     * The buffer argument is CorresponseUtil.cBuffer in every call in this class.
     */
    private MPOSException throwException(byte[] buffer) {
        MPOSException e;
        // A non-empty reply is logged in hex and yields an MPOSException with code 2 and the reply
        // byte at index 2. A null or empty buffer yields code 21 with a communication-error
        // message.
        if (CorresponseUtil.cBuffer != null && CorresponseUtil.cBuffer.length > 0) {
            Log.d("MPOSException", HexUtil.toString(CorresponseUtil.cBuffer));
            e = new MPOSException(2, buffer[2]);
        } else {
            e = new MPOSException((byte) 21, "通讯异常");
        }
        return e;
    }


    /**
     * 显活电商
     * @param tradeCode 交易代码
     * @param amount 交易金额
     * @param referNo 原参考号
     * @param vourcherNo 原凭证号
     * @param tradeDate 交易日期
     * @param timeOut 超时时间
     * @return
     * @throws Exception
     */
    public boolean serviceActive(byte[] tradeCode, byte[] amount,
            byte[] referNo, byte[] vourcherNo, byte[] tradeDate,
            byte timeOut) throws Exception {

        // Fixed 31-byte frame: tradeCode at 0–1, timeOut at 2, amount at 3–8, referNo at 9–14,
        // vourcherNo at 15–26 and tradeDate at 27–30. Each copy takes a fixed count, so shorter
        // arrays make System.arraycopy throw.
        byte[] params = new byte[31];

        System.arraycopy(tradeCode, 0, params, 0, 2);
        params[2] = timeOut;

        System.arraycopy(amount, 0, params, 3, 6);
        System.arraycopy(referNo, 0, params, 9, 6);
        System.arraycopy(vourcherNo, 0, params, 15, 12);
        System.arraycopy(tradeDate, 0, params, 27, 4);

        int code = util.translate(
                CorresponseCommand.CMD_SERVICE_ACTIVIDE, params, 0,
                CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 显示交易激活
     * @param tradeCode 交易代码
     * @param amount 金额
     * @param referNo 原参考号
     * @param vourcherNo 原凭证号
     * @param tradeDate 交易日期
     * @param timeOut 超时时间
     * @return
     * @throws Exception
     */
    public boolean tradeActive(byte[] tradeCode, byte[] amount,
            byte[] referNo, byte[] vourcherNo, byte[] tradeDate,
            byte timeOut) throws Exception {

        // Same 31-byte layout as serviceActive, sent with CMD_TRADE_ACTIVIDE.
        byte[] params = new byte[31];

        System.arraycopy(tradeCode, 0, params, 0, 2);
        params[2] = timeOut;
        System.arraycopy(amount, 0, params, 3, 6);
        System.arraycopy(referNo, 0, params, 9, 6);
        System.arraycopy(vourcherNo, 0, params, 15, 12);
        System.arraycopy(tradeDate, 0, params, 27, 4);

        int code = util.translate(
                CorresponseCommand.CMD_TRADE_ACTIVIDE, params, 0,
                CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 获取8583包
     * @return
     * @throws Exception
     */
    public byte[] get8583Data() throws Exception {
        // No payload; returns the reply buffer as the 8583 message bytes without a copy.
        int code = util.translate(CorresponseCommand.CMD_GET_8583_DATA, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] resData = CorresponseUtil.cBuffer;
        return resData;
    }

    /**
     * 获取设备的状态信息
     * @throws Exception
     */
    public PosStatus getPosStatus() throws Exception {

        // Parses the reply buffer into a PosStatus under the MIDDLE timeout class.
        int code = util.translate(CorresponseCommand.CMD_GET_POS_STATUS, null, 0, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);
        if (code != 0) {
            throw throwException(CorresponseUtil.cBuffer);
        }
        return new PosStatus(CorresponseUtil.cBuffer);
    }

    /**
     * 8583解包
     * @param data8583 8583域数据
     * @param result 联机是否成功
     * @return 解包数据
     */
    public byte[] unPackage8583(byte[] data8583, int result) throws MPOSException {
        // Frame layout: the result byte at 0, followed by the 8583 data. A null data array sends
        // the result byte alone.
        byte[] params;
        if (data8583 != null) {
            int len = data8583.length;
            params = new byte[1 + len];
            params[0] = (byte) result;
            System.arraycopy(data8583, 0, params, 1, len);
        } else {
            params = new byte[]{
                    (byte) result
            };
        }
        int code = util.translate(CorresponseCommand.CMD_8583_RESAULT, params, 0, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 发送8583数据包给MPOS
     * @param data8583 data8583 8583域数据
     * @param communicationResult 是联机否成功
     * @param termSn 终端序列号
     * @param tradeType 交易类型
     * @return
     *          true(成功) false(失败)
     */
    public boolean sendPackage8583(byte[] data8583, int communicationResult, byte[] termSn, byte[] tradeType, byte[] preType) throws MPOSException {

        byte[] params;

        // With data present and communicationResult 0, the frame holds every part exactly.
        // Otherwise it is a fixed 21 bytes, so the result byte, termSn, tradeType and preType
        // together must fit in 21 or the copies throw.
        if (data8583 != null && communicationResult == 0)
            params = new byte[1 + termSn.length + tradeType.length + preType.length + data8583.length];
        else
            params = new byte[21];

        // termSn, tradeType and preType follow the result byte back to back, each at its own
        // length, and none is checked for null.
        params[0] = (byte) communicationResult;
        System.arraycopy(termSn, 0, params, 1, termSn.length);
        System.arraycopy(tradeType, 0, params, 1 + termSn.length, tradeType.length);
        System.arraycopy(preType, 0, params, 1 + termSn.length + tradeType.length, preType.length);

        // The 8583 data is appended only on the same condition that sized the frame for it.
        if (data8583 != null && communicationResult == 0) {
            System.arraycopy(data8583, 0, params, 1 + termSn.length + tradeType.length + preType.length, data8583.length);
        }
        int code = util.translate(CorresponseCommand.CMD_SERVICE_ACTIVIDE, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * 设置数据
     * @param totalLen 总数据域长度
     * @param offset 偏移量
     * @param len 数据域长度
     * @param data 数据域
     * @return 成功 或 失败
     * @throws Exception
     */
    public boolean setData(byte[] totalLen, byte[] offset, byte[] len, byte[] data) throws Exception {
        // Frame layout: totalLen at 0–1, offset at 2–3, len at 4–5 and data from 6. Each header
        // field takes the first two bytes of its array.
        byte[] param = new byte[6 + data.length];
        System.arraycopy(totalLen, 0, param, 0, 2);
        System.arraycopy(offset, 0, param, 2, 2);
        System.arraycopy(len, 0, param, 4, 2);
        System.arraycopy(data, 0, param, 6, data.length);

        int code = util.translate(CorresponseCommand.CMD_SET_DATA, param, 30, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }


    /**
     * 上报8583结果
     * @param tmo 超时时间
     * @return 上报8583的结果
     */
    public byte[] reponse8583Result(int tmo) {
        // Returns the reply buffer when a CMD_8583_RESAULT report arrives within tmo, and null
        // otherwise.
        byte[] cBuffer = null;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(
                CorresponseCommand.CMD_8583_RESAULT, tmo)) {
            Log.i("上报结果" + StringUtil.byte2HexStr(CorresponseUtil.cBuffer));
            cBuffer = CorresponseUtil.cBuffer;
        }
        return cBuffer;
    }

    /**
     * 上报8583报文
     * @param tmo 超时时间
     * @return -1 超时 否则  {@link CMPOS_SwipeResult} 之一
     */
    public int report8583Result(int tmo) {
        // Same wait as reponse8583Result, but returns reply byte 2 as 0–255, or -1 when no report
        // arrives.
        int i;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(
                CorresponseCommand.CMD_8583_RESAULT, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[2];
            i = resEvent & 0xff;
        } else {
            i = -1;
        }

        return i;
    }


    /**
     * 无拼接读取mpos版本信息
     * @return
     * @throws Exception
     */
    public MPOSNoConcatVersion getMPOSNoConcatVerion() throws Exception {
        // Parses the reply into MPOSNoConcatVersion; the request is the same shape as
        // getMPOSVerion with a different command.
        int code = util.translate(CorresponseCommand.CMD_NOCONCAT_READ_MPOS_VERSION, null, 0, CorresponseUtil.TIMEOUT_TYPE.MIDDLE);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        MPOSNoConcatVersion mposVersion = new MPOSNoConcatVersion(CorresponseUtil.cBuffer);

        return mposVersion;

    }

    /**
     * 无拼接开始刷卡
     * @param rmode 刷卡方式
     * @param tmo 超时时间
     * @param tradeType 交易类型
     * @param amt 交易金额
     * @param promflag 是否指示加密
     * @param trackEncryptionType 成功读卡后, 设置磁道信息是否加密传输给PBOC
     * @param pinIndex pin密钥索引
     * @param pinEncryptionType      pin加密方式
     * @param TDKIndex     工作密钥索引
     * @return
     * @throws Exception
     */
    public boolean startNoConcatSwipe(byte rmode, int tmo,
                                      byte[] tradeType, byte[] amt, int promflag, int trackEncryptionType,
                                      int pinIndex, int pinEncryptionType, int TDKIndex) throws Exception {

        if (amt.length != 6) {
            throw new MPOSException((byte) 4,
                    "非法数据：金额长度必须为6");
        }

        // The fixed 23-byte size fits exactly a 10-byte tradeType. With it, the layout is rmode at
        // 0, tmo at 1, tradeType at 2–11, amt at 12–17 and five trailing parameter bytes at 18–22.
        byte[] params = new byte[23];

        params[0] = rmode;
        params[1] = (byte) tmo;
        System.arraycopy(tradeType, 0, params, 2, tradeType.length);
        System.arraycopy(amt, 0, params, 2 + tradeType.length, amt.length);
        // The frame order is promflag, pinIndex, pinEncryptionType, TDKIndex, then
        // trackEncryptionType last. This differs from the parameter order, where
        // trackEncryptionType comes second.
        params[2 + tradeType.length + amt.length] = (byte) promflag;
        params[3 + tradeType.length + amt.length] = (byte) pinIndex;
        params[4 + tradeType.length + amt.length] = (byte) pinEncryptionType;
        params[5 + tradeType.length + amt.length] = (byte) TDKIndex;
        params[6 + tradeType.length + amt.length] = (byte) trackEncryptionType;

        int code = util.translate(CorresponseCommand.CMD_NOCONCAT_SWIPE_CARD, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;

    }

    /**
     * 无拼接读取刷卡密文数据
     * @return
     */
    public byte[] getNoConcatSwipeData() throws Exception {
        // Reads with CMD_NOCONCAT_SWIPE_CARD_RESULT, the same constant that
        // reportNoconcatSwipeResult waits on.
        int code = util.translate(CorresponseCommand.CMD_NOCONCAT_SWIPE_CARD_RESULT, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        byte[] resData = CorresponseUtil.cBuffer;

        return resData;
    }

    /**
     * 无拼接上报刷卡结果
     * @param tmo 超时时间
     * @return 刷卡结果
     */
    public int reportNoconcatSwipeResult(int tmo) {
        int i;
        ReportResult swipeCardController = new ReportResult(util);
        if (swipeCardController.getReportResult(CorresponseCommand.CMD_NOCONCAT_SWIPE_CARD_RESULT, tmo)) {
            // Reads byte 1, not byte 2, and casts it without masking, so reply bytes 0x80–0xFF
            // come back negative.
            byte resEvent = CorresponseUtil.cBuffer[1];
            i = (int) resEvent;
        } else {
            i = -1;
        }

        return i;
    }

    /**
     * The TLV bytes are sent unchanged with CMD_NOCONCAT_EXECUTE_PBOC; null is refused.
     */
    public boolean startNoConcatPBOC(byte[] tlvData) throws Exception {
        if (tlvData == null) {
            throw new MPOSException((byte) 4,
                    "非法数据：tlv数据不能为空");
        }
        int code = util.translate(CorresponseCommand.CMD_NOCONCAT_EXECUTE_PBOC, tlvData, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return true;
    }

    /**
     * Like reportNoconcatSwipeResult: returns signed reply byte 1, or -1 when no report arrives
     * within tmo.
     */
    public int reportNoConcatPBOCResult(int tmo) throws Exception {
        int b;
        ReportResult reportResult = new ReportResult(util);
        if (reportResult.getReportResult(CorresponseCommand.CMD_NOCONCAT_REPORT_PBOC, tmo)) {
            byte resEvent = CorresponseUtil.cBuffer[1];
            b = (int) resEvent;
        } else {
            b = -1;
        }

        return b;
    }

    public byte[] getNoConcatPBOCPBOCData() throws Exception {

        // Returns the reply buffer from CMD_NOCONCAT_READ_PBOC_RESULT without a copy.
        int code = util.translate(CorresponseCommand.CMD_NOCONCAT_READ_PBOC_RESULT, null, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);
        if (code != 0) throw throwException(CorresponseUtil.cBuffer);

        return CorresponseUtil.cBuffer;
    }

    /**
     * 读取电子现金记录
     * @param algorithmType 算法标识
     * @param macIndex mak索引
     * @param recordIndex 记录区
     * @return
     * @throws MPOSException
     */
    public byte[] getEcashRecord(int algorithmType, int macIndex, int recordIndex) throws MPOSException {
        // Three-byte request: algorithm type, MAC key index, record area.
        byte[] params = new byte[]{
                (byte) algorithmType,
                (byte) macIndex,
                (byte) recordIndex
        };

        int code = util.translate(CorresponseCommand.CMD_READ_ECASH_RECORD, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);
        return CorresponseUtil.cBuffer;
    }

    /**
     * 删除电子现金记录
     * @param recordIndex 记录区
     * @param termSn 终端序列号
     * @param date 日期
     * @param mac 校验值
     * @return
     * @throws MPOSException
     */
    public byte[] delEcashRecord(int recordIndex, byte[] termSn, byte[] date, byte[] mac) throws MPOSException {
        // Fixed 41 bytes: the record index at 0, then termSn, date and mac back to back. Their
        // combined length must not exceed 40, and any shortfall leaves zero bytes at the end.
        byte[] params = new byte[41];

        params[0] = (byte) recordIndex;

        System.arraycopy(termSn, 0, params, 1, termSn.length);

        System.arraycopy(date, 0, params, 1 + termSn.length, date.length);

        System.arraycopy(mac, 0, params, 1 + termSn.length + date.length, mac.length);

        params[0] = (byte) recordIndex;

        int code = util.translate(CorresponseCommand.CMD_READ_ECASH_RECORD, params, 0, CorresponseUtil.TIMEOUT_TYPE.SHORT);

        if (code != 0) throw throwException(CorresponseUtil.cBuffer);
        return CorresponseUtil.cBuffer;
    }

}
