package com.syberex.sdk;

import android.media.AudioTrack;
import android.os.Message;
import java.util.HashMap;

public class HXPos {
	private static int commMode = 0;

	public static byte PHZ = (byte) 0x02;
	static int sendPakSeq = 0;

	public F2fen2 mFskEncode;
	public F2fde7 mFskDecode;

	private AudioTrack mDevTrk;

	/**
	 * 控制流程调用的数据处理
	 */
	public static PosData Parse(byte[] data) {
		PosData ResultData = null;

		if (data == null) {
			return null;
		}

		ResultData = new PosData();
		ResultData.yeepayData = new HashMap<Integer, String>();
		ResultData.rawData = data;

		if (data.length < 3) {
			return null;
		}
		ResultData.cmdType = data[1];
		ResultData.result = data[2];

		if (data[2] == 0x16) {
			if (data.length < 4) {
				return null;
			}
			int lencd2 = Util.UnB(data[3]);
			if (4 + lencd2 > data.length) {
				return null;
			}
			ResultData.errinfo = new byte[lencd2];
			System.arraycopy(data, 4, ResultData.errinfo, 0, lencd2);
			Util.WriteLog2File(Util.B2Hex(ResultData.errinfo)); // 写到文件
			return ResultData;
		}
		if (data.length < 4) {
			return ResultData;
		}
		int fieldCount = data[3];

		int recvPos = 4;
		int fieldType = 0;
		int fieldLen = 0;

		for (int i = 0; i < fieldCount; ++i) {
			if (recvPos + 1 >= data.length) {
				return null;
			}

			fieldType = data[recvPos++];

			// 字段27的长度占两个字节，其余字段占一个字节
			if (fieldType == 27) {

				if (recvPos + 2 >= data.length) {
					return null;
				}

				fieldLen = Util.UnB(data[recvPos++]) * 256;
				fieldLen = fieldLen + Util.UnB(data[recvPos++]);
			} else {
				if (recvPos + 1 >= data.length) {
					return null;
				}

				fieldLen = Util.UnB(data[recvPos++]);
			}

			if (recvPos + fieldLen > data.length) {
				return null;
			}

			if (fieldType >= 50 && fieldType <= 79) {
				String log = "put " + (fieldType - 50) + "value:"
						+ Util.BytesToString(data, recvPos, fieldLen);
				logcat(log);
				ResultData.yeepayData.put(fieldType - 50,
						Util.BytesToString(data, recvPos, fieldLen));
				recvPos += fieldLen;

				if (recvPos > data.length) {
					return null;
				}
				continue;
			}

			switch (fieldType) {
				case 1:
					ResultData.cardMingWen=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.cardMingWen, 0, fieldLen);
					dlog("voc", "PosData.cardMingWen:"+Util.BytesToString(ResultData.cardMingWen));
					break;
				case 2:
					if(fieldLen>0) {
						ResultData.pin = new byte[fieldLen];
						System.arraycopy(data, recvPos, ResultData.pin, 0, fieldLen);
						dlog("voc", "PosData.pin:" + Util.B2Hex(ResultData.pin));
					}
					break;
				case 3:
					ResultData.money=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.money, 0, fieldLen);
					dlog("voc", "PosData.money:"+Util.BytesToString(ResultData.money));
					break;
				case 4:
					ResultData.cd2=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.cd2, 0, fieldLen);
					dlog("voc", "PosData.cd2:"+Util.B2Hex(ResultData.cd2));
					break;
				case 5:
					ResultData.cd3=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.cd3, 0, fieldLen);
					dlog("voc", "PosData.cd3:"+Util.B2Hex( ResultData.cd3));
					break;
				case 7:
					ResultData.random=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.random, 0, fieldLen);
					dlog("voc", "PosData.random:"+Util.B2Hex(ResultData.random));
					break;
				case 8:
					ResultData.hardNo=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.hardNo, 0, fieldLen);
					dlog("voc", "PosData.hardNo:"+Util.B2Hex(ResultData.hardNo));
					break;
				case 9:
					if (recvPos + 8 > data.length) {
						return null;
					}
					ResultData.psamNo = new byte[8];
					System.arraycopy(data, recvPos, ResultData.psamNo, 0, 8);
					dlog("voc", "PosData.psamNo:" + Util.B2Hex(ResultData.psamNo));
					break;
				case 10:
					ResultData.userInput=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.userInput, 0, fieldLen);
					dlog("voc", "PosData.userInput:"+Util.BytesToString(ResultData.userInput));
					break;
				case 11:
					ResultData.cardValidDate=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.cardValidDate, 0, fieldLen);
					dlog("voc","PosData.cardValidDate:"+Util.BytesToString(ResultData.cardValidDate));
					break;
				case 12:
					fieldLen = 1;
					ResultData.fkey= new byte[1];
					ResultData.fkey[0]=data[recvPos];
					dlog("voc", "PosData.fkey:"+Util.B2Hex(ResultData.fkey));
					break;
				case 13:
					ResultData.mac=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.mac, 0, fieldLen);
					dlog("voc","PosData.mac:"+Util.B2Hex(ResultData.mac));
					break;
				case 14:
					if (recvPos + 8 > data.length) {
						return null;
					}
					ResultData.TermNo = new byte[8];
					System.arraycopy(data, recvPos, ResultData.TermNo, 0, 8);
					dlog("voc", "PosData.TermNo:" + Util.BytesToString(ResultData.TermNo));
					break;
				case 29:
					if (recvPos + 8 > data.length) {
						return null;
					}
					ResultData.TermNo2 = new byte[8];
					System.arraycopy(data, recvPos, ResultData.TermNo2, 0, 8);
					dlog("voc", "PosData.TermNo2:" + Util.BytesToString(ResultData.TermNo2));
					break;
				case 15:
					if (recvPos + 15 > data.length) {
						return null;
					}
					ResultData.MerchNo = new byte[15];
					System.arraycopy(data, recvPos, ResultData.MerchNo, 0, 15);
					dlog("voc", "PosData.MerchNo:" + Util.BytesToString(ResultData.MerchNo));
					break;
					case 30:
						if (recvPos + 15 > data.length) {
							return null;
						}
						ResultData.MerchNo2 = new byte[15];
						System.arraycopy(data, recvPos, ResultData.MerchNo2, 0, 15);
						dlog("voc", "PosData.MerchNo2:" + Util.BytesToString(ResultData.MerchNo2));
						break;
				case 16:
					ResultData.icReturnData=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.icReturnData, 0, fieldLen);
					dlog("voc", "PosData.icReturnData:"+Util.B2Hex( ResultData.icReturnData));
					break;

				case 17:
					ResultData.mac2= new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.mac2, 0, fieldLen);
					dlog("voc","PosData.mac2:"+Util.B2Hex(ResultData.mac2));
					break;
				case 18:
					ResultData.updateTMK_Random=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.updateTMK_Random, 0, fieldLen);
					dlog("voc", "PosData.updateTMK_Random:" + Util.B2Hex(ResultData.updateTMK_Random));
					break;
				case 19:
					ResultData.generateAcRetData=new byte[fieldLen];
					System.arraycopy(data ,recvPos, ResultData.generateAcRetData, 0, fieldLen);
					dlog("voc", "PosData.generateAcRetData:"+Util.B2Hex(ResultData.generateAcRetData));
					PBOC.getObj().AddGenACReturnData(ResultData.generateAcRetData);
					ResultData.field55 = PBOC.getObj().makePBOC8583Field55();
					break;
				case 20:
					ResultData.field55=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.field55, 0, fieldLen);
					dlog("voc", "PosData.field55:"+Util.B2Hex(ResultData.field55));
					break;
				case 21:
					ResultData.gen_ac2_retData=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.gen_ac2_retData, 0, fieldLen);
					dlog("voc", "PosData.gen_ac2_retData:"+Util.B2Hex(ResultData.gen_ac2_retData));
					break;
				case 22:
					ResultData.pan=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.pan, 0, fieldLen);
					dlog("voc", "PosData.pan:"+Util.B2Hex(ResultData.pan));
					break;
				case 23:
					ResultData.tradeType= new byte[1];
					ResultData.tradeType[0]=data[recvPos];
					dlog("voc", "PosData.tradeType:"+Util.B2Hex(ResultData.tradeType));
					break;
				case 24:
					ResultData.cardType=new byte[1];
					ResultData.cardType[0]=data[recvPos];
					dlog("voc","PosData.cardType:"+Util.B2Hex(ResultData.cardType));
					break;
				case 25:
					ResultData.pak8583 = new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.pak8583, 0, fieldLen);
					dlog("voc", "PosData.pak8583:" + Util.B2Hex(ResultData.pak8583));
					break;
				case 26:
					ResultData.mac8583 = new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.mac8583, 0, fieldLen);
					dlog("voc", "PosData.mac8583:" + Util.B2Hex(ResultData.mac8583));
					break;
				case 27:
					ResultData.posPara=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.posPara, 0, fieldLen);
					dlog("voc", "PosData.posPara:"+Util.B2Hex(ResultData.posPara));
					break;
				case 28:
					ResultData.memory=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.memory, 0, fieldLen);
					// 小端序的内存大小
					if (fieldLen >= 4) {
						int msize = Util.UnB(ResultData.memory[0])
								+ Util.UnB(ResultData.memory[1]) * 0x100
								+ Util.UnB(ResultData.memory[2]) * 0x10000
								+ Util.UnB(ResultData.memory[3]) * 0x1000000;
						dlog("voc", "PosData.memory:" + msize + " bytes");
					}
					break;
				case 34:
					ResultData.MissPakNo=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.MissPakNo, 0, fieldLen);
					dlog("BIGDATA","MISS PAK:"+ Util.B2Hex(ResultData.MissPakNo));
					dlog("voc", "PosData.MissPakNo:"+Util.B2Hex(ResultData.MissPakNo));
					break;
				case 35:
					ResultData.bigDataId=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.bigDataId, 0, fieldLen);
					dlog("voc", "PosData.bigDataId:"+Util.BytesToString(ResultData.bigDataId));
					break;
				case 36:
					ResultData.bigDataCRC=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.bigDataCRC, 0, fieldLen);
					dlog("voc", "PosData.bigDataCRC:"+Util.B2Hex(ResultData.bigDataCRC));
					break;
				case 37: //电池电量
					ResultData.batLeft=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.batLeft, 0, fieldLen);
					dlog("batLeft","PosData.batLeft:"+Util.B2Hex(ResultData.batLeft));
					break;
				case 38:
					ResultData.userPDNo=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.userPDNo, 0, fieldLen);
					dlog("userPDNo","PosData.userPDNo:"+Util.B2Hex(ResultData.userPDNo));
					break;
				case 42:
					ResultData.pboc_9f1e=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.pboc_9f1e, 0, fieldLen);
					dlog("pboc_9f1e","PosData.pboc_9f1e:"+Util.B2Hex(ResultData.pboc_9f1e));
					break;
				case 43:
					ResultData.pboc_9f4e=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.pboc_9f4e, 0, fieldLen);
					dlog("pboc_9f4e","PosData.pboc_9f4e:"+Util.B2Hex(ResultData.pboc_9f4e));
					break;

				case 44:
					ResultData.aids=new byte[ fieldLen];
					System.arraycopy(data, recvPos, ResultData.aids, 0, fieldLen);
					dlog("aids","PosData.aids:"+Util.BytesToString(ResultData.aids));
					break;

				case 45:
					ResultData.t5f34=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.t5f34, 0, fieldLen);
					dlog("t5f34","PosData.t5f34:"+ Util.B2Hex(ResultData.t5f34));
					break;

                    case 46:
                        ResultData.pinRandom=new byte[fieldLen];
                        System.arraycopy(data, recvPos, ResultData.pinRandom, 0, fieldLen);
                        dlog("pinRandom","PosData.pinRandom:"+ Util.B2Hex(ResultData.pinRandom));
                        break;
					case 47:
                        ResultData.desData=new byte[fieldLen];
                        System.arraycopy(data, recvPos, ResultData.desData, 0, fieldLen);
                        dlog("desData","PosData.desData:"+ Util.B2Hex(ResultData.desData));
                        break;

				case 49:
					ResultData.progcrc=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.progcrc, 0, fieldLen);
					dlog("voc","PosData.progcrc:"+ Util.B2Hex(ResultData.progcrc));
					break;
				case 80:
					ResultData.yeePayTmkCheck = new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.yeePayTmkCheck, 0, fieldLen);
					dlog("voc", "PosData.yeePayTmkCheck:" + Util.B2Hex(ResultData.yeePayTmkCheck));
					break;
				default:
					dlog("voc", "无法识别的字段类型");
					return null;
			}
			recvPos += fieldLen;
			if (recvPos > data.length) {
				return null;
			}
		}
		return ResultData;
	}

	/**
	 * 获取已发送的最后一包pak的序号
	 */
	public int getSendSeqNo() {
		return sendPakSeq - 1;
	}

	/**
	 * 获取已接收到最大的包序号
	 */
	public int getRecvSeqNo() {
		return (commMode == 0) ? mFskDecode.getRecvSeqNo() : BlueConn.getObj()
				.getRecvSeqNo();
	}

	public byte[] makeBlueToothPak(byte[] head, byte[] data, int len, byte[] cmd) {
		byte[] respak = new byte[len + 6 + 4 + 1 + 2];

		respak[0] = head[0];
		respak[1] = head[1];
		respak[2] = (byte) ((len + 2 + 4) % 256);
		respak[3] = (byte) ((len + 2 + 4) / 256);

		respak[4] = cmd[0];
		respak[5] = cmd[1];

		byte bcc = (byte) (respak[2] ^ respak[3] ^ cmd[0] ^ cmd[1]);

		//防止数据域为空的情况
		if(data!=null){
			for (int i = 0; i < len; i++) {
				bcc ^= data[i];
			}
			System.arraycopy(data, 0, respak, 6, len);
		}
		//命令字为0x01时不递增包序号
		if(data[1]==0x01) {
			byte[] pakNo = Util.HexToBin(String.format("%08x", sendPakSeq));
			System.arraycopy(pakNo, 0, respak, 6 + len, 4);
		}else {
			byte[] pakNo = Util.HexToBin(String.format("%08x", sendPakSeq++));
			System.arraycopy(pakNo, 0, respak, 6 + len, 4);
		}
		for (int i = 6 + len; i < 10 + len; i++) {
			bcc ^= respak[i];
		}
		respak[10 + len] = bcc;
		respak[11 + len] = 31;
		respak[12 + len] = 69;
		return respak;
	}

	public int SendPakWithOutConfirm(byte[] data, int datalen) {
		int SendRet;
		if (getCommMode() == 0) {
			if (mDevTrk == null) {
				openPlayDev();
			}

			PHZ = fskPara.makeOneByt();
			byte[] newData = new byte[datalen + 5];
			newData[0] = (byte) 0x50;
			newData[1] = fskPara.segment;
			newData[2] = PHZ;

			newData[3] = (byte) (fskPara.posQDMLen / 50);// 前导码前段用于信号检测的长度
			newData[4] = (byte) (fskPara.posWMLen / 50);// 前导码后段的无音信时间

			System.arraycopy(data, 0, newData, 5, datalen);

			ResetRecvStatus();

			SendRet = SendF2FRawDataWithOutConfirm(newData, 300);
		} else {
			if (!BlueConn.getObj().Connected()) { // 检测蓝牙连接状态
				SendRet = -8;
				dlog("voc", "blue not connected,send failed");
				return SendRet;
			}
			byte[] h = new byte[2];
			h[0] = (byte) 0x1f;
			h[1] = 0x53;
			byte[] toSend = makeBlueToothPak(h, data, datalen, "PD".getBytes());
			String log = "send blue cmd" + toSend[7] + ":"
					+ Util.B2Hex(toSend);
			logcat(log);
			BlueConn.getObj().write(toSend);
			BlueConn.getObj().dataReceived = false;
			SendRet = 0;
		}
		return SendRet;
	}

	/**
	 * 获取最近发送缓冲区的时长
	 */
	public int getSendVocMSecDur() {
		return mFskEncode.getSendBufMSecond();
	}

	public static void sendFskSendRecvLog(String errinfo) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = errinfo;
		logcat(errinfo);

		mHnd.sendMessage(msg);
	}

	private void SendMsgWithStr(int msgType, String smsg) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = smsg;
		mHnd.sendMessage(msg);
	}
}
