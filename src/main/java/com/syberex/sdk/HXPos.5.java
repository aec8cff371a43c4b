package com.syberex.sdk;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Log;
import java.io.UnsupportedEncodingException;

/**
 * Builds command packets for a POS terminal and sends them either as FSK audio through an
 * AudioTrack or over Bluetooth. Most builders fill a fixed 512-byte buffer with a leading 0 byte
 * followed by a command byte, so payload plus header must fit in 512 bytes or arraycopy throws.
 */
public class HXPos
{
    public static byte PHZ = 2;
    public F2fde7 mFskDecode;
    public F2fen2 mFskEncode;
    private static int mOutBufSize;
    private AudioTrack mDevTrk;
    int ds;
    


    //测试发包. paklen指定包长度,pakType指定包类型
    //randomData为false时数据全部是0x55,否则是递增数据
    public int SendTestData(int paklen, char pakType, boolean randomData)
    {
        byte[] data = new byte[paklen];
        if (randomData) {
            for(int i = 0; i < paklen; ++i) {
                data[i] = (byte)i;
            }
        } else {
            for(int i = 0; i < paklen; ++i) {
                data[i] = (byte)0x55;
            }
        }
        if (this.getCommMode() == 0) {
            if (mDevTrk == null) openPlayDev();
            // PHZ is static and is overwritten here, so every HXPos instance sees the latest
            // value.
            PHZ = fskPara.makeOneByt();
            // Frame is a 5-byte header plus payload. Header bytes 3 and 4 store the two lengths
            // divided by 50, so each must be at most 12750 or the byte truncates. For example,
            // posQDMLen 500 is sent as 10.
            byte[] posfrm = new byte[paklen + 3 + 2];
            posfrm[0] = 0x50;
            posfrm[1] = (byte) pakType;
            posfrm[2] = PHZ;
            posfrm[3] = (byte) (fskPara.posQDMLen / 50);
            posfrm[4] = (byte) (fskPara.posWMLen / 50);
            System.arraycopy(data, 0, posfrm, 5, paklen);
            return  SendF2FRawDataWithOutConfirm(posfrm,50);
        } else {
            // -8 means Bluetooth is not connected. In that mode the packet is written without
            // waiting for any reply.
            if (BlueConn.getObj().Connected() == false) return -8;
            byte[] pck = makeBlueToothPak("AT".getBytes(), data, paklen, "PT".getBytes());
            BlueConn.getObj().write(pck);
            return 0;
        }
    }

    public static int getVer()
    {
        return 2060;
    }
    
    /*
     * 在后台线程播放数据并等待POS应答(0x43),超时则重发,最多发送2次
     * data为空或编码失败返回-1
     */
    private int SendF2FRawDataWithConfirm(final byte[] data, int delayms)
    {
        if(data != null)
        {
            try
            {
                int nres=0;
                // Encodes into the shared mFskEncode buffer. The sending thread below reads sdata
                // and bufpos later, so a second send started before it finishes replaces the data
                // being played.
                nres=mFskEncode.MakeFskBufSampleBuf(data);
                if(nres<0)
                {
                    Log.d("FSK", "Error make fsk buf");
                    return -1;
                }
                // Stored in a field so the anonymous thread can read it. A concurrent call can
                // change the delay of a thread that has not slept yet.
                ds=delayms;                                  
                // Stop first so play() restarts from a known state instead of stacking onto an
                // active stream.
                if(mDevTrk.getPlayState()!=AudioTrack.PLAYSTATE_STOPPED)
                    mDevTrk.stop();                
                mDevTrk.play();               
                new Thread() {                  
                    public void run(){
                        // Each attempt waits up to 200 ms for the acknowledgement, polling every
                        // 20 ms. With 2 attempts the worst case is about 400 ms of waiting plus
                        // playback time and the initial delay.
                        final long TOTAL_TIME_MS = 200,WAIT_ACK_TIME_MS=20;//单位毫秒                                                
                        int TOTAL_RETRY_COUNT = 2;
                        try         
                        {
                            Thread.sleep(ds);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        for(int i=0;i<TOTAL_RETRY_COUNT;i++)
                        {
                            for (int pos = 0; pos < mFskEncode.bufpos;) {
                                int len;  
                                // Writes at most mOutBufSize samples per call. The last chunk is
                                // the remainder; for example, bufpos 1000 with a chunk size of 300
                                // gives 300, 300, 300, 100.
                                if (pos + mOutBufSize >= mFskEncode.bufpos)
                                    len = mFskEncode.bufpos - pos;
                                else
                                    len = mOutBufSize;                                
                                mDevTrk.write(mFskEncode.sdata, pos, len);                                
                                pos += len;                                
                            }
                            mDevTrk.flush();
                            long nstart = System.currentTimeMillis();  
                            // Clear receive state only after the audio has been flushed, so a
                            // reply left over from an earlier exchange is not taken as this one's
                            // 0x43.
                            ResetRecvStatus();
                            while (true) {
                                long nend = System.currentTimeMillis();  
                                if (nend - nstart > TOTAL_TIME_MS) {
                                    break;
                                }
                                // Success requires a completed receive (status 0) whose type is
                                // 0x43. Any other packet type keeps the loop waiting.
                                if (GetRecvStatus() == 0 && mFskDecode.GetDataType()== 0x43) {
                                    mDevTrk.stop();                                   
                                    return;
                                }
                                try {
                                    Thread.sleep(WAIT_ACK_TIME_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached when no acknowledgement arrived after all attempts. The caller
                        // is not told, because it already got 0 when the thread started.
                        mDevTrk.stop();
                    }                        
                }.start();
            }catch(Exception e){}          
            return 0;
        }
        return -1;
    }

    public boolean ReadICParam(Context mainContext)
    {
        return PBOC_DownPara.getObj().ReadParaFromPhone(mainContext);
    }

    public void DownLoadICParaFromPOSP(final Context mainContext)
    {
        PBOC_DownPara.getObj().Start(mainContext);
    }

    /*
     * 把从idx开始的len个字节组成的数据发送到POS串口
     * 例如byte[]buf=new byte[{1,2,3,4,5}] 现在要把2,3,4这三个字节发送出去,则用 SendRawCmd2(buf,1,3);来实现
     */
    public int SendRawCmd2(byte[]data,int idx,int len)
    {
        byte[] tmp= new byte[len];
        System.arraycopy(data, idx, tmp, 0, len);
        return SendRawCmd(tmp);
    }

    public int SendRawCmd(byte[] data)
    {
        // The command is copied into a 512-byte buffer, so data longer than 512 bytes throws. The
        // buffer's unused tail is never sent because only cmdlen bytes are passed on.
        byte[] buf = new byte[512];
        int cmdlen=data.length;
        System.arraycopy(data, 0, buf, 0, data.length);
        return SendPakWithOutConfirm(buf,cmdlen);
    }

    /*
     * gb2312编码后长度须小于64，否则返回-1
     */
    public int SendUpdateMainInterface(boolean hasImage, String mainText)
    {
        byte[] buf = new byte[512];
        byte[] mtext;
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 44;
        buf[pos++] = (byte) (hasImage ? 1 : 0);
        try
        {
            mtext = mainText.getBytes("gb2312");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return -1;
        }
        // Limit is checked on the encoded bytes, not on characters. In gb2312 each Chinese
        // character takes 2 bytes, so at most 31 Chinese characters or 63 ASCII characters pass.
        if (mtext.length >= 64) {
            dlog("voc", "最多显示32个汉字,64个英文");
            return -1;
        }
        buf[pos++] = (byte) mtext.length;
        System.arraycopy(mtext, 0, buf, pos, mtext.length);
        pos += mtext.length;
        return SendPakWithOutConfirm(buf,pos);

    }

    /*
     * 发送8583包到pos
     */
    public void Send8583Result(ISO8583 pak)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 41;
        byte[] tmp = pak.GetBuf();
        System.arraycopy(tmp, 0, buf, pos, tmp.length);
        pos += tmp.length;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 发送8583报文到POS,报文前带2字节长度
     */
    public int SendPak8583(ISO8583 pak)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 40;
        byte[] tmp = pak.GetBuf();
        // Two-byte big-endian length. For example, 300 is written as 0x01 0x2C.
        buf[pos++] = (byte) (tmp.length / 256);
        buf[pos++] = (byte) (tmp.length % 256);
        System.arraycopy(tmp, 0, buf, pos, tmp.length);
        pos += tmp.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 重发包
     */
    public void SendReSend(byte[] seq)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 'j';
        // Single length byte, so seq longer than 255 wraps. In practice it must also fit the
        // remaining 509 bytes of the buffer.
        buf[pos++] = (byte) seq.length;
        System.arraycopy(seq, 0, buf, pos, seq.length);
        pos += seq.length;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 发送固定一个字节到POS,cmdType给定发送什么字节命令
     */
    public void SendCmd(byte cmdType)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = cmdType;
        SendPakWithOutConfirm(buf,pos);
    }

    public void SendBlueToothConnected()
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 2;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 测试POS能否收到蓝牙数据
     */
    public void SendTestBlueToothAliveAck()
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 32;
        SendPakWithOutConfirm(buf,pos);
    }
    


    public void SendTestBlueToothAlive()
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 1;
        SendPakWithOutConfirm(buf,pos);
    }

    

    public int SendPBOCEndDeal(byte[] f55, byte[] f39)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 31;
        // A null f55 is sent as length 0. An f39 that is not exactly 2 bytes is replaced by a
        // single 0 byte, so the packet length differs between the two cases.
        if(f55==null)
            buf[pos++] = 0;
        else
        {
            buf[pos++] = (byte) f55.length;
            System.arraycopy(f55, 0, buf, pos, f55.length);
            pos+=f55.length;
        }
        if(f39!=null&&f39.length==2)
        {
            System.arraycopy(f39, 0, buf, pos, 2);
            pos += 2;
        }
        else
            buf[pos++] = 0;

        return SendPakWithOutConfirm(buf,pos);
    }

  
    /*
     * 把TMK传递给POS保存,长度字节为buf.length-4
     */
    public int SendSaveTMKInPos(byte[] buf, int idx)
    {
        byte[] tbuf = new byte[512];
        int pos = 0;
        tbuf[pos++] = 0;
        tbuf[pos++] = (byte) '-';
        tbuf[pos++] = (byte) idx;
        // The length byte is 4 less than the number of bytes actually copied. For example, a
        // 20-byte buf is sent with length 16 followed by all 20 bytes.
        tbuf[pos++] = (byte) (buf.length - 4);

        System.arraycopy(buf, 0, tbuf, pos, buf.length);
        pos += buf.length;

        return SendPakWithOutConfirm(tbuf,pos);
    }
    public int SendSaveYeePayTMKInPos(byte[]buf,int idx)
    {
        byte[] tbuf = new byte[512];
        int pos = 0;
        tbuf[pos++] = 0;
        tbuf[pos++] = (byte) ':';
        tbuf[pos++] = (byte) idx;
        // Unlike SendSaveTMKInPos, this length byte counts the whole buf.
        tbuf[pos++] = (byte) (buf.length);

        System.arraycopy(buf, 0, tbuf, pos, buf.length);
        pos += buf.length;

        return SendPakWithOutConfirm(tbuf,pos);
    }
    /*
     * 更新序列号,no为十六进制字符串
     */
    public int SendUpdateHardNo(String no)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = (byte) 'e';
        // Length byte is the decoded binary size. For example, "A1B2" decodes to 2 bytes.
        byte[] dat = Util.HexToBin(no);
        buf[pos++] = (byte) dat.length;
        System.arraycopy(dat, 0, buf, pos, dat.length);
        pos += dat.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    

    public int SendReadData(byte[] dataNames)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 47;//0x2F
        buf[pos++] = (byte)dataNames.length;
        System.arraycopy(dataNames,0,buf,pos,dataNames.length);
        pos+=dataNames.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    public int SendReadGeneralData(byte dataNames){
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 47;//0x2F
        buf[pos++] = dataNames;
        return SendPakWithOutConfirm(buf,pos);
    }

    public int SendSaveGeneralData(byte dataNames,byte[]data)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=46;
        buf[pos++] = dataNames;
        // The length check for name 0x26 runs after the header bytes are written. Returning -1
        // sends nothing.
        if(dataNames == 0x26 && data.length > 20)
        {
            //0x26 用户设备编号
            logcat("用户设备编号长度不能超过20个数字");
            return -1;
        }
        // Two-byte big-endian length, so data of up to 65535 bytes can be described. The 512-byte
        // buffer is the real limit.
        buf[pos++]=(byte) (data.length/256);
        buf[pos++]=(byte) (data.length%256);
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    
    /*
     * tmkIndex 0或者1
     * keyIndex 0到5
     * des 8字节随机数,可为null
     * data 要加密的数据,长度为8的倍数且不超过255
     */
    public int SendYeePayTranDesPin(int tmkIndex,int keyIndex,byte[]des,byte[]data)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        // Every argument is validated before anything is written. The 255 limit on data is what
        // lets its length fit in one byte.
        if(tmkIndex<0||tmkIndex>1) return -1;
        if(keyIndex<0||keyIndex>5) return -1;
        if(des!=null&&des.length!=8) return -1;
        if(data==null||data.length%8!=0||data.length>255) return -1;


        buf[pos++] = 0;
        buf[pos++] = 55;
        buf[pos++] = (byte)tmkIndex;
        buf[pos++] = (byte)keyIndex;
        if(des==null)
            buf[pos++]=0;//不需要des
        else
        {
            buf[pos++]=8;
            System.arraycopy(des,0,buf,pos,8);
            pos+=8;
        }
        buf[pos++]=(byte)data.length;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    /*
     * 发包计算DES数据
     * tmkIndex 0或者1
     * keyIndex 0或者1或者2或者3或者4或者5
     * des 8字节随机数，null表示不发送
     * 要加密的数据
     */
    public int SendDES(int tmkIndex,int keyIndex,byte[]des,byte[]data)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        if(tmkIndex<0||tmkIndex>1) return -1;
        if(keyIndex<0||keyIndex>5) return -1;
        if(des!=null&&des.length!=8) return -1;
        if(data==null||data.length%8!=0||data.length>255) return -1;


        buf[pos++] = 0;
        buf[pos++] = 52;
        buf[pos++] = (byte)tmkIndex;
        buf[pos++] = (byte)keyIndex;
        if(des==null)
            buf[pos++]=0;//不需要des
        else
        {
            buf[pos++]=8;
            System.arraycopy(des,0,buf,pos,8);
            pos+=8;
        }
        buf[pos++]=(byte)data.length;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 保存参数(TLV)
     */
    public int SendSaveYeePayData(byte[] data)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=56;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 读取参数
     */
    public int SendReadYeePayData(byte[] data)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=57;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 保存POS参数,数据前带2字节长度
     */
    public int SendSavePosPara(PosPara.PosParams pm)
    {
        byte[] buf = new byte[512];
        int p = 0;
        buf[p++] = 0;
        buf[p++] = 42;
        
        byte[] bdata = pm.GetBuf();
        buf[p++] = (byte) (bdata.length / 256);
        buf[p++] = (byte) (bdata.length % 256);
        System.arraycopy(bdata, 0, buf, p, bdata.length);
        p += bdata.length;
        return SendPakWithOutConfirm(buf,p);
    }

    /*
     * 发送加密TMK到POS
     */
    public int SendUpdateTMK(int icsrc,int adf,byte[] cmd)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=24;
        // The key index comes from the icsrc and adf arguments with a third argument of 0.
        byte idx=makeKeyIndex(icsrc,adf,0);
        buf[pos++]=idx;
        buf[pos++]=(byte)cmd.length;
        System.arraycopy(cmd,0,buf,pos,cmd.length);
        pos+=cmd.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    /*
     * 获取随机数据
     */
    public int SendUpdateTMK_GetRandom(int icsrc,int adf)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=23;
        byte idx=makeKeyIndex(icsrc,adf,0);
        buf[pos++]=idx;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 在POS上算MAC,para为1字节的密钥参数
     */
    public int SendCalMac(int para,byte[] data)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 22;
        buf[pos++] = (byte) para;
        // One length byte, so data longer than 255 wraps. The send result is discarded and 0 is
        // always returned.
        buf[pos++] = (byte) data.length;
        System.arraycopy(data, 0, buf, pos, data.length);
        pos += data.length;
        SendPakWithOutConfirm(buf,pos);
        return 0;
    }

    /*
     * 发个IC卡指令
     * buf为包内容
     * card指定指令参数
     * timeout_sec指定超时时间(秒)
     */
    public int SendICCmd(int timeout_sec, int card, byte[] buf)
    {
        byte[] pbuf = new byte[512];
        int pos = 0;
        pbuf[pos++] = 0;
        pbuf[pos++] = (byte) 21;
        // Timeout and card are truncated to one byte each, so a timeout_sec of 256 is sent as 0.
        pbuf[pos++] = (byte)timeout_sec;
        pbuf[pos++] = (byte) card;
        pbuf[pos++] = (byte) buf.length;
        System.arraycopy(buf, 0, pbuf, pos, buf.length);
        pos += buf.length;
        return SendPakWithOutConfirm(pbuf,pos);
    }

    /*
     * 申请AC
     * cmd为null时只发送长度字节,包长度仍按len计算
     */
    public int SendGenerateAC(byte[] cmd, int len)
    {
        byte[] pbuf = new byte[512];
        int pos = 0;
        pbuf[pos++] = 0;
        pbuf[pos++] = (byte) 0x1C;
        pbuf[pos++] = (byte) len;
        if (cmd != null) {
            // When cmd is given it must hold at least len bytes. When cmd is null, len zero bytes
            // from the buffer are sent in its place.
            System.arraycopy(cmd, 0, pbuf, pos, len);
        }
        pos += len;
        return SendPakWithOutConfirm(pbuf,pos);
    }
}
