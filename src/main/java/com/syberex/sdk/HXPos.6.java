package com.syberex.sdk;
import com.syberex.sdk.listener.OnReadNoFail;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;

/**
 * HXPos类 是一个单例的类 通过里面的方法向POS终端发送指令
 */
public class HXPos {

    //调用过关闭函数,用于适配测试中的关闭
    private static boolean closeCalled = false;

    public static Thread thread_sendreadno = null;
    // 最近一次的错误信息
    public static String errMsg = "";
    public static boolean blockRecv = false;

    private static boolean autoRecClose = false;

    private static int commMode = 0;

    private int m_cmd_timeout_ssec;
    public boolean headPhonePluged;
    public int ThreadSendReadNoRunning;


    public int SendICReset() {
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 20;
        cmdbuf[pos++] = 0x01;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    public int SendReadTermAndMerchNo(int icsrc, int termsfi, int merchsfi) {
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 16;
        cmdbuf[pos++] = (byte) icsrc;
        cmdbuf[pos++] = (byte) termsfi;
        cmdbuf[pos++] = (byte) merchsfi;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    public int SendSaveMerchAndTermNo(String MerchNo, String termNo, int icsrc) {
        // Rejects only when both lengths are wrong; a single bad length passes, and a merchant
        // number shorter than 15 bytes or a terminal number shorter than 8 throws in arraycopy
        // below.
        if((termNo.length() != 8) && MerchNo.length() != 15) {
            errMsg = "终端号码必须是15位，商户号码必须是8位";
            dlog("voc",errMsg);
            return -1;
        }

        byte[] cmdbuf = new byte[512];
        byte[] merchCmd = Util.HexToBin("00D69800100F313233343536373839303132333435");
        byte[] termCmd = Util.HexToBin("00D699000d0c313034303132333435343333");

        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 17;
        cmdbuf[pos++] = (byte) icsrc;
        cmdbuf[pos++] = (byte) merchCmd.length;
        // The 15 merchant bytes overwrite the template's data field, which starts after the 5-byte
        // command header and 1 length byte at offset 6.
        System.arraycopy(MerchNo.getBytes(), 0, merchCmd, 6, 15);



        System.arraycopy(merchCmd, 0, cmdbuf, pos, merchCmd.length);
        pos += merchCmd.length;

        cmdbuf[pos++] = (byte) termCmd.length;

        // The 8 terminal bytes overwrite the data field at offset 6 of the terminal command.
        System.arraycopy(termNo.getBytes(), 0, termCmd, 6, 8);

        System.arraycopy(termCmd, 0, cmdbuf, pos, termCmd.length);


        pos += termCmd.length;
        // 包尾多发送8个字节
        pos += 8;



        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 下载主密钥
     *
     * @param keyType
     *            密钥类型
     * @param Keys
     *            密钥参数,长度不固定
     * @param icsrc
     *            密钥来源,占索引字节的高两位
     * @param adf
     *            密钥滚动标志,占索引字节的第5-4位
     * @param startKeyIndex
     *            被修改的起始主密钥编号,占索引字节的低四位
     * @return
     */
    public int SendUpdateKey(int keyType, byte[] Keys, int icsrc, int adf,
                             int startKeyIndex) {
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 15;
        // icsrc fills bits 7-6, adf bits 5-4 and startKeyIndex bits 3-0; arguments are not masked,
        // so a value wider than its field spills into the neighbouring bits. Example: icsrc=1,
        // adf=2, index=3 gives 0x40|0x20|0x03 = 0x63.
        cmdbuf[pos++] = (byte) ((icsrc << 6) | adf << 4 | startKeyIndex);
        cmdbuf[pos++] = (byte) keyType;
        System.arraycopy(Keys, 0, cmdbuf, pos, Keys.length);
        pos += Keys.length;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 用户自定义输入提示
     *
     * @param timeoutSecond
     *            超时秒数
     * @param inputType
     *            键盘输入方式
     * @param LenLimit
     *            输入长度限制
     * @param NeedReInput
     *            需要确认再输入一次标志
     * @param gdLen         当长度为LenLimit是自动结束
     * @param inputHint
     *            最多16字节，即8个汉字,或16个英文,按gb2312编码
     * @return 调用函数的结果标志 负数-失败
     */
    public int SendUserInput(byte timeoutSecond, byte inputType, byte LenLimit,
                             boolean NeedReInput, boolean gdLen,String inputHint) {
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 7;
        cmdbuf[pos++] = timeoutSecond;
        cmdbuf[pos++] = inputType;
        cmdbuf[pos++] = LenLimit;
        cmdbuf[pos++] = (NeedReInput) ? (byte)1 : 0;
        cmdbuf[pos++] = (gdLen) ? (byte)1 : 0;
        byte[] hz;
        if (inputHint != null) {
            try {
                hz = inputHint.getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                errMsg = e.getMessage();
                return -1;
            }
            // The hint's length byte allows at most 16 gb2312 bytes, one display line.
            if (hz.length > 16) {
                errMsg = "提示信息超过一行8个汉字";
                return -1;
            }
            cmdbuf[pos++] = (byte) (hz.length);
            System.arraycopy(hz, 0, cmdbuf, pos, hz.length);
            pos += hz.length;
        } else {
            cmdbuf[pos++] = (byte) 0;
        }
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    // 单次发送读设备号指令
    public int SendReadNo2() {
        cmd_read_no_ret_data = null;

        byte[] cmdbuf = new byte[512];
        int poslen = 0;
        cmdbuf[poslen++] = 0;
        cmdbuf[poslen++] = 14;
        cmdbuf[poslen++] = 0;

        getObj().SendPakWithOutConfirm(cmdbuf, poslen);
        return 0;
    }
    private static byte[] cmd_read_no_ret_data = null;
    public int SendReadNo3(OnReadNoFail orn) {
        evt_onReadNoFail = orn;
        return SendReadNo();
    }
    private static OnReadNoFail evt_onReadNoFail = null;

    /**
     * 退出多次读设备号线程方法
     */
    public void stopReadNo() {
        ThreadSendReadNoRunning = 2;
    }
    private void StartSendNoWithOutTryParam(){
        thread_sendreadno = new Thread() {
            public void run() {
                ThreadSendReadNoRunning = 1;
                byte[] cmdbuf = new byte[512];
                int pos = 0;
                cmdbuf[pos++] = 0;
                cmdbuf[pos++] = 14;
                cmdbuf[pos++] = 0;

                // Two tries with the same parameters; the receiver is closed before the second so
                // it restarts cleanly.
                for (int j = 0; j < 2; j++) {
                    if (j == 1) {
                        getObj().closeRec();
                    }
                    // Set before the send and cleared on every exit path except close; anything
                    // that watches this flag is blocked for the whole try.
                    blockRecv = true;
                    getObj().ResetRecvStatus();
                    getObj().SendPakWithOutConfirm(cmdbuf, pos);
                    logcat("第" + (j + 1) + "次读取设备号");
                    long ts = System.currentTimeMillis();
                    {
                        // Polls every 10 ms until data arrives, the per-try timeout runs out,
                        // close is requested, or stopReadNo sets the flag to 2; a value of 2 ends
                        // every remaining try at once and drops to the timeout path below.
                        while (ThreadSendReadNoRunning == 1) {
                            try {
                                Thread.sleep(10);
                                if (closeCalled) {
                                    logcat("停止参数适配2");
                                    // On close the audio parameters go back to their original
                                    // values and the thread exits without sending the timeout
                                    // message.
                                    fskPara.getOriginPara();
                                    ThreadSendReadNoRunning = 0;
                                    return;
                                }
                                if (getObj().DataReceived()) {
                                    // Saves the parameters that just produced a reply so the next
                                    // SendReadNo can read the config file and skip the full sweep.
                                    fskPara.saveCfgFile();
                                    ThreadSendReadNoRunning = 0;
                                    blockRecv = false;
                                    if (autoRecClose) {
                                        getObj().closeRec();
                                    }
                                    logcat("读取设备号线程退出");
                                    mHnd.sendEmptyMessage(30);
                                    return;
                                }
                                long te = System.currentTimeMillis();
                                if (te - ts > WAIT_READNO_TIMER) {
                                    logcat("读取设备号超时");
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                logcat("读取读取KSN超时,线程退出");
                SendMsgWithStr(24, "读取KSN超时");
                if (autoRecClose) {
                    getObj().closeRec();
                }
                ThreadSendReadNoRunning = 0;
                blockRecv = false;
            }
        };
        thread_sendreadno.start();
    }
    private int WAIT_READNO_TIMER; // 等待回读毫秒数
    /**
     * Returns 0 once the read has started or been sent, -2 when no device is plugged in, -3 while
     * a read thread is still running; the result itself arrives later as message 30, or message 24
     * on failure.
     */
    public int SendReadNo() {
        int ret = 0; //  可以读取KSN
        // In mode 1 the read command is sent once, with no retry thread, no timeout and no
        // plugged-in check.
        if(commMode==1)
        {

            byte[] cmdbuf = new byte[512];
            int pos = 0;
            cmdbuf[pos++] = 0;
            cmdbuf[pos++] = 14;
            cmdbuf[pos++] = 0;
            getObj().SendPakWithOutConfirm(cmdbuf, pos);

            return ret;
        }
        cmd_read_no_ret_data = null;
        m_cmd_timeout_ssec = 30000;
        if(!getObj().headPhonePluged) {
            SendMsgWithStr(24, "设备未插入");   ret = -2;
        }
        else if (ThreadSendReadNoRunning == 1) {
            logcat("读取序号线程还未退出");
            SendMsgWithStr(24, "正在读取KSN");  ret = -3;
        }
        else{
            // 按当前音频参数确定每次等待回读的时间
            if((fskPara.DevSendBit0Cnt <= 12)&&(fskPara.bit0_five_bit1_ten == 0)&&(fskPara.QdmLen <= 1600)) {
                WAIT_READNO_TIMER =4500;
            }else {
                if (fskPara.QdmLen > 1600) WAIT_READNO_TIMER =6000;
                else WAIT_READNO_TIMER = 5000;
            }

            // Already tested or saved parameters need only the two-try loop; the five-pass sweep
            // runs only when neither exists.
            if (setTestedPhoneVocPara())
                StartSendNoWithOutTryParam();
            else if (fskPara.isCfgFileExists()) {
                fskPara.readCfgFile();
                StartSendNoWithOutTryParam();
            }
            else {
                thread_sendreadno = new Thread() {
                    public void run() {

                        // 依次尝试各组参数读取设备号
                        byte[] cmdbuf = new byte[512];
                        int pos = 0;
                        ThreadSendReadNoRunning = 1;
                        cmdbuf[pos++] = 0;
                        cmdbuf[pos++] = 14;
                        cmdbuf[pos++] = 0;
                        // Pass 0 uses the current audio parameters and passes 1-4 load parameter
                        // sets 0-3; the receiver is closed before each retry so the next send
                        // starts from a fresh receive state.
                        for (int j = 0; j < 5; j++) {
                            if (j > 0) {
                                fskPara.loadParam(j-1);
                                getObj().closeRec();
                            }
                            blockRecv = true;
                            getObj().ResetRecvStatus();
                            getObj().SendPakWithOutConfirm(cmdbuf, pos);
                            long ts = System.currentTimeMillis();


                            {
                                while (ThreadSendReadNoRunning == 1) {
                                    try {
                                        Thread.sleep(10);
                                        if (closeCalled) {
                                            logcat("停止参数适配2");
                                            fskPara.getOriginPara();
                                            ThreadSendReadNoRunning = 0;
                                            return;
                                        }
                                        if (getObj().DataReceived()) {
                                            fskPara.saveCfgFile();
                                            ThreadSendReadNoRunning = 0;
                                            blockRecv =false ;
                                            if (autoRecClose) {
                                                getObj().closeRec();
                                            }
                                            mHnd.sendEmptyMessage(30);
                                            return;
                                        }
                                        long te = System.currentTimeMillis();
                                        if (te - ts > WAIT_READNO_TIMER) {
                                            logcat("读取序列号超时关闭");
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        blockRecv = false;
                        ThreadSendReadNoRunning = 0;
                        // No parameter set got a reply, so the original audio parameters are put
                        // back before the failure is reported.
                        fskPara.getOriginPara();
                        if (autoRecClose) {
                            getObj().closeRec();
                        }
                        SendMsgWithStr(24, "读取KSN超时");
                    }
                };
                thread_sendreadno.start();
            }
        }
        return ret;
    }

    public int SendSavePrintTemplate(PrintTemplate pt) {
        byte[] pb = pt.toBytes();
        if (pb == null)
            return -1;

        byte[] cmdbuf = new byte[512];

        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 13;
        // Length goes out as two big-endian bytes; the 512-byte buffer limits pb to 508 bytes, and
        // a longer one throws in arraycopy.
        cmdbuf[pos++] = (byte) (pb.length / 256);
        cmdbuf[pos++] = (byte) (pb.length % 256);
        System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
        pos += pb.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    public int SendPrint(PrintLines pl, int pages) {
        byte[] pb = pl.toBytes();
        if (pb == null) {
            return -1;
        }
        if (pages > 2) {
            errMsg = "打印页数不能超过2页";
            return -1;
        }
        byte[] cmdbuf = new byte[512];
        int pos = 0;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 12;
        cmdbuf[pos++] = (byte) pages;
        // Same big-endian length as the template; pb must fit in 507 bytes after the 5-byte
        // header.
        cmdbuf[pos++] = (byte) (pb.length / 256);
        cmdbuf[pos++] = (byte) (pb.length % 256);
        System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
        pos += pb.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    //timeoutSec：等待按键秒数
    //showParam：信息显示方式,为5时timeoutSec不能为0
    public int SendShowInfo(byte timeoutSec, byte showParam, String str) {
        byte[] cmdbuf = new byte[512];
        byte[] hz;
        try {
            hz = str.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 2;
        }
        //不足64字节，一个汉字二字节
        if (hz.length >= 64) {
            errMsg = "最多显示32个汉字,64个英文";
            dlog("voc", errMsg);
            return -1;
        }

        // In mode 5 the screen closes by countdown, so a zero timeout would give it nothing to
        // count.
        if ((showParam == (byte) 0x05) && (timeoutSec == 0)) {
            errMsg = "倒计时关闭时，时间不能为0";
            dlog("voc", errMsg);
            return -1;
        }

        int pos = 0;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 11;
        // 等待返回超时s
        cmdbuf[pos++] = timeoutSec;
        cmdbuf[pos++] = showParam;

        cmdbuf[pos++] = (byte) (hz.length);
        System.arraycopy(hz, 0, cmdbuf, pos, hz.length);

        pos += hz.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }
    //执行命令组合
    public int SendZuHe(OpPara[] ops) {
        byte[] cmdbuf = new byte[512];

        int pos = 0;

        // At most 5 ops fit in one combined command.
        if (ops.length > 5)
            return -1;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 9;
        cmdbuf[pos++] = (byte) (ops.length);

        for (int j = 0; j < ops.length; j++) {
            cmdbuf[pos++] = (byte) ops[j].mType;
            // Only types 3, 5, 6, 7, 10 and 19 are accepted; any other type aborts with 10 before
            // anything is sent.
            if ((ops[j].mType != 3)
                    && (ops[j].mType != 5)
                    && (ops[j].mType != 6)
                    && (ops[j].mType != 10)
                    && (ops[j].mType != 7)
                    && (ops[j].mType != 19)) {
                return 10;
            }
            if (ops[j].mParam == null) {
                errMsg = String.format("指令%d参数错误", ops[j].mType);
                dlog("voc", errMsg);
                return -1;
            }

            // Each op's parameters follow its type byte directly with no length prefix, so the
            // device must know each type's parameter size.
            System.arraycopy(ops[j].mParam, 0, cmdbuf, pos, ops[j].mParam.length);
            pos += ops[j].mParam.length;
        }

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    //密钥索引组合
    //icsrc占高两位, adf占第5-4位, keyindex占低四位
    public static byte makeKeyIndex(int icsrc, int adf, int keyindex) {
        // Same packing as SendUpdateKey: icsrc<<6, adf<<4, keyindex in the low nibble; inputs
        // wider than their field overlap the next field because nothing is masked.
        return (byte) ((icsrc << 6) | (adf << 4) | keyindex);
    }

    public int SendSwipeCard(int timeoutSec, int workKeyIndex,byte[] money, String appenddata) {
        Random random = new SecureRandom();
        byte[] prand = new byte[8];
        for (int i = 0; i < 8; i++) {
            // nextInt(0xff) returns 0-254, so a byte of 0xFF never appears.
            prand[i] = (byte) random.nextInt(0xff);
        }

        byte keyPara = HXPos.makeKeyIndex(0, 0, workKeyIndex);
        return SendSwipeCard2((byte) timeoutSec, keyPara, prand, true, true, false, money, (byte)2, appenddata);
    }

    // 整数转为4字节,低字节在前
    private byte[] int2byte(int iv){
        String nhex=String.format("%08x",iv);

        byte[] rhex=Util.HexToBin(nhex);
        byte[] rrhex=new byte[4];
        // String.format yields big-endian hex, so the four bytes are reversed to put the low byte
        // first. Example: 0x12345678 becomes 78 56 34 12; a negative value gives the
        // two's-complement bytes.
        for (int i=0;i<4;i++) rrhex[3-i]=rhex[i];
        return rrhex;
    }
    /**
     * SendCalProgCRC 开始计算使用CRC
     *
     * @param startaddr  存放的是起始地址，一共n段的话，这里有n个地址数据
     * @param codesize   存放的是每段代码的大小 ，一共n段的话，这里有n个大小数据
     * @return 负数      失败
     */
    public int SendCalProgCRC(int[] startaddr,int[] codesize)
    {
        if(startaddr.length!=codesize.length) return -1;
        byte [] cmdbuf=new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 54;
        cmdbuf[pos++] = (byte)startaddr.length;

        for(int i=0;i<startaddr.length;i++)
        {
            byte [] ad=int2byte(startaddr[i]);
            byte [] cs=int2byte(codesize[i]);
            System.arraycopy(ad, 0, cmdbuf, pos, 4);
            pos+=4;
            System.arraycopy(cs, 0, cmdbuf, pos, 4);
            pos+=4;
        }
        return SendPakWithOutConfirm(cmdbuf, pos);
    }
    /**
     * SendStopSwiper 停止读卡
     *
     * @return 0         成功
     */
    public int SendStopSwiper()
    {
        // Stops the card read with the single command byte 107 and always returns 0; the result of
        // the send is not checked.
        getObj().SendCmd((byte) 107);
        return 0;
    }

}
