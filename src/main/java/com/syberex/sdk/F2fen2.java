/*
 * Encodes a byte message as 16-bit audio samples at 44100 Hz, where a 0 bit lasts twice as many
 * samples as a 1 bit, drawn as sine cycles or a square wave according to fskPara.boxing. The main
 * builder loads timing from fskPara, resets bufpos, then writes header 1 bits, a start marker, a
 * big-endian length, the data, a 4-byte trailer, an XOR checksum and tail 1 bits into sdata. All
 * builders share sdata, bufpos and lastphase, so sdata[0, bufpos) must be consumed before the next
 * build.
 */
package com.syberex.sdk;

public class F2fen2 {

    public byte[] senddata;
    //得到已经合成的声音数据时间长度(毫秒)
    public int getSendBufMSecond() {
        // Whole milliseconds of built audio: 44100 samples give 1000, 441 give 10.
        return (bufpos * 1000 / (int) SAMPLEHZ);
    }

    private final double SAMPLEHZ = 44100; //取样速率
    public int GetDataMSec() {

        return ((int) ((bufpos * 1000) / SAMPLEHZ));
    }

    //从fskPara读取报文头尾长度和每bit采样数
    public void setPara() {
        // The MakeErr and MakeBit builders read these fields as they stand, so calling this first
        // applies the fskPara timing to them.
        head1Cnt = fskPara.QdmLen;
        tail1Cnt = fskPara.wmLen;
        bit0_sampleCnt = fskPara.PhoneSendBit0Cnt;
        bit1_sampleCnt = bit0_sampleCnt / 2;
    }

    //每个bit0的采样点数
    public int bit0_sampleCnt = 8;
    //每个bit1的采样点数
    private int bit1_sampleCnt = 4;

    private final int LEVEL_HIGH = 32000;
    private final int LEVEL_LOW = -32000;
    public int bufpos = 0; //已合成的采样点数，发送时用
    /**
     * Square-wave halves invert this level, so the wave keeps flipping across bit boundaries; sine
     * output leaves it unchanged.
     */
    private int lastphase = LEVEL_HIGH;     //上一个采样点的电平
    public final int MAX_FSK_SEND_LEN = 512; //报文长度最大512


    //报文头部bit1数量
    public static int head1Cnt = 100;

    //报文尾部bit1数量
    public static int tail1Cnt = 100;
    //最大缓冲为5秒的采样
    private final int MAX_SAMPLE_BUF = 44100 * 5;

    //合成后的音频数组
    public short sdata[] = new short[MAX_SAMPLE_BUF];

    //构造函数

    public F2fen2() {
        bufpos = 0;
        lastphase = LEVEL_HIGH;
    }


    /**
     * Returns the trailer's sequence number, or -1 when data exceeds 512 bytes. data needs at
     * least 2 bytes, and 7 when data[1] is not 'T', since bytes 1 and 6 are read.
     */
    public int MakeFskBufSampleBuf(byte[] data) {

        byte sbuf[] = new byte[1000];
        int sbufpos = 0;

        head1Cnt = fskPara.QdmLen;
        tail1Cnt = fskPara.wmLen;
        bit0_sampleCnt = fskPara.PhoneSendBit0Cnt;
        bit1_sampleCnt = bit0_sampleCnt / 2;

        senddata = data;

        if (data.length > MAX_FSK_SEND_LEN) {
            HXPos.dlog("voc", String.format("报文长度超过%d", MAX_FSK_SEND_LEN));
            return -1;
        }
        lastphase = LEVEL_HIGH;
        bufpos = 0;
        int i, hcnt;


        for (i = 0, hcnt = head1Cnt; i < hcnt; i++)
            WriteBit(1);
        WriteBit(0);
        WriteBit(1);

        byte dlen[] = new byte[2];
        // The length includes the 4-byte trailer: 10 data bytes send 0x00 0x0E.
        dlen[0] = (byte) ((data.length + 4) / 256); //长度加了一个4字节的mac
        dlen[1] = (byte) ((data.length + 4) % 256);


        WriteByte(dlen[0]);
        WriteByte(dlen[1]);

        System.arraycopy(dlen, 0, sbuf, sbufpos, 2);
        sbufpos += 2;
        // The checksum is an XOR over both length bytes, every data byte and the four trailer
        // bytes.
        byte crc = (byte) (dlen[0] ^ dlen[1]);
        for (i = 0; i < data.length; i++) {
            WriteByte(data[i]);
            crc ^= data[i];
        }
        System.arraycopy(data, 0, sbuf, sbufpos, data.length);
        sbufpos += data.length;

        if (data[1] != (byte) 'T') {
            byte mac[] = new byte[4];


            // With byte 6 equal to 0x6a the current sequence is sent without advancing; otherwise
            // it is sent and then incremented for the next frame.
            if (data[6] == (byte) 0x6a) {
                System.arraycopy(Util.HexToBin(String.format("%08x", HXPos.sendPakSeq)), 0, mac, 0, 4);
            } else
                System.arraycopy(Util.HexToBin(String.format("%08x", HXPos.sendPakSeq++)), 0, mac, 0, 4);


            for (i = 0; i < 4; i++) {
                WriteByte(mac[i]);
                crc ^= mac[i];
            }
            System.arraycopy(mac, 0, sbuf, sbufpos, 4);
            sbufpos += 4;

        } else {
            // A 'T' message resets the shared sequence to 0x12345678 and sends four 0x55 bytes as
            // the trailer.
            HXPos.sendPakSeq = 0x12345678;
            byte mac[] = new byte[4];
            mac[0] = (byte) 0x55;
            mac[1] = (byte) 0x55;
            mac[2] = (byte) 0x55;
            mac[3] = (byte) 0x55;
            for (i = 0; i < 4; i++) {
                WriteByte(mac[i]);
                crc ^= mac[i];
            }
            System.arraycopy(mac, 0, sbuf, sbufpos, 4);
            sbufpos += 4;
        }


        WriteByte(crc);
        sbuf[sbufpos] = crc;
        sbufpos++;

        HXPos.logcat("send:" + Util.BinToHex(sbuf, 0, sbufpos));
        for (i = 0, hcnt = tail1Cnt; i < hcnt; i++) {
            WriteBit(1);
        }

        // 补齐到播放缓冲的整数倍
        int mneedsamplecnt = HXPos.GetMinPlayBufSize();
        // Example: minimum 4096, bufpos 10000, bit1_sampleCnt 4: the gap to 12288 is 2288, and
        // 2288/8 + 8 gives 294 extra 1 bits of 8 samples each, ending at bufpos 12352.
        int addtionBitCnt = (((bufpos / mneedsamplecnt) + 1) * mneedsamplecnt) - bufpos;
        int additonTail1Cnt = (addtionBitCnt / (bit1_sampleCnt * 2)) + (bit1_sampleCnt * 2);
        for (i = 0; i < additonTail1Cnt; i++) {
            WriteBit(1);
        }

        // A 0x6a frame returns the unchanged value it sent; other non-'T' frames return the value
        // sent before the increment; a 'T' frame returns 0x12345677.
        return (data[1] != (byte) 'T' && data[6] == (byte) 0x6a) ? HXPos.sendPakSeq : HXPos.sendPakSeq - 1;
    }


    /**
     * Bits go least significant first; only the low bit of d is tested, so sign extension while
     * shifting does not change the result.
     */
    private void WriteByte(byte b) {
        int i;
        byte d = b;
        for (i = 0; i < 8; i++) {
            switch (d & 1) {
                case 0:
                    WriteBit(0);
                    break;
                case 1:
                    WriteBit(1);
                    break;
            }
            d >>= 1;
        }
    }


    private void print2(int level) {
        if (level == LEVEL_HIGH) {
            HXPos.dlog("voc", "^");
        } else
            HXPos.dlog("voc", "_");
    }


    //报文头后的起始位，半个bit0宽度的翻转电平
    private void WriteBitHead0() {
        // Writes one half of a square 0 bit at the inverted level; the error builders use it as
        // their start marker.
        int i = 0;
        for (i = 0; i < bit0_sampleCnt; i++) {

            sdata[bufpos++] = (short) (-lastphase);
        }

        lastphase = sdata[bufpos - 1];
    }


    private void WriteBit(int bit) {

        if (fskPara.boxing == 0)
            WriteBit_sin(bit);
        else
            WriteBit_fang(bit);

    }

    //正弦信号
    private void WriteBit_sin(int bit) {
        int i = 0;

        // One sine period per bit: 2*bit0_sampleCnt samples for 0 and bit0_sampleCnt for 1; with 8
        // that is about 2756 Hz and 5512.5 Hz.
        if (bit == 0) {
            for (i = 0; i < bit0_sampleCnt * 2; i++) {
                sdata[bufpos++] = (short) (LEVEL_HIGH * Math.sin(i * 2 * Math.PI / (bit0_sampleCnt * 2)));
            }
        } else if (bit == 1) {
            for (i = 0; i < bit0_sampleCnt; i++) {
                sdata[bufpos++] = (short) (LEVEL_HIGH * Math.sin(i * 2 * Math.PI / bit0_sampleCnt));
            }
        }

    }

    /**
     * One sine period over 4*bit0_sampleCnt samples, half the frequency of a 0 bit.
     */
    private void WriteBig0() {
        for (int i = 0; i < bit0_sampleCnt * 4; i++) {//正弦
            sdata[bufpos++] = (short) (LEVEL_HIGH * Math.sin(i * 2 * Math.PI / (bit0_sampleCnt * 4)));
        }
    }

    //方波信号
    private void WriteBit_fang(int bit) {

        int i = 0;

        // Each half flips the level, so a bit is one full square cycle of 2*bit0_sampleCnt or
        // 2*bit1_sampleCnt samples.
        if (bit == 0) {
            for (i = 0; i < bit0_sampleCnt; i++) {
                sdata[bufpos++] = (short) -lastphase;
            }

            lastphase = sdata[bufpos - 1];
            for (i = 0; i < bit0_sampleCnt; i++)
                sdata[bufpos++] = (short) -lastphase;
        } else if (bit == 1) {
            for (i = 0; i < bit1_sampleCnt; i++) {
                sdata[bufpos++] = (short) -lastphase;
            }

            lastphase = sdata[bufpos - 1];
            for (i = 0; i < bit1_sampleCnt; i++)
                sdata[bufpos++] = (short) -lastphase;
        }

        lastphase = sdata[bufpos - 1];
    }


    /**
     * Restarts at bufpos 0 without resetting lastphase and writes len copies of bit.
     */
    public void MakeBit(int len, int bit) {
        int i;
        bufpos = 0;
        for (i = 0; i < len; i++) {
            WriteBit(bit);
        }
    }

    public void MakeBit10(int len) {
        int i;
        bufpos = 0;
        for (i = 0; i < len; i++) {
            WriteBit(0);
            WriteBit(1);
        }
    }


    /**
     * Builds a frame whose checksum is 5 below the true XOR; it has no trailer, no +4 in the
     * length, no end padding, and uses the timing fields as they stand.
     */
    public int MakeErrCRC(byte[] data)//CRC出错
    {

        if (data.length > MAX_FSK_SEND_LEN) {
            return -1;
        }
        lastphase = LEVEL_HIGH;
        bufpos = 0;
        int i, hcnt;

        for (i = 0, hcnt = head1Cnt; i < hcnt; i++)
            WriteBit(1);
        WriteBitHead0();

        byte dlen[] = new byte[2];
        dlen[0] = (byte) (data.length / 256);
        dlen[1] = (byte) (data.length % 256);


        WriteByte(dlen[0]);
        WriteByte(dlen[1]);
        byte crc = (byte) (dlen[0] ^ dlen[1]);


        for (i = 0; i < data.length; i++) {
            WriteByte(data[i]);
            crc ^= data[i];
        }

        crc = (byte) (crc - 5);
        WriteByte(crc);

        for (i = 0, hcnt = tail1Cnt; i < hcnt; i++)
            WriteBit(1);


        return 0;

    }


    public int MakeErrLen(byte[] data)//LEN长度出错
    {

        if (data.length > MAX_FSK_SEND_LEN) {
            return -1;
        }
        lastphase = LEVEL_HIGH;
        bufpos = 0;
        int i, hcnt;

        for (i = 0, hcnt = head1Cnt; i < hcnt; i++)
            WriteBit(1);
        WriteBitHead0();

        byte dlen[] = new byte[2];
        // For 10 data bytes the length bytes are 1034/256 = 4 and 'i', whatever the data length.
        dlen[0] = (byte) ((data.length + 1024) / 256);
        dlen[1] = (byte) 'i';


        WriteByte(dlen[0]);
        WriteByte(dlen[1]);
        byte crc = (byte) (dlen[0] ^ dlen[1]);


        for (i = 0; i < data.length; i++) {
            WriteByte(data[i]);
            crc ^= data[i];
        }

        WriteByte(crc);

        for (i = 0, hcnt = tail1Cnt; i < hcnt; i++)
            WriteBit(1);


        return 0;

    }

    /**
     * Same layout as MakeErrCRC, but with a correct checksum and a fixed 50-bit header.
     */
    public int MakeErrQianDao(byte[] data)//签到报文，报文头只有50个bit1
    {

        if (data.length > 512) {
            return -1;
        }
        lastphase = LEVEL_HIGH;
        bufpos = 0;
        int i, hcnt;

        for (i = 0, hcnt = 50; i < hcnt; i++)
            WriteBit(1);
        WriteBitHead0();

        byte dlen[] = new byte[2];
        dlen[0] = (byte) (data.length / 256);
        dlen[1] = (byte) (data.length % 256);


        WriteByte(dlen[0]);
        WriteByte(dlen[1]);
        byte crc = (byte) (dlen[0] ^ dlen[1]);


        for (i = 0; i < data.length; i++) {
            WriteByte(data[i]);
            crc ^= data[i];
        }

        WriteByte(crc);
        for (i = 0, hcnt = tail1Cnt; i < hcnt; i++)
            WriteBit(1);


        return 0;

    }

}
