/*
 * Defines a checked exception for the mPOS SDK that carries a one-byte error code and a readable
 * message. The codes are grouped by category, each in its own hex range: command 0x01–0x0F,
 * communication 0x11–0x15, SDK 0x21–0x24, card reading 0x31–0x34, and PIN entry 0x41–0x43.
 * Per-category static maps, built once at class load, turn a code into its description. The (type,
 * code) constructor looks the text up through getErrDescription, while the (code, message)
 * constructor uses the caller's text. Either way only the code is kept, so the category cannot be
 * recovered from the exception afterwards.
 */
package com.dralero.exception;

import java.util.HashMap;

public class MPOSException extends Exception{
    private static final long serialVersionUID = 1L;
    /**
     * Category selectors passed as the int type to the first constructor; they choose which map
     * resolves the code and are not stored in the exception.
     */
    public final static int COMM_EXCEPTION = 1; //通讯异常
    public final static int CMD_EXCEPTION = 2; //指令操作异常
    public final static int SDK_EXCEPTION = 3; //SDK执行异常
    public final static int CARD_READER_EXCEPTION = 4; //读卡过程异常
    public final static int INPUT_PIN_EXCEPTION = 5; //输密过程异常

    public final static byte CARD_READER_ERR_CODE_FAIL = 0x31; //读卡失败
    public final static byte CARD_READER_ERR_CODE_ENCRYPT_FAIL = 0x32; //读卡成功，加密失败
    public final static byte CARD_READER_ERR_CODE_TIMEOUT = 0x33; //读卡超时
    public final static byte CARD_READER_ERR_CODE_GIVE_UP = 0x34; //mPOS取消读卡

    public static final byte INPUTPIN_ERR_CODE_TIMEOUT = 0x41; //输密超时
    public static final byte INPUTPIN_ERR_CODE_GIVE_UP = 0x42; //mPOS取消输密

    /**
     * No map has an entry for 0x43, so with INPUT_PIN_EXCEPTION it resolves to the generic
     * PIN-entry fallback text.
     */
    public static final byte OFFLINE_TRADE_FULL = 0x43; //离线交易满
    public static final byte COMM_ERR_CODE_UNRECOGNIZABLE_PACKAGE_TP = 0x11; //不可识别的包类型
    public static final byte COMM_ERR_CODE_LRC_VERIFY_FAIL = 0x12; // 校验和错误
    public static final byte COMM_ERR_CODE_PACKAGE_SN_REPEAT = 0x13; // 包序号重复
    public static final byte COMM_ERR_CODE_UNRECOGNIZABLE_CMD = 0x14; // 不识别的指令
    /**
     * 0x15 is absent from commErrCode, so MPOSException(COMM_EXCEPTION, 0x15) gets the generic
     * communication fallback text.
     */
    public static final byte COMM_ERR_CODE_COMM = 0x15; // 其他通讯异常


    public static final byte SDK_ERR_CODE_NULLPOINTEREXCEPTION = 0x21; //空指针异常
    public static final byte SDK_ERR_CODE_ARRAYINDEXOUTOFBOUNDSEXCEPTION = 0x22; // 数组越界异常
    public static final byte SDK_ERR_CODE_UNSUPPORTEDENCODINGEXCEPTION = 0x23; // 字符转码异常
    public static final byte SDK_ERR_CODE_OTHER = 0x24; // 其他执行异常

    public static final byte CMD_ERR_CODE_TMK_INEXISTENCE = 0x01; //主密钥不存在
    public static final byte CMD_ERR_CODE_WK_INEXISTENCE = 0x02; //工作密钥不存在
    public static final byte CMD_ERR_CODE_CV_INVALID = 0x03; //CHECKVALUE有误
    public static final byte CMD_ERR_CODE_PARAMS_INVALID = 0x04; //参数错误
    public static final byte CMD_ERR_CODE_VARLEN_INVALID = 0x05; //变长数据域错误
    public static final byte CMD_ERR_CODE_FRAMEFMT_INVALID = 0x06; //帧格式错误
    public static final byte CMD_ERR_CODE_EXECUTION_FAIL = 0x07; //执行异常
    public static final byte CMD_ERR_CODE_DB_FAIL = 0x08; //数据库操作失败
    public static final byte CMD_ERR_CODE_PRINTER_UNAVAILABLE = 0x09; //无打印机
    public static final byte CMD_ERR_CODE_UNKNOWN_CMD = 0x0A; //未知指令
    public static final byte CMD_ERR_CODE_LRC_VERIFY_FAIL = 0x0B; //LRC校验失败
    public static final byte CMD_ERR_CODE_TIMEOUT = 0x0C; //交易超时
    public static final byte CMD_ERR_CODE_OTHER = 0x0D; //其他异常
    public static final byte CMD_ERR_CODE_TERMINAL_LOCKED = 0x0E; //终端锁机
    public static final byte CMD_ERR_CODE_PARAMS_UNSUPPORT = 0X0F; //不支持该参数
    private byte errCode;

    private static HashMap<Byte, String> commErrCode = new HashMap<Byte, String>();
    /**
     * These four start as null and are filled by the static block below. Static initialisers run
     * in textual order, so the block must stay below these declarations or the null assignments
     * would overwrite its maps.
     */
    private static HashMap<Byte, String> sdkErrCode = null;
    private static HashMap<Byte, String> cmdErrCode = null;
    private static HashMap<Byte, String> inputPinErrCode = null;
    private static HashMap<Byte, String> cardReaderErrCode = null;

    static {
        commErrCode.put(COMM_ERR_CODE_UNRECOGNIZABLE_PACKAGE_TP, "不可识别的包类型");
        commErrCode.put(COMM_ERR_CODE_LRC_VERIFY_FAIL, "校验和错误");
        commErrCode.put(COMM_ERR_CODE_PACKAGE_SN_REPEAT, "包序号重复");
        commErrCode.put(COMM_ERR_CODE_UNRECOGNIZABLE_CMD, "不识别的指令");

        sdkErrCode = new HashMap<Byte, String>();
        sdkErrCode.put(SDK_ERR_CODE_NULLPOINTEREXCEPTION, "空指针异常");
        sdkErrCode.put(SDK_ERR_CODE_ARRAYINDEXOUTOFBOUNDSEXCEPTION, "数组越界异常");
        sdkErrCode.put(SDK_ERR_CODE_UNSUPPORTEDENCODINGEXCEPTION, "字符转码异常");
        sdkErrCode.put(SDK_ERR_CODE_OTHER, "SDK其他执行异常");

        cmdErrCode = new HashMap<Byte, String>();
        cmdErrCode.put(CMD_ERR_CODE_TMK_INEXISTENCE, "主密钥不存在");
        cmdErrCode.put(CMD_ERR_CODE_WK_INEXISTENCE, "工作密钥不存在");
        cmdErrCode.put(CMD_ERR_CODE_CV_INVALID, "CHECKVALUE错误");
        cmdErrCode.put(CMD_ERR_CODE_PARAMS_INVALID, "参数错误");
        cmdErrCode.put(CMD_ERR_CODE_VARLEN_INVALID, "可变数据域长度错误");
        cmdErrCode.put(CMD_ERR_CODE_FRAMEFMT_INVALID, "帧格式错误");
        cmdErrCode.put(CMD_ERR_CODE_EXECUTION_FAIL, "执行异常");
        cmdErrCode.put(CMD_ERR_CODE_DB_FAIL, "数据库操作失败");
        cmdErrCode.put(CMD_ERR_CODE_PRINTER_UNAVAILABLE, "无打印机");
        cmdErrCode.put(CMD_ERR_CODE_UNKNOWN_CMD, "未知指令");
        cmdErrCode.put(CMD_ERR_CODE_LRC_VERIFY_FAIL, "LRC校验失败");
        cmdErrCode.put(CMD_ERR_CODE_TIMEOUT, "交易超时");
        cmdErrCode.put(CMD_ERR_CODE_OTHER, "其它异常");
        cmdErrCode.put(CMD_ERR_CODE_PARAMS_UNSUPPORT, "暂不支持该参数");
        cmdErrCode.put(CMD_ERR_CODE_TERMINAL_LOCKED, "终端锁机");


        inputPinErrCode = new HashMap<Byte, String>();
        inputPinErrCode.put(INPUTPIN_ERR_CODE_TIMEOUT, "输密超时");
        inputPinErrCode.put(INPUTPIN_ERR_CODE_GIVE_UP, "mPOS取消输密");

        cardReaderErrCode = new HashMap<Byte, String>();
        cardReaderErrCode.put(CARD_READER_ERR_CODE_FAIL, "读卡失败");
        cardReaderErrCode.put(CARD_READER_ERR_CODE_ENCRYPT_FAIL, "读卡成功，加密失败");
        cardReaderErrCode.put(CARD_READER_ERR_CODE_TIMEOUT, "读卡超时");
        cardReaderErrCode.put(CARD_READER_ERR_CODE_GIVE_UP, "mPOS取消读卡");
    }

    /**
     * Example: MPOSException(CARD_READER_EXCEPTION, 0x33) takes its message from the card-reader
     * timeout entry, and an unmapped code still yields a non-null category fallback.
     */
    public MPOSException(int type, byte errCode) {
        super(MPOSException.getErrDescription(type , errCode));
        this.errCode = errCode;
    }

    /**
     * Bypasses the maps entirely, so the message is whatever the caller passes, null included, and
     * the code need not belong to any category.
     */
    public MPOSException(byte errCode , String errMsg){
        super(errMsg);
        this.errCode = errCode;
    }

    public byte getErrCode() {
        return errCode;
    }

    /**
     * Each branch falls back to a fixed category text when the code is unmapped, so the result is
     * never null. The final else handles CMD_EXCEPTION and any other type value; for example, type
     * 9 with code 0x02 resolves through cmdErrCode. A code is looked up only in the chosen
     * category's map, so card code 0x31 passed with COMM_EXCEPTION gets the communication
     * fallback, not the card text.
     */
    private static String getErrDescription(int type , byte errCode) {
        String errDescription;
        if(type == INPUT_PIN_EXCEPTION) {
            // get autoboxes the byte to Byte, which matches the Byte keys put in by the static
            // block.
            errDescription = inputPinErrCode.get(errCode);
            if(errDescription == null) {
                errDescription = "其他输密错误";
            }
        }else if(type == CARD_READER_EXCEPTION) {
            errDescription = cardReaderErrCode.get(errCode);
            if(errDescription == null) {
                errDescription = "其他读卡错误";
            }
        }else if(type == COMM_EXCEPTION) {
            errDescription = commErrCode.get(errCode);
            if(errDescription == null) {
                errDescription = "其他通讯错误";
            }
        }else if(type == SDK_EXCEPTION) {
            errDescription = sdkErrCode.get(errCode);
            if(errDescription == null) {
                errDescription = "其他执行异常";
            }
        }else {
            errDescription = cmdErrCode.get(errCode);
            if(errDescription == null) {
                errDescription = "其他指令操作错误";
            }
        }
        return errDescription;
    }
}
