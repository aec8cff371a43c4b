package com.syberex.sdk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Message;
import com.syberex.sdk.listener.PosEvent;

public class HXPos {

    private AudioTrack mDevTrk = null;

    public Context mCurActivity;
    public static PosEvent mFskEvent = null;
    private boolean mMainThreadRunning = false;

    /**
     * Returns -1 on a null buffer or any setup failure, -2 when no headphone is plugged, otherwise
     * the encoded sample count; playback itself runs on a separate thread, so a positive result
     * only means playback was started.
     */
    int SendF2FRawDataWithOutConfirm(byte[] tmp, int delayms) {
        if (tmp == null) {
            sendFskSendRecvLog("\u5931\u8d25:\u6570\u636e\u4e3a\u7a7a\uff0c\u53d1\u9001\u5931\u8d25");
            return -1;
        } else if (!getObj().headPhonePluged) {
            sendFskSendRecvLog("\u5931\u8d25:\u8033\u673a\u672a\u63d2\u5165\uff0c\u53d1\u9001\u5931\u8d25");
            return -2;
        }

        // Start(0) has to succeed before encoding; if it fails, nothing is encoded or played.
        if (!Start(0)) {
            logcat("\u542f\u52a8\u5f55\u97f3\u9519\u8bef");
            return -1;
        }

        int buflen = mFskEncode.MakeFskBufSampleBuf(tmp);

        if (buflen < 0) {
            sendFskSendRecvLog("\u5931\u8d25:\u7ec4\u53d1\u9001\u91c7\u6837\u6570\u7ec4\u5931\u8d25");
            dlog("voc", "MakeFskBufSampleBuf error");
            return -1;
        }

        // Cleared before the playback thread starts so that only a close requested during this
        // transmission stops it.
        closeCalled = false;
        try {
            HXPos.this.ds = delayms;
            if (mDevTrk == null) {
                logcat("mDevTrk is null,play failed");
                sendFskSendRecvLog("\u5931\u8d25:mDevTrk\u6307\u9488\u7a7a\u5931\u8d25");
                return -1;
            }
            // A track left playing or paused from an earlier send is stopped first, so play()
            // starts from a known state.
            if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                sendFskSendRecvLog("\u8b66\u544a:mDevTrk\u672a\u505c\u6b62,\u505c\u6b62");
                mDevTrk.stop();
            }
            mDevTrk.play();
            // Reads byte 6 of the frame, so the frame needs at least 7 bytes; a shorter one throws
            // here, the empty catch below swallows it, and buflen is still returned without
            // starting playback.
            if (tmp[6] != 'j') {
                askForResend = true;
            } else askForResend = false;

            // Playback runs off the calling thread; the caller only gets buflen and learns about
            // completion through the handler message below.
            Thread pt = new Thread() {

                @Override
                public void run() {
                    // Decoding is held off for the whole playback and set back to true only at the
                    // very end; every early return below leaves it false.
                    startDecode = false;
                    try {
                        Thread.sleep(ds);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendFskSendRecvLog("\u5f00\u59cb\u653e\u97f3" + String.format("D%d,P%d,QDM%d,PQDM%d",
                            fskPara.DevSendBit0Cnt,
                            fskPara.PhoneSendBit0Cnt,
                            fskPara.QdmLen,
                            fskPara.posQDMLen));
                    int bufpos = 0, len = 0;
                    long start = System.currentTimeMillis();
                    // Writes the sample buffer in chunks of at most mOutBufSize; the last chunk is
                    // the remainder. With 10000 samples and mOutBufSize 4096 the writes are 4096,
                    // 4096 and 1808.
                    while (bufpos < mFskEncode.bufpos) {
                        if (bufpos + mOutBufSize >= mFskEncode.bufpos)
                            len = mFskEncode.bufpos - bufpos;
                        else
                            len = mOutBufSize;

                        // Stops writing as soon as the track is gone or no longer playing, for
                        // example after stop() from another thread.
                        if (mDevTrk == null
                                || mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            sendFskSendRecvLog("\u8b66\u544a:mDevTrk\u72b6\u6001\u4e0d\u662fPLAYSTATE_PLAYING");
                            break; //failed
                        }
                        mDevTrk.write(mFskEncode.sdata, bufpos, len);
                        bufpos += len;
                        // A close is checked after every chunk so that a long frame can be stopped
                        // partway through.
                        if (closeCalled) {
                            sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed1");
                            logcat("close called,play terminate");
                            if (mDevTrk != null) {
                                if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                    mDevTrk.flush();
                                }
                            }
                            return;
                        }
                    }
                    if (mDevTrk != null) {
                        if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            mDevTrk.flush(); //使之停止送数据
                        }
                        if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                            mDevTrk.stop();
                    }
                    // Message 7 is posted to the handler for every sent frame except one whose
                    // byte 1 is 'C'.
                    if (mFskEncode.senddata != null && mFskEncode.senddata[1] != 'C') {
                        Message msg = new Message();
                        msg.what = 7;
                        mHnd.sendMessage(msg);
                    }
                    long end = System.currentTimeMillis();

                    // Playback time in milliseconds, assuming 44100 samples per second, plus a 200
                    // ms margin. 44100 samples give 1000 + 200 = 1200 ms. The timer starts before
                    // the first write, so time spent writing counts toward it.
                    int timeEnd = (mFskEncode.bufpos * 1000) / 44100 + 200;
                    // write() can return before the audio has actually played out, so the thread
                    // waits out the playback time and polls for a close every 100 ms.
                    while (end - start < timeEnd) { //等待放音结束
                        end = System.currentTimeMillis();
                        try {
                            Thread.sleep(100);

                            if (closeCalled) {
                                sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed2");
                                logcat("close called,play terminate2");
                                if (mDevTrk != null) {
                                    if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                        mDevTrk.flush();
                                    }
                                    if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                                        mDevTrk.stop();
                                }
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Checked once more because a close can arrive during the last sleep of the
                    // wait loop.
                    if (closeCalled) {
                        sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed3");
                        logcat("close called,play terminate3");

                        if (mDevTrk != null) {
                            if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                mDevTrk.flush();
                            }
                            if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                                mDevTrk.stop();
                        }
                        return;
                    }
                    dlog("VCOMM", "\u653e\u97f3\u7ed3\u675f\uff0c\u7528\u65f6" + (end - start) + "\u6beb\u79d2");
                    if (mDevTrk != null) {
                        // The final stop depends only on the track being initialized, not on its
                        // play state.
                        if (mDevTrk.getState() == AudioTrack.STATE_INITIALIZED) {
                            mDevTrk.stop();
                        }
                    }
                    startDecode = true;
                }
            };
            // Maximum priority helps keep writes to the track ahead of playback, since a gap in
            // the samples would break the signal.
            pt.setPriority(Thread.MAX_PRIORITY);
            pt.start();

        } catch (Exception te) {
        }
        return buflen;
    }

    public void singIn(String merchNo, String termNo) {
        TPos.getObj().SingIn();
    }

    public void setTermAndMerchNo(String term, String merch) {
        PosPara.MerchNo = merch;
        PosPara.TermNo = term;
    }

    public void setPosP(String ip, int port) {
        PosPara.BankIP = ip;
        PosPara.BankPort = port;
    }

    public void setTPDU(String tpdu) {
        ISO8583.setHead(tpdu);

    }


    public String getCardNo() {
        return TradeCardNo;
    }

    public String getMoney() {
        return TradeMoney;
    }

    public void setBlockRecv(boolean block) {
        blockRecv = block;
    }

    /**
     * In Bluetooth mode (commMode 1) the connection's flag is reported; in audio mode a zero
     * recvData counts as received.
     */
    public boolean DataReceived() {
        if (commMode == 1) {
            BlueConn conn = BlueConn.getObj();
            return conn.dataReceived;
        } else {
            if (mFskDecode.recvData == 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * In audio mode this returns the shared static buffer, which the next received frame can
     * replace.
     */
    public byte[] getReceivedData() {
        if (commMode == 1) {
            BlueConn conn = BlueConn.getObj();
            return conn.getRecvData();
        } else {
            return curRecvedVocData;
        }
    }

    public int getCommMode() {
        return commMode;
    }

    public static void setCommMode(int commMode) {
        HXPos.commMode = commMode;
    }

    /**
     * commMode 0 is the audio path; every other value is treated as Bluetooth.
     */
    public boolean isVocOrBlueRecvThreadStillRun() {
        if (commMode == 0) {
            return mMainThreadRunning;
        } else {
            BlueConn conn = BlueConn.getObj();
            return conn.mainThreadRun == 1 ? true : false;
        }
    }

    /**
     * The context must implement PosEvent, or the cast throws ClassCastException. Volume is raised
     * only for the audio path.
     */
    public void onStart(Context context) {
        this.mCurActivity = context;
        mFskEvent = (PosEvent) context;
        if (getObj().getCommMode() == 0) {
            getObj().MaxVolumn(context);
        }
    }


    /**
     * The link is closed before the volume is restored, so nothing is still playing when the
     * volume changes.
     */
    public void onStop() {
        getObj().close2();
        getObj().restoreVolum();
    }

    public ProgressDialog mpDialog;


    /**
     * Because the dialog cannot be cancelled, the user has to choose one of the three buttons.
     */
    public void showAutoTestHintDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurActivity);
        builder.setTitle("IC\u5237\u5361\u5668\u901a\u4fe1\u6d4b\u8bd5");
        builder.setMessage("\u60a8\u7684\u624b\u673a\u5c06\u8981\u8fdb\u884c\u81ea\u52a8\u901a\u4fe1\u6d4b\u8bd5,\u53ef\u80fd\u9700\u89811-2\u5206\u949f\u65f6\u95f4,\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002\n" +
                "\u8bf7\u68c0\u67e5:\n" +
                "1.\u62d4\u51fa\u5145\u7535\u7ebf\u4ee5\u907f\u514d\u5e72\u6270\u3002\n" +
                "2.\u5982\u679c\u60a8\u7684\u624b\u673a\u6709\u97f3\u6548\u8bbe\u5b9a\uff0c\u8bf7\u70b9\u51fb<\u97f3\u6548>\u6309\u94ae\uff0c\u5173\u95ed\u7c7b\u4f3cDTS\u3001\u73af\u7ed5\u7acb\u4f53\u58f0\u3001\u91cd\u4f4e\u97f3\u3001\u7c73\u97f3\u4e4b\u7c7b\u7684\u97f3\u6548\u8bbe\u5b9a\u3002\n" +
                "3.\u8bf7\u4e0d\u8981\u62d4\u4e0b\u5237\u5361\u5668\u3002\n" +
                "\u8bf7\u6309 <\u786e\u5b9a>\u8fdb\u884c\u81ea\u52a8\u9002\u914d\u3002");
        builder.setCancelable(false); //不可以拿返回键取消

        //确定
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                HXPos.this.StartAutoTest();
                dialog.cancel();
            }
        });
        //取消
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Opens the system sound settings so sound effects can be turned off before testing.
        builder.setNeutralButton("\u97f3\u6548", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent("android.settings.SOUND_SETTINGS");
                mCurActivity.startActivity(intent);
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Runs the audio parameter search on a background thread behind a dialog that cannot be
     * cancelled. The current parameters are backed up first and restored if the user exits or the
     * test fails.
     */
    public void StartAutoTest2() {

        mpDialog = new ProgressDialog(mCurActivity);
        mpDialog.setTitle("\u97f3\u9891\u901a\u4fe1\u6d4b\u8bd5");
        mpDialog.setMessage("");
        mpDialog.setCancelable(false);

        mpDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u9000\u51fa", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The test thread sees the exit only at its next quitAutoTest check, so one more
                // send can still finish after the dialog closes.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getObj().restorVocPara(vpBak);
                    getObj();
                    testFlag = false;
                }
                getObj().mpDialog.dismiss();
                quitAutoTest = true;
            }
        });
        mpDialog.show();

        Thread pt = new Thread() {

            HXPos fsk;
            fskPara para;

            PosEvent oldvalue;

            // Sends one test frame and counts detecting the frame head as success. The wait is
            // twice the send time plus 1500 ms; with an 800 ms send that is 3100 ms.
            public boolean testSend(int len) throws InterruptedException {
                int i, wait;
                boolean showwaiterecv;
                F2fde7.findHead = false;
                logAutoTest("\u53d1\u9001\u6570\u636eP" + fskPara.PhoneSendBit0Cnt + "," +
                        fskPara.QdmLen + ","
                        + fskPara.volumn + "bx:" + fskPara.boxing);
                long start, end;
                getObj().SendTestData(len, 'T', true); //只发一次数据
                getObj().ResetRecvStatus();
                start = System.currentTimeMillis();
                showwaiterecv = false;
                // The 500 + 1000 ms covers the turnaround between sending and receiving.
                wait = getObj().getSendVocMSecDur() * 2 + 500 + 1000;//两倍的时间加上收发休息的时间
                for (i = 0; !quitAutoTest; i++) {
                    end = System.currentTimeMillis();
                    Thread.sleep(100);
                    if (F2fde7.findHead) {
                        logAutoTest("\u63a5\u6536\u6210\u529f");
                        Thread.sleep(500);
                        return true;
                    }
                    if (end - start > wait) {
                        logAutoTest("\u63a5\u6536\u8d85\u65f6\u5931\u8d25");

                        Thread.sleep(500);
                        return false;
                    }
                    if (!showwaiterecv && end - start > wait / 2) {
                        logAutoTest("\u7b49\u5f85\u63a5\u6536");
                        showwaiterecv = true;
                    }
                }
                return false;
            }

            // Sends one test frame and requires a full reply from the device. The wait is twice
            // the send time plus 1000 ms. The loop does not check quitAutoTest, so it always runs
            // until a reply or the timeout.
            public boolean RecvSendData(int datalen) throws Exception {

                int i, wait;
                boolean showwaiterecv;
                logAutoTest("\u53d1\u9001\u6570\u636eP" + fskPara.PhoneSendBit0Cnt + ",D" +
                        fskPara.DevSendBit0Cnt + "," +
                        fskPara.QdmLen + ","
                        + fskPara.posQDMLen + "," + fskPara.volumn + "bx:" + fskPara.boxing
                        + "\n\u957f\u5ea6" + datalen + "\u5b57\u8282");

                long start, end;
                getObj().SendTestData(datalen, 'T', true); //只发一次数据
                getObj().ResetRecvStatus();

                start = System.currentTimeMillis();
                showwaiterecv = false;
                wait = getObj().getSendVocMSecDur() * 2 + 500 + 500;//两倍的时间加上收发休息的时间
                for (i = 0; ; i++) {
                    end = System.currentTimeMillis();
                    Thread.sleep(100);

                    if (getObj().DataReceived()) {
                        logAutoTest("\u63a5\u6536\u6210\u529f");
                        Thread.sleep(500);
                        return true;
                    }
                    if (end - start > wait) {
                        logAutoTest("\u63a5\u6536\u8d85\u65f6\u5931\u8d25");
                        Thread.sleep(500);
                        return false;
                    }
                    if (!showwaiterecv && end - start > wait / 2) {
                        logAutoTest("\u7b49\u5f85\u63a5\u6536");
                        showwaiterecv = true;
                    }
                }
            }

            static final int TESTCNT = 3;
            int short_succ = 0;
            int long_succ = 0;

            // Runs TESTCNT rounds, each with one short frame (1 byte) and one long frame (300
            // bytes), and counts successes for each kind separately.
            private void testSL() throws Exception {

                short_succ = 0; //短信
                long_succ = 0; //长信
                int j;
                for (j = 0; j < TESTCNT; j++) {
                    if (RecvSendData(1)) {
                        short_succ++;
                    }
                    if (RecvSendData(300)) {
                        long_succ++;
                    }
                }
            }

            @Override
            public void run() {
                try {
                    int i, j, k, m;
                    int testRes = 2;
                    boolean sendok = false;
                    boolean recvok = false;
                    getObj().backUpVocPara(vpBak);
                    quitAutoTest = false;
                    testFlag = true;

                    // Phase one fixes the phone-to-device direction. It tries each volume, then
                    // QdmLen, then PhoneSendBit0Cnt, with both values of boxing for each, and
                    // stops at the first setting where two sends in a row succeed.
                    if (!sendok) {
                        for (i = 0; i < fskPara.volList.length && !sendok; i++) {//先固定接收信号

                            fskPara.volumn = fskPara.volList[i];
                            getObj().AdjustVolumn();

                            for (m = 0; m < fskPara.qdmTestList.length && !sendok; m++) {
                                fskPara.QdmLen = fskPara.qdmTestList[m];

                                for (j = 0; j < fskPara.pbitTestList.length && !sendok; j++) {
                                    fskPara.PhoneSendBit0Cnt = fskPara.pbitTestList[j];
                                    for (k = 0; k <= 1; k++) {
                                        fskPara.boxing = k;
                                        if (quitAutoTest) {//quit
                                            return;
                                        }
                                        // Two sends in a row must succeed, so one lucky detection
                                        // is not accepted.
                                        if (testSend(1)) { //只发一次数据
                                            if (testSend(1)) {
                                                sendok = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (quitAutoTest) {//quit
                                        return;
                                    }
                                }

                            }
                        }
                        if (sendok) {
                            // Phase two tunes the device-to-phone direction on top of the phone
                            // settings that passed phase one, again requiring two replies in a
                            // row.
                            for (i = 0; i < fskPara.FilterCnt.length && !recvok; i++) {
                                fskPara.LBCnt = fskPara.FilterCnt[i];
                                for (j = 0; j < fskPara.DqdmTestList.length && !recvok; j++) {
                                    fskPara.posQDMLen = fskPara.DqdmTestList[j];
                                    for (m = 0; m < fskPara.dbitTestList.length && !recvok; m++) {
                                        fskPara.DevSendBit0Cnt = fskPara.dbitTestList[m];
                                        if (RecvSendData(1)) { //只发一次数据
                                            if (RecvSendData(1)) {
                                                Thread.sleep(500);
                                                logAutoTest("\u6d4b\u8bd5\u7a33\u5b9a\u6027");
                                                recvok = true;
                                                break;
                                            }
                                        }
                                        if (quitAutoTest) {//quit
                                            return;
                                        }
                                    }
                                    //最小的发送去试一下看能否接收
                                    fskPara.QdmLen = 1600;
                                    // After a DqdmTestList candidate fails, these fixed values are
                                    // tried; they overwrite several phase-one results, including
                                    // QdmLen and PhoneSendBit0Cnt. The break below leaves the
                                    // FilterCnt loop.
                                    fskPara.posQDMLen = 50;
                                    fskPara.PhoneSendBit0Cnt = 24;
                                    fskPara.DevSendBit0Cnt = 8;
                                    fskPara.LBCnt = 0;
                                    fskPara.GuDingZero = 1;
                                    fskPara.ZeroValue = 0;
                                    fskPara.bit0_five_bit1_ten = 1;

                                    if (RecvSendData(1)) { //只发一次数据
                                        if (RecvSendData(1)) {
                                            Thread.sleep(500);
                                            logAutoTest("\u6d4b\u8bd5\u7a33\u5b9a\u6027");
                                            recvok = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (sendok && recvok && !quitAutoTest) { //放到上次的测试才能测稳定性
                        Thread.sleep(1000);
                        if (quitAutoTest) {//quit
                            return;
                        }
                        testSL();
                        // Needs every short and every long frame to succeed. Otherwise the bit-0
                        // counts are raised by 4 (PhoneSendBit0Cnt only while it is below 16) and
                        // the rounds are run once more.
                        if (short_succ == TESTCNT && long_succ == TESTCNT) {
                            testRes = 0;
                        } else {
                            fskPara.DevSendBit0Cnt += 4;
                            if (fskPara.PhoneSendBit0Cnt < 16) fskPara.PhoneSendBit0Cnt += 4;
                            if (quitAutoTest) {//quit
                                return;
                            }
                            testSL();
                            if (short_succ == TESTCNT && long_succ == TESTCNT) {
                                testRes = 0;
                            } else {
                                // Exactly one failure of each kind counts as unstable. Results 0
                                // and 1 are saved; any other result restores the backed-up
                                // parameters.
                                if (short_succ == TESTCNT - 1 && long_succ == TESTCNT - 1) {
                                    testRes = 1;
                                } else {
                                    testRes = 2;
                                }
                            }
                        }
                    }
                    if (quitAutoTest) {
                        logAutoTest("close");
                    } else {
                        if (testRes == 0) {
                            fskPara.saveCfgFile();
                            logAutoTest("\u901a\u4fe1\u6210\u529f\n" + fskPara.PhoneSendBit0Cnt + ",D" +
                                    fskPara.DevSendBit0Cnt + "," +
                                    fskPara.QdmLen + "," + fskPara.posQDMLen + ","
                                    + fskPara.volumn + "\u53c2\u6570\u5df2\u4fdd\u5b58" + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + TESTCNT + "\u4e2a");
                        } else if (testRes == 1) {
                            fskPara.saveCfgFile();
                            logAutoTest("\u901a\u4fe1\u4e0d\u7a33\u5b9a\n" + "\u53c2\u6570\u5df2\u4fdd\u5b58" + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + TESTCNT + "\u4e2a");
                        } else {
                            // The total printed here is TESTCNT + 2, while only TESTCNT short
                            // frames are sent per round.
                            logAutoTest("\u901a\u4fe1\u4e0d\u6210\u529f\n" + fskPara.PhoneSendBit0Cnt + ",D" +
                                    fskPara.DevSendBit0Cnt + "," +
                                    fskPara.QdmLen + "," + fskPara.posQDMLen + ","
                                    + fskPara.volumn + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + (TESTCNT + 2) + "\u4e2a"
                                    + "\n\u60a8\u7684\u624b\u673a\u5382\u5bb6\u662f:" + mPhoneCmp
                                    + "\n\u60a8\u7684\u624b\u673a\u578b\u53f7\u662f:" + mPhoneMod
                            );
                            getObj().restorVocPara(vpBak);
                            logAutoTest("fail");
                        }
                        testFlag = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pt.start();
    }



    public static boolean testFlag = false;
    private static int commMode = 0;
    public static boolean askForResend = true;
    static boolean startDecode = true;
    /**
     * Chunk size in samples for each write to the track; it must be positive, or the write loop
     * never advances.
     */
    private static int mOutBufSize;
    private static boolean closeCalled = false;
    public static boolean quitAutoTest = false;
    public static String mPhoneCmp = null;
    public static String mPhoneMod = null;
    public boolean headPhonePluged = false;
    public static byte[] curRecvedVocData;
    public static boolean blockRecv = false;
    // delay before playback starts, in milliseconds
    int ds;

    public F2fen2 mFskEncode;
    public F2fde7 mFskDecode;

    public String TradeCardNo,TradeMoney;// 交易卡号
    fskPara2 vpBak;
}
