/*
 * Assembles one frame from decoded bits, checks it, and hands accepted frames to HXPos. addbit
 * expects a single 0 start bit, then groups of nine bits: the first eight are data bits stored
 * least significant first, and the ninth is dropped. The first two bytes give the frame length and
 * bytes 2 and 3 its type pair; the final byte makes the XOR of all bytes zero. init must run
 * before each frame. Progress and outcome go to the static parseFlag, which f2fJGDecoder polls
 * after each bit.
 */
package com.syberex.sdk;

import android.os.Message;

public class f2fData {
	
	public static final int PARSE_OK = 0;
	public static final int PARSE_GOING = 1;
	public static final int PARSE_ERROR = 2;
	public static final int PARSE_DATA_ERROR = 3;
	public static final int PARSE_CRC_ERROR = 4;
	/**
	 * Shared by every instance and read by the decoder loop: GOING keeps it running, OK ends it
	 * with success, and any other value ends it with failure.
	 */
	public static int parseFlag;
	private static boolean debug = false;
	public static boolean debug2 = false;
	public static  boolean debug3 = false;
	private final int MAX_RDATA_LEN = 600;
	public byte[] rdata = new byte[MAX_RDATA_LEN];
	int rdatapos = 0;
	private boolean databegin = false;
	private int bitCounter = 0;  // 为0为第一个位 
	private int ji_ou_sum = 0;
	int totalbit = 0;
	/**
	 * Set by the decoder; 1 makes addbit drop the first eight bits it receives.
	 */
	public int startFrom; 
	
	 // 按字节异或校验
	 int f2f_CalCrc(byte data[],int startpos,int len)
	 {

	     int i;
	     int sum=0;
	     // Bytes are sign-extended to int, but the XOR of the extended values is zero exactly when
	     // the XOR of the bytes is zero, which is all the frame check needs.
	     for(i=startpos;i<startpos+len;i++){
	         sum ^= data[i];
	     }
	     return sum;
	 } 
	 
	 private int datalen;     
	 
	 private String GetFskDataHex()  
	 { 
		//                                     去头去尾
		 int dlen = this.rdatapos / 8 - 3;
		 if (dlen<0) {
			 return ""; 
		 }
	     byte[] da = new byte[dlen];
	     System.arraycopy(rdata, 2, da,0, dlen);
	     return(Util.BinToHex(da,0,dlen));
	 }	 
	 
	 private byte GetDataType()
	 {
		return this.rdata[3];
	 }

	 public void init() {
		 databegin = true;
		 rdatapos = 0;
		 bitCounter = 0;
		 this.totalbit = 0;
		 f2fData.parseFlag = f2fData.PARSE_GOING;
	 }

	 
	 public int RecvDataLen()
		{
			// The payload is the frame less 4 leading and 6 trailing bytes: a 14-byte frame gives
			// 4 bytes.
			int len = rdatapos/8 - 10;
			return len;
		}

	 public byte[] RecvData()
		{  
			int len = rdatapos/8 - 10  ;
			byte []res = new byte[len];
			// Copies those bytes starting at index 4.
			System.arraycopy(rdata, 4, res, 0, len);
			return res;
		}

		public int addbit(int bit) {
			int ret = PARSE_GOING;
			// With startFrom 1, calls 1 to 8 only count, and the ninth call is the first one
			// processed.
			if (this.startFrom == 1) {
				totalbit++;
				if (totalbit < 9)
					return ret;
			}
			f2fData.parseFlag = f2fData.PARSE_GOING;
			
			if ((rdatapos / 8) >= MAX_RDATA_LEN) {
				HXPos.dlog("voc", "rdatapos 溢出" + rdatapos);
				f2fData.parseFlag = f2fData.PARSE_DATA_ERROR; 
				ret = PARSE_ERROR;
				return ret;
			}
			
			if (databegin) {
				if (bitCounter == 0) // 开始符
				{
					// A 1 where the start bit belongs returns PARSE_ERROR but leaves parseFlag at
					// GOING and bitCounter at 0. The decoder therefore keeps feeding bits until a
					// 0 arrives.
					if (bit == 0) {
						bitCounter++;
					} else {
						if (f2fData.debug)
							HXPos.info("奇偶校验错误");
						ret = PARSE_ERROR;
						return ret;
					}
				} else {
					int bpos = 0;
					ji_ou_sum += bit;
					// Positions after the start bit cycle from 0 to 8; positions 0 to 7 carry
					// data, and position 8 closes each byte without being stored.
					bpos = (bitCounter - 1) % 9;

					bitCounter++;
					if (bpos == 8) // 结束符
					{
						ji_ou_sum = 0;
					} else if (0 <= bpos && bpos <= 7) {
						if (bit == 1) {
							// Bits fill each byte from the lowest bit up: received 1,0,1,0,0,0,0,0
							// builds 0x05.
							rdata[rdatapos / 8] |= (1 << rdatapos % 8);
						} else {
							rdata[rdatapos / 8] &= ~(1 << rdatapos % 8);
						}
						rdatapos++;
						
						// Once two bytes are in, they form a big-endian length, ignoring the top
						// bit of the first byte when it is set: 0x80 0x0C gives 12. Lengths of 597
						// or more are refused so the frame fits the 600-byte buffer.
						if (rdatapos == 16 )
						{
							if ((rdata[0] & 0x80) != 0) {
								datalen = Util.UnB(rdata[1]) + (rdata[0] & 0x7F) * 256;
							} else {
								datalen = Util.UnB(rdata[1]) + Util.UnB(rdata[0])* 256;
							}
			
							HXPos.info("数据长度:" + datalen);
		
		                    if (datalen >= 600 - 3) {
		                        HXPos.info("长度错误:" + datalen);
		                        f2fData.parseFlag = f2fData.PARSE_DATA_ERROR;
		                        ret = PARSE_ERROR;
		                        return ret;
		                    }
						}

		                // After five bytes, byte 2 must be 'D' with 'D' or 'T' in byte 3, or byte
		                // 2 must be 'S'. Bytes 2 and 3 are published to MutiPakProc before the
		                // frame is complete.
		                if (this.rdatapos == 40) {
		                	
		                	if (rdata[2] == 'D' && (rdata[3] == 'D' || rdata[3] == 'T'))
		                	{
		                        HXPos.isDataWaveReceived = true;
		                        MutiPakProc.receivedDataType = rdata[2];
		                        MutiPakProc.receivedPakSeq = rdata[3];
		                	}
		                	else if (rdata[2] == 'S')
		                	{
			                    //复位应答
			                    HXPos.isDataWaveReceived = true;
			                    MutiPakProc.receivedDataType = rdata[2];
			                    MutiPakProc.receivedPakSeq = rdata[3];
		                	}
		                	else
		                	{
		                            HXPos.dlog("voc", "vocdata type error");
		                            HXPos.info("数据类型不是D错误");
		                            f2fData.parseFlag = f2fData.PARSE_DATA_ERROR;
		                            ret = PARSE_ERROR;
		                            return ret;
		                	}
		                }
						if ((rdatapos % 8) == 0) {
							int pos1 = rdatapos / 8 - 1;
							if (f2fData.debug) {
								HXPos.logcat(String.format("%d==>%x", rdatapos,
										rdata[pos1]));
							}
							if (f2fData.debug && rdata[pos1] == (byte) 0xFF) {
								System.out.println("stop");
							}
						}
                        // The frame is complete at datalen + 2 bytes; datalen 12 completes at bit
                        // 112. It is accepted only if the XOR over the whole frame is zero and the
                        // frame has at least 10 bytes.
                        if (rdatapos == datalen * 8 + 16) {
                            int sum = this.f2f_CalCrc(rdata, 0, datalen + 2);//数据包的长度是0~datalen+2
							if (sum == 0 && (datalen + 2 >= 10 && rdatapos >= 40)) {
								HXPos.logcat("recv:" + this.GetFskDataHex());
								
								
								// GetDataType reads byte 3, while the 'S' test uses byte 2 as
								// recorded in MutiPakProc.
								if ((this.GetDataType()) == 'D' || MutiPakProc.receivedDataType == 'S')
								{
									// Read little-endian from bytes datalen-5 and datalen-4.
									HXPos.recvSeqNo2 = Util.UnB(this.rdata[datalen-3-2]) + Util.UnB(this.rdata[datalen-3-1])* 256;
									int seqCheck = Util.UnB(this.rdata[datalen-3])*256*256*256 + Util.UnB(this.rdata[datalen-2]) * 256*256 + Util.UnB(this.rdata[datalen-1])*256 + Util.UnB(this.rdata[datalen]);
									
									// The frame is copied into HXPos's mFskDecode object before
									// the flags are set and the message is posted.
									HXPos.getObj().mFskDecode.rdatapos = this.rdatapos;
									System.arraycopy(this.rdata, 0, HXPos.getObj().mFskDecode.rdata,0, rdatapos/8);
									if (datalen >5 && this.rdata[5] == 0x0E) {
			                            HXPos.snNoRecved = true;
			                        }
									if (datalen > 5 && this.rdata[5]==0x03 && this.rdata[6]==0x01) {
										HXPos.recvedSwipeCardAck = true;
									}
									//reset的时候 只有S的应答，不需要通知
									if (  MutiPakProc.receivedDataType != 'S')
									{
					                    Message msg = new Message();
					                    msg.arg2 = this.RecvDataLen();
					                    msg.what = HXPos.MSG_RECV_STATUS_OK;
					                    msg.obj = this.RecvData();
					               
					                    HXPos.mHnd.sendMessage(msg);
									}
									
			                        HXPos.curRecvedVocData = this.RecvData();  
									
									
				                    HXPos.getObj().mFskDecode.recvData = 0;

								}
								else if ((this.GetDataType()) == 'T')
								{
									
									
									Message msg = new Message();
				                    msg.arg2 = this.RecvDataLen();
				                    msg.what = HXPos.MSG_RECV_STATUS_OK;
				                    msg.obj = this.RecvData();
				                    HXPos.mHnd.sendMessage(msg);	 
				                    HXPos.getObj().mFskDecode.recvData = 0;
								}
								// This is the only path that sets PARSE_OK, which makes the
								// decoder return true.
								f2fData.parseFlag = f2fData.PARSE_OK;
								ret = f2fData.PARSE_OK;
							} else {
								if (f2fData.debug)
									HXPos.info("CRC错误");
								f2fData.parseFlag = f2fData.PARSE_DATA_ERROR;
								ret = f2fData.PARSE_ERROR;
								return ret;
							}
						}

					}
				}
			}
			return ret;
		}
	 
}
