package com.syberex.sdk;

import android.os.Message;

import com.syberex.sdk.listener.BigDataListener;
import com.syberex.sdk.listener.OnUpdatePBOCParaListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class HXPos {
	private static int commMode = 0;
	private static OnUpdatePBOCParaListener mUpdatePBOCCertListener;
	private static BigDataListener mbigDataEvent;

	public static boolean recvedSwipeCardAck = false;
	
	public WaveFskDecoder mFskDecode;

	private byte[] bigBuf;
	private int bigBufPakCnt;
	private int bigBufPakSeq;
	private int bigBufSendSucc;

	private byte[] bigDataCRC;

	private ArrayList<byte[]> PBOCCertOrAIDList;
	private byte updatePBOCParaType;
	private static boolean stopSendBigBuf = false;
	
	public boolean headPhonePluged;
	
	int bigBufType;

	/**
	 * 发送刷卡指令
	 * 
	 * @param timeoutSec		超时时间，单位：秒
	 * @param keyPara			密钥参数
	 * @param random			随机数
	 * @param needCardMingWen	是否返回卡号明文
	 * @param needValidDate		是否需要有效期
	 * @param needConfirmKey	是否需要按键确认
	 * @param money				交易金额
	 * @param desMode			DES加密方式
	 * @param appenddata		用户自定义数据
	 * @return 发送结果，参数错误时返回-1
	 */
	public int SendSwipeCard2(byte timeoutSec, byte keyPara, byte[] random, boolean needCardMingWen
								, boolean needValidDate, boolean needConfirmKey, byte[] money
								, byte desMode, String appenddata)
	{	
		byte[] cmdbuf = new byte[512];
		int index = 0;
		cmdbuf[index++] = 0x00;
		cmdbuf[index++] = 0x03;
		
		byte[] param = OpPara.NewSwipeCardOpParam(timeoutSec, keyPara, random, needCardMingWen
								, needValidDate, needConfirmKey, money
								, desMode, appenddata);
		if(param == null)
		{
			dlog("voc", "参数错误");
			return -1;
		}
		
		System.arraycopy(param, 0, cmdbuf, index, param.length);
		index += param.length;
		
		// The acknowledgement flag is cleared before sending so that an acknowledgement from an
		// earlier swipe is not mistaken for this one.
		recvedSwipeCardAck = false;
		int ret = SendPakWithOutConfirm(cmdbuf, index);
		// The multi-packet receive buffer is reset so that a new response is not appended to
		// leftover fragments.
		mFskDecode.mutiPak.Reset();	//重置分包缓冲区
		return ret;
	}
	
	/**
	 * 读卡器输入金额
	 * @param timeoutSec	超时时间，单位：秒
	 * @param country
	 * @return 发送结果，参数错误时返回-1
	 */
	public int SendInputMoney(byte timeoutSec, byte country)
	{	
		byte[] cmdbuf = new byte[512];
		int index = 0;
		cmdbuf[index++] = 0x00;
		cmdbuf[index++] = 0x06;
		
		byte[] param = OpPara.NewInputMeonyParam(timeoutSec, country);
		if(param == null)
			return -1;
		System.arraycopy(param, 0, cmdbuf, index, param.length);
		index += param.length;
		
		return SendPakWithOutConfirm(cmdbuf, index);
	}
	
	/**
	 * 客户端程序输入密码指令
	 * @param timeoutSec	超时时间，单位：秒
	 * @param keyPara		密钥参数
	 * @param random		随机数，长度只能是0、3或8
	 * @param needPan
	 * @param money			金额，不超过12个数字
	 * @param pan			长度为8字节
	 * @return 发送结果，参数错误时返回-1
	 */
	public int SendInputPass(byte timeoutSec,byte keyPara,byte[] random,byte needPan,byte[] money,byte[] pan)
	{
		if(random!=null)
		{
			// A null random is allowed and means length 0. Otherwise only 3 or 8 bytes are
			// accepted.
			if(random.length != 3 && random.length != 8)
			{
				dlog("voc", "随机数长度只能是0,3,8");
				return -1;
			}
		}
		
		if(money != null)
		{
			if(money.length > 12)
			{
				dlog("voc", "金额超过12个数字");
				return -1;
			}
		}
		
		if(pan != null)
		{
			if(pan.length != 8)
			{
				dlog("voc", "Pan长度不是8字节");
				return -1;
			}
		}
		
		byte[] cmdbuf = new byte[512];
		int index = 0;
		cmdbuf[index++] = 0x00;
		cmdbuf[index++] = 0x05;

		byte[] param = OpPara.NewInputPassParam(timeoutSec, keyPara, random, needPan, money, pan);
		if(param == null)
			return -1;
		System.arraycopy(param, 0, cmdbuf, index, param.length);
		index += param.length;
		
		return SendPakWithOutConfirm(cmdbuf, index);
	}
	
	/**
	 * @param clearData 清除保密数据类型
	 * @return
	 */
	public int SendClearFlashData(int clearData)
	{
		byte[] cmdbuf = new byte[512];
		int index = 0;
		cmdbuf[index++] = 0x00;
		cmdbuf[index++] = 0x30;
		cmdbuf[index++] = (byte) clearData;
		return SendPakWithOutConfirm(cmdbuf, index);
	}
	
	public int SendUpdatePBOCPara(int saveSlot,int paraType,byte[] para)
	{
		byte[] cmdbuf = new byte[512];
		int index2 = 0;
		cmdbuf[index2++] = 0x00;
		cmdbuf[index2++] = 0x35;
		cmdbuf[index2++] = (byte) saveSlot;
		cmdbuf[index2++] = (byte) paraType;
		// The parameter length is written big-endian in 2 bytes. Together with the 6 header bytes
		// it must fit in the 512-byte buffer, so para can be at most 506 bytes.
		cmdbuf[index2++] = (byte) (para.length / 256);					//参数长度
		cmdbuf[index2++] = (byte) (para.length % 256);
		System.arraycopy(para, 0, cmdbuf, index2, para.length);
		return SendPakWithOutConfirm(cmdbuf, index2+para.length);
	}
	
	private static boolean waitRecv(int timeout){
		boolean result = false;
		long t1, t2;
		t1 = System.currentTimeMillis();
		// Polls every 10 ms and ends early when the headphone is unplugged or BigBufStop is
		// requested. It returns true only if data arrived before the timeout.
		while (getObj().headPhonePluged) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(stopSendBigBuf)
				break;
			t2 = System.currentTimeMillis();
			if(t2 - t1 > timeout){
				logcat("等待接收数据超时");
				break;
			}
			if(getObj().DataReceived()){
				result = true;
				break;
			}
		}
		return result;
	}
	
	private static int sendVCmd(byte[] cmd){
		int result = -1;
		// The frame starts with two header bytes, 0x00 and the command 0x31, followed by the
		// payload.
		byte[] cmdbuf = new byte[cmd.length + 2];
		cmdbuf[1] = 0x31;
		System.arraycopy(cmd, 0, cmdbuf, 2, cmd.length);
		result = getObj().SendRawCmd(cmdbuf);
		return result;
	}
	
	private static void sendFinish(int result){
		Message msg = new Message();
		msg.what = 9;
		msg.arg1 = result;
		getObj();
		mHnd.sendMessage(msg);
	}
	private static void pbocSendMsg(int result){
		Message msg = new Message();
		msg.what = 11;
		msg.arg1 = result;
		getObj();
		mHnd.sendMessage(msg);
	}

	public void UpdatePBOCClear(){
		PBOCCertOrAIDList.clear();
	}
	
	public void UpdatePBOCAddPara(byte[] ele){
		PBOCCertOrAIDList.add(ele);
	}
	
	public void UpdatePBOCPara(byte type, final OnUpdatePBOCParaListener evt){
		mUpdatePBOCCertListener = evt;
		
		// An empty or null list is reported through message 32 and no thread is started.
		if(PBOCCertOrAIDList == null){
			pbocSendMsg(32);
			return;
		}
		
		if(PBOCCertOrAIDList.size() == 0){
			pbocSendMsg(32);
			return;
		}
		updatePBOCParaType = type;
		
		new Thread() {
			@Override
			public void run() {
				int sendCmdCount = 2;
				for(int i = 0;  i < sendCmdCount; i++) {
					// The wait grows by 300 ms per queued item on top of a 3000 ms base, so 10
					// items give 6000 ms. The command is sent at most twice.
					dlog("BIGDATA", "发送保存证书指令，等待" + (PBOCCertOrAIDList.size() * 300 + 3000) + "毫秒");
					int sno = 0;
					if(updatePBOCParaType == (byte) 0x1F)//更新证书
						sno = sendVCmd("4".getBytes());
					else
						sno = sendVCmd("5".getBytes());
					
					if(waitRecv(PBOCCertOrAIDList.size() * 300 + 3000)){
						byte[] rdata = getObj().getReceivedData();
						PosData res = Parse(rdata);
						// A reply counts only when it is a 0x31 response and its sequence number
						// matches the command just sent. Any other reply is ignored and the
						// command is retried.
						if(res.cmdType == 0x31)
							if(sno == getObj().getRecvSeqNo()){
								if (res.result == 0) {
									if(updatePBOCParaType == (byte) 0x1F){
										dlog("BIGDATA", "更新证书成功");
										pbocSendMsg(200);
									}else{
										dlog("BIGDATA", "更新银行参数成功");
										pbocSendMsg(202);
									}
								}else{
									if(updatePBOCParaType == (byte) 0x1F){
										dlog("BIGDATA", "更新证书错误" + (int) res.result);
									}else{
										dlog("BIGDATA", "更新银行参数错误" + (int) res.result);
									}
									pbocSendMsg(res.result);
								}
								return;
							}
					}
				}
				dlog("BIGDATA", "更新证书超时失败");
				sendFinish(5);
			}
		}.start();
	}
	
	public void UploadPBOCPara(final BigDataListener evt){
		mbigDataEvent = evt;
		byte[] buf;
		int index = 0;
		int len = 0;
		
		for(byte[] cert : PBOCCertOrAIDList){
			// Each item is sent with a 2-byte big-endian length prefix, so an item must be shorter
			// than 65536 bytes.
			len += cert.length + 2;
		}
		buf = new byte[len];

		//每项：2字节长度 + 数据
		for(byte[] cert : PBOCCertOrAIDList){
			buf[index++] = (byte) (cert.length / 256);
			buf[index++] = (byte) (cert.length % 256);
			System.arraycopy(cert, 0, buf, index, cert.length);
			index += cert.length;
		}
		
		BigBufSend(buf, 2);
	}
	
	public void UpdatePBOCAddBankPara(byte[] ele){
		// Bank parameter items are prefixed with the byte 2 before they are queued.
		byte[] temp = new byte[ele.length + 1];//首字节为2
		temp[0] = 2;
		System.arraycopy(ele, 0, temp, 1, ele.length);
		PBOCCertOrAIDList.add(temp);
	}

	//==========大数据发送处理=============
	public int BigBufGetTotaoPakCnt()
	{
		return bigBufPakCnt;
	}
	public int BigBufGetProgress()
	{
		return bigBufPakSeq;
	}
	public int BigBufGetSendStatus()
	{
		//发送状态 0 success, 1 busy, 2 failed
		return bigBufSendSucc;
	}
	
	/**
	 * 停止发送大数据
	 */
	public void BigBufStop()
	{
		stopSendBigBuf = true;
	}
	
	/**
	 * 在后台线程中分包发送大数据，结果通过消息通知
	 * @param inbuf			需发送数据
	 * @param Operation		大数据类型
	 * @return 				0
	 */
	public int BigBufSend(final byte[] inbuf, int Operation)
	{
		bigBuf = inbuf;
		bigBufType = Operation;
		
		// The packet count is the ceiling of length/304. For 700 bytes that gives 3 packets, of
		// 304, 304 and 92 bytes.
		if((bigBuf.length % 304) == 0)
			bigBufPakCnt = bigBuf.length / 304;
		else
			bigBufPakCnt = (bigBuf.length / 304) + 1;

		stopSendBigBuf = false;
		// Status is 0 for success, 1 for busy and 2 for failure. It is set to busy before the
		// thread starts, so a caller polling right after this call sees busy.
		bigBufSendSucc = 1;	//busy
		bigBufPakSeq = 0;
		
		new Thread () {
			@Override
			public void run() {
				int totalPak;
				byte[] id;
				int result;

				int sendCmdCount = 3;
				boolean confirmSend = false;
				int sno;	//命令序号
				int timeout = 5000;
				
				int tid;	//大数据ID
				//采用10进制8位随机数作为大数据ID
				tid = new Random().nextInt(99999999);
				id = String.format("%08d", tid).getBytes();
				for(int j = 0;  j < sendCmdCount; j++) {
					if(!getObj().headPhonePluged){
						return;
					}
	 				//发送通知指令
					Log3("BIGDATA", "请求大数据发送");
					//指令包格式：
					//大数据长度：	6字符
					//大数据ID：	8字符
					//分包长度：	3字符
					//大数据类型：	1字符
					sno = sendVCmd(String.format(
							"1%06d%08d%03d%01d", 
								bigBuf.length, 
								tid, 
								304, 
								bigBufType).getBytes());
					if(waitRecv(timeout)){
						byte[] rdata = getObj().getReceivedData();
						PosData res = Parse(rdata);
						if(res.cmdType == 0x31){

							if(sno == getObj().getRecvSeqNo()){
								// A result of 1 means the device accepted the announcement. Any
								// other value from a matching reply ends the transfer as refused,
								// with message 4.
								if(res.result == 1){
									confirmSend = true;
									break;
								}else{
									bigBufSendSucc = 2;
									sendFinish(4);
									Log3("BIGDATA", "pos拒绝保存大数据");
									return;
								}
							}
						}
					}
				}
				
				if(confirmSend){
					//发送
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The CRC accumulator is cleared before the first pass, so each transfer XORs
					// only its own packets.
					for(int i = 0; i < 8; i++) bigDataCRC[i] = 0;
					
					if((bigBuf.length % 304) == 0)
						totalPak = bigBuf.length / 304;
					else
						totalPak = (bigBuf.length / 304) + 1;
					
					for(int i = 0; i < totalPak; i++) {
						if(!getObj().headPhonePluged){
							return;
						}
						sendPak(i, false);	
						//发送进度广播
						sendProgress(i, totalPak);
						bigBufPakSeq = i;
						if(stopSendBigBuf){
							return;
						}
					}

					//大数据发送完毕确认
					//数据包格式：
					//指令标识：		1字符		“3”
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int errCnt = 3;
					timeout = 5000;
					for(int j = 0;  j < errCnt; j++) {
						if(!getObj().headPhonePluged){
							return;
						}
						// 0x33 is the character '3', which asks the device for its missing-packet
						// bitmap and CRC. Up to 3 rounds of asking and resending are made before
						// the transfer is marked failed.
						sno = sendVCmd(Util.HexToBin("33"));
						if(waitRecv(timeout)){
							if(stopSendBigBuf){
								return;
							}
							byte[] rdata = getObj().getReceivedData();
							PosData res = Parse(rdata);
							int rsno = getObj().getRecvSeqNo();
							if(res.cmdType == 0x31){
								if(sno == rsno){
									result = res.result;
									
									if(result == 0){
										//处理数据
										if(Arrays.equals(res.bigDataId, id)){
											result = res.result;
											if(result == 0){
												// When the reply carries no bitmap, the round is
												// spent without resending anything.
												if(res.MissPakNo == null){
													continue;
												}
												int needCFCnt = 0;
												//位为0的包需要重发
												for(int i = 0; i < totalPak; i++) {
													if(!getObj().headPhonePluged){
														return;
													}
													// Bit i of MissPakNo sits in byte i/8, most
													// significant bit first; for packet 10 that is byte
													// 1, shift 7-2=5. A 0 bit means the device lacks
													// that packet, so it is resent.
													byte b1 = (byte) (res.MissPakNo[i/8]>>(7-(i%8)) & 0x01);
													if(b1 == 0){
														needCFCnt++;
														Log3("BIGDATA", "重发(" + i + ")报文");
														sendPak(i, true);
													}
													if(stopSendBigBuf){
														return;
													}
												}
												// Success is declared only when no packet was resent
												// in this round and the CRCs match. After a resend,
												// the loop asks again.
												if(needCFCnt == 0){
													if(Arrays.equals(bigDataCRC, res.bigDataCRC)){
														bigBufSendSucc = 0;
														sendFinish(201);
														Log3("BIGDATA", "大数据发送成功");
													}else{
														Log3("BIGDATA", "CRC错误失败");
														sendFinish(33);
														bigBufSendSucc = 2;
													}
													return;
												}
											}

										}
									}
								}
							}
						}
					}					
					//错误退出
					bigBufSendSucc = 2;
					Log3("BIGDATA", "重发3次失败");

				}else{
					Log3("BIGDATA", "没有收到发送确认");
					sendFinish(5);
					bigBufSendSucc = 2;
				}
			}
			
			int sendVCmd(byte[] cmd){
				byte[] cmdbuf = new byte[cmd.length + 2];
				cmdbuf[1] = 0x31;
				System.arraycopy(cmd, 0, cmdbuf, 2, cmd.length);
				return getObj().SendRawCmd(cmdbuf);
			}
			
			void calBigDataCRC(byte[] crc, byte[] inbuf, int inoffset, int inlen ){
				int len;
				if(inlen % 8 == 0)
					len = inlen / 8;
				else
					len = inlen / 8 + 1;
				
				//按8字节分组异或
				for(int j = 0; j < len; j++){
					for(int i = 0; i < 8; i++){
						// Past the end of the slice the CRC byte is left unchanged, which works as
						// zero padding. A 304-byte packet spans 38 full groups, while a 10-byte
						// tail gives two groups with the last 6 bytes untouched.
						if(j * 8 + inoffset + i >= inoffset + inlen){
							crc[i] = (byte) (crc[i]);
						}else{
							crc[i] = (byte) (crc[i] ^ inbuf[j * 8 + inoffset + i]);
						}
					}
				}
			}
			
			void sendPak(int pakSeq, boolean resend){
				int maxPakLen = 304;
				int offset;
				int len;
				offset = pakSeq * maxPakLen;
				len = maxPakLen;
				// Only the last packet can be shorter than 304 bytes. Its length is whatever
				// remains of bigBuf past pakSeq*304.
				if((pakSeq + 1) * maxPakLen > bigBuf.length){
					len = bigBuf.length - pakSeq * maxPakLen;
				}
				
				//发送数据包
				byte[] tosendbuf = new byte[len + 5];//发送5字节参数
				// Each data packet has a 5-byte header: the character '2', a 2-byte big-endian
				// sequence number, then a 2-byte big-endian length. Sequence numbers therefore
				// stay below 65536.
				tosendbuf[0] = '2';
				tosendbuf[1] = (byte) (pakSeq / 256);
				tosendbuf[2] = (byte) (pakSeq % 256);
				tosendbuf[3] = (byte) (len / 256);
				tosendbuf[4] = (byte) (len % 256);
				System.arraycopy(bigBuf, offset, tosendbuf, 5, len);
				
				//计算CRC
				if(!resend){
					// The running XOR is updated only on first sends. Resent packets carry the
					// same bytes, and XORing them again would cancel their contribution before the
					// CRC is compared with the device's.
					calBigDataCRC(bigDataCRC, bigBuf, offset, len);
				}
				
				sendVCmd(tosendbuf);
				try {
					long sendTime = getObj().getSendVocMSecDur();
					// After each packet the thread sleeps for the transmit time plus 1000 ms in
					// commMode 0, or for a fixed 600 ms otherwise. This gives the device time to
					// receive the packet before the next one is sent.
					if(commMode == 0)
						Thread.sleep(sendTime + 1000);
					else
						Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			void sendProgress(int curno, int total){
				//发送进度广播
				Message msg = new Message();
				msg.what = 10;
				msg.arg1 = curno;
				msg.arg2 = total;
				getObj();
				mHnd.sendMessage(msg);
			
			}
		}.start();

		return 0;
	}
		
}
