/*
 * Detects and decodes a bit stream carried in PCM audio samples by timing the gaps between zero
 * crossings. findDataWave streams samples in and tracks a running zero level and energy per
 * 64-sample group. When it sees a run of steady crossing periods it buffers samples until the
 * energy drops or a sample limit passes, then hands the buffer to JieMa. JieMa retries
 * parseDataBuffer with different filter, bit-0 width and offset settings, and can fall back to
 * parseDataBuffer2. The parse methods turn crossings into intervals in hundredths of a sample,
 * find the lead-in and start bit, and feed intervals to procData2, which classifies them into bits
 * for addbit. addbit builds framed bytes in rdata, checks length, type and XOR sum, and posts
 * results to HXPos; much of the state, such as parseFlag, is static and shared by all instances.
 */
package com.syberex.sdk;

import android.os.Message;

public class F2fde7 {
	/**
	 * Counts frames that parsed OK; parseDataBuffer and parseDataBuffer3 increment it.
	 */
	public static int recvedCnt = 0;
	/**
	 * Result codes kept in parseFlag; addbit itself returns only PARSE_OK, PARSE_GOING or
	 * PARSE_ERROR, so the DATA and CRC distinctions survive only in parseFlag.
	 */
	public static final int PARSE_OK = 0;
	public static final int PARSE_GOING = 1;
	public static final int PARSE_ERROR = 2;
	public static final int PARSE_DATA_ERROR = 3;
	public static final int PARSE_CRC_ERROR = 4;
	/**
	 * States of f2f_state: findDataWave uses IDLE and DATA, while the parse methods step from
	 * QIANDAO1 (parseDataBuffer3 only) or QIANDAO through GETING_START_1 to DATA.
	 */
	public static final int F2F_STATE_IDLE = 0;
	public static final int F2F_STATE_QIANDAO = 1;
	public static final int F2F_STATE_DATA = 2;
	public static final int F2F_STATE_GETING_START_1 = 3;
	public static final int F2F_STATE_QIANDAO1 = 5;
	/**
	 * Static, so shared by every instance; addbit accepts bits only while it is PARSE_GOING, which
	 * procData2 sets before each interval.
	 */
	public static int parseFlag;

	/**
	 * Bit-0 width in samples measured from the lead-in by findDataWave or parseDataBuffer3; JieMa
	 * swaps it in for fskPara.DevSendBit0Cnt on some retries.
	 */
	private static int bit0ByQDM;

	public static boolean debug = false;
	public static boolean debug2 = false;// 打印详细的每个解码位
	public static boolean debug3 = false;// 输出间隔

	/**
	 * When true, findDataWave subtracts zeroValue from each incoming sample in place, with
	 * clipping.
	 */
	public static boolean MoveZero = true;
	public static int zeroValue = 0;
	public static int findcnt = 0;
	public static boolean findHead = false;
	/**
	 * Sum of absolute samples for the current 64-sample group; it is reset to 10 at each group
	 * boundary after being used.
	 */
	private static int engSum = 1;
	/**
	 * Group energy captured when the lead-in is found, scaled to a full 64-sample group; later
	 * groups are compared with it to detect the end of the signal.
	 */
	private static int validSampEng = 0;
	private static int BigEngGroupSum = 0;
	private static int sumJG = 0;
	/**
	 * Used as a bit mask: (inputBufCnt & 63) == 0 marks the start of every 64-sample group.
	 */
	private static int ENG_GROPU_CNT = 63;
	private int bit0cnt;
	private int cur2sampJS;
	private int last2sampJS;
	private int lastSampJS;
	private static int MIN_VOC_BUF = 2000;// 语音最小长度
	/**
	 * Scratch window for filter; its size of 10 means fskPara.LBCnt must not exceed 10.
	 */
	static short[] values = new short[10];
	private static int askForReSendCnt = 0;

	private static int maxSample = -99999;
	private static int minSample = 99999;

	/**
	 * Min and max of buffered samples 2001 to 2999, used by AdjustSampleByZero to re-centre
	 * originSamp.
	 */
	private static int maxInDataSample = -99999;
	private static int minInDataSample = 99999;

	/**
	 * Applied cumulatively in place by JieMa: -2000, then +4000 (net +2000), then +2000 (net
	 * +4000), ignoring clipping.
	 */
	private static int[] MOVESTEP = { -2000, 4000, 2000 };

	/**
	 * Trimmed mean of the LBCnt samples before pos: copies buf[pos-LBCnt..pos-1], bubble-sorts
	 * them, sums all but MaxMinCnt at each end and divides by LBCnt-2. With LBCnt 5 and MaxMinCnt
	 * 1, the window {3,-1,7,2,4} sorts to {-1,2,3,4,7} and gives 9/3 = 3. Callers only call it
	 * with pos > LBCnt so the window stays inside buf.
	 */
	public static short filter(short[] buf, int pos) {
		if (fskPara.LBCnt > 0) {
			System.arraycopy(buf, pos - fskPara.LBCnt, values, 0, fskPara.LBCnt);
			// 排序
			for (int i = 0; i < fskPara.LBCnt; i++) {
				for (int j = 0; j < fskPara.LBCnt - i - 1; j++) {
					if (values[j] > values[j + 1]) {
						short temp = values[j];
						values[j] = values[j + 1];
						values[j + 1] = temp;

					}
				}
			}
			// 平均
			int sum = 0;
			for (int i = fskPara.MaxMinCnt; i < fskPara.LBCnt - fskPara.MaxMinCnt; i++) {
				sum += values[i];
			}

			return (short) (sum / (fskPara.LBCnt - 2));
		} else {
			return buf[pos];
		}
	}

	public MutiPakProc mutiPak = new MutiPakProc();

	/**
	 * Estimates a crossing position in hundredths of a sample by interpolating between the
	 * magnitudes before and at pos. With base 10, da 30 and db 10 this gives 900 + 3000/41 = 973.
	 * When both are near zero it takes the midpoint, 50. At pos 0 the previous magnitude comes
	 * from lastSample.
	 */
	private int f2f_CalZeroPos(short[] buf, int pos, int base) {
		int x = 0;
		int da, db;

		if (pos == 0) {
			da = this.lastSample;
		} else {
			da = Math.abs(buf[pos - 1]);
		}
		db = Math.abs(buf[pos]);
		if (da + db < 2) {
			x = (base - 1) * 100 + 50;
		} else {

			x = (base - 1) * 100 + da * 100 / (da + db + 1);
		}

		return x;
	}

	/**
	 * XOR of the bytes; addbit calls it over rdata[0..datalen+1], so a valid frame, including its
	 * final check byte, XORs to zero.
	 */
	int f2f_CalCrc(byte[] buf, int startpos, int len) {
		int sum = 0;
		for (int i = startpos; i < startpos + len; i++) {
			sum ^= (buf[i]);
		}
		return sum;
	}

	/**
	 * Hex of the bytes after the two length bytes, minus the final byte: with rdatapos 80 (10
	 * bytes) it returns bytes 2 to 8.
	 */
	public String GetFskDataHex() {
		int dlen = this.rdatapos / 8 - 3;
		if (dlen < 0) {
			return "";
		}
		byte[] da = new byte[dlen];
		System.arraycopy(rdata, 2, da, 0, dlen);
		return Util.BinToHex(da, 0, dlen);
	}

	public boolean Filter = true;
	public int inputBufCnt = 0;
	private int f2f_state = F2F_STATE_IDLE;
	/**
	 * Expected bit-0 interval in hundredths of a sample (bit-0 width times 100), the unit
	 * f2f_CalZeroPos positions use.
	 */
	public int gate = 300;
	int bits[] = new int[10];
	int bitsPos = 0;
	/**
	 * Number of consecutive consistent crossing periods seen by findDataWave while idle.
	 */
	private int f2f_Lead1Cnt = 0;
	private int f2f_tail1Cnt = 0;

	/**
	 * Set once the start bit check passes; until then addbit ignores bits.
	 */
	private boolean databegin = false;
	/**
	 * 0 means the start bit is expected; after it, bits come in groups of 9: eight data bits and
	 * one parity bit that is skipped.
	 */
	private int bitCounter = 0;
	private int ji_ou_sum = 0;

	/**
	 * Appends one decoded bit to the frame. Bits are stored LSB first into rdata; at 16 bits the
	 * length is read, at 40 bits the type bytes are checked, and when length bytes plus payload
	 * are complete the XOR sum decides success, which is then posted to HXPos.
	 */
	private int addbit(int bit, int jgpos) {
		// Once the frame has ended, further bits pushed in the same procData2 step are ignored and
		// the final outcome is returned.
		if (F2fde7.parseFlag != PARSE_GOING) {
			return (F2fde7.parseFlag == PARSE_OK) ? PARSE_OK : PARSE_ERROR;
		}
		// Ring of the last 20 sample positions at which bits were taken.
		RawBitPosInJgList[this.RawBitPosInJgListPos] = JGListRightSamplePos[jgpos];
		this.RawBitPosInJgListPos = (this.RawBitPosInJgListPos + 1)
				% CK_BIT_POS_CNT;

		F2fde7.parseFlag = PARSE_GOING;

		if (F2fde7.debug3) {
			System.out.println("--------------->BIT:" + bit);
		}
		// Stops writing before rdata would overflow.
		if (this.rdatapos / 8 >= MAX_RDATA_LEN) {
			HXPos.dlog("voc", "rdatapos 溢出" + this.rdatapos);
			F2fde7.parseFlag = PARSE_DATA_ERROR;
			return PARSE_ERROR;
		}
		if (this.databegin == false) {
			return PARSE_GOING;
		}
		// Only the first bit after the start is checked here; later bytes have no start bit, just
		// 9-bit groups.
		if (this.bitCounter == 0) {// 起始位固定为0
			if (bit == 0) {
				this.bitCounter++;
				return PARSE_GOING;
			} else {
				if ((F2fde7.debug)) {
					HXPos.logcat("奇偶校验错误");
				}
				F2fde7.parseFlag = PARSE_ERROR;
				return PARSE_ERROR;
			}
		}

		this.ji_ou_sum += bit;
		// bpos 0 to 7 are data bits and 8 is parity: bitCounter 1 to 8 carry data, 9 is parity and
		// 10 wraps back to bpos 0.
		final int bpos = (this.bitCounter - 1) % 9;
		this.bitCounter++;
		if (bpos == 8) // 校验位
		{
			this.ji_ou_sum = 0;
			return PARSE_GOING;
		}

		if ((bpos >= 0) && (bpos <= 7)) {
			if (bit == 1) {
				this.rdata[this.rdatapos / 8] |= (1 << (this.rdatapos % 8));
			} else {
				this.rdata[this.rdatapos / 8] &= ~(1 << (this.rdatapos % 8));
			}
			this.rdatapos++;
			// After two bytes, read a big-endian length, masking the top bit if set: rdata[0]=0x81
			// and rdata[1]=0x02 give 258. Lengths of 597 or more are rejected.
			if (this.rdatapos == 16) {
				if ((this.rdata[0] & 0x80) != 0) {
					this.datalen = (this.rdata[0] & 0x7f) * 256
							+ Util.UnB(this.rdata[1]);
				} else {
					this.datalen = Util.UnB(this.rdata[0]) * 256
							+ Util.UnB(this.rdata[1]);
				}
				if (debug2) {
					HXPos.logcat("数据长度:" + this.datalen);
				}
				HXPos.info("数据长度:" + this.datalen);
				if (this.datalen >= (MAX_RDATA_LEN - 3)) {
					if (F2fde7.debug) {
						HXPos.logcat("长度错误:" + this.datalen);
					}
					HXPos.dlog("voc", "vocdata len error" + this.datalen);
					F2fde7.parseFlag = PARSE_DATA_ERROR;
					return PARSE_ERROR;
				}
			}
			// After five bytes, byte 2 is the type and byte 3 the sub-type; only 'D' with 'D' or
			// 'T', or 'S' with any sub-type, are accepted.
			if (this.rdatapos == 40) {
				if (this.rdata[2] == 'D'
						&& (this.rdata[3] == 'D' || this.rdata[3] == 'T')) {
					HXPos.isDataWaveReceived = true;
					MutiPakProc.receivedDataType = this.rdata[2];
					MutiPakProc.receivedPakSeq = this.rdata[3];
				} else if (this.rdata[2] == 'S') {
					HXPos.isDataWaveReceived = true;
					MutiPakProc.receivedDataType = this.rdata[2];
					MutiPakProc.receivedPakSeq = this.rdata[3];
				} else {
					HXPos.dlog("voc", "vocdata type error");
					HXPos.info("数据类型不是D错误");
					F2fde7.parseFlag = PARSE_DATA_ERROR;
					return PARSE_ERROR;
				}
			}
			if (((this.rdatapos % 8) == 0) && (F2fde7.debug2)) {
				final int pos1 = this.rdatapos / 8 - 1;
				HXPos.logcat(String.format("%d==>%x", this.rdatapos,
						this.rdata[pos1]));
			}
			// Frame complete when the two length bytes plus datalen bytes are in: datalen 10 ends
			// at 96 bits, and the XOR then covers rdata[0..11].
			if (this.rdatapos == (this.datalen * 8 + 16)) {
				int sum = this.f2f_CalCrc(this.rdata, 0, this.datalen + 2);
				{
					// The rdatapos >= 40 test means lengths below 3 end before the type check and
					// fail here.
					if ((sum == 0) && (this.datalen > 0) && (this.rdatapos >= 40)) {

						if ((F2fde7.debug)) {
							HXPos.logcat("recv:" + this.GetFskDataHex());
						}

						// GetDataType reads rdata[3], so this tests the sub-type 'D' or the stored
						// type 'S'.
						if ((this.GetDataType() == 'D') || MutiPakProc.receivedDataType == 'S') {
							if (this.datalen >= 5) {
								// Two little-endian bytes at datalen-5 and datalen-4 give the
								// sequence number.
								HXPos.recvSeqNo2 = Util.UnB(this.rdata[datalen - 3 - 2])
										+ 256 * Util.UnB(this.rdata[datalen - 3 - 1]);
								final int i = Util.UnB(this.rdata[datalen - 3]) * 256
										* 256 * 256
										+ Util.UnB(this.rdata[datalen - 2]) * 256
										* 256
										+ Util.UnB(this.rdata[datalen - 1]) * 256
										+ Util.UnB(this.rdata[datalen]);
							}

							// Payload bytes 5 and 6 set flags: 0x0E sets snNoRecved, 0x03 then
							// 0x01 sets recvedSwipeCardAck, and 0x03 then 0 saves the fskPara
							// config.
							if(this.datalen > 5 && this.rdata[5]==0x0E)
							{
								HXPos.snNoRecved=true;
							}	
							if(this.rdata[5] ==0x03 && this.rdata[6] == 0x01)
							{
								HXPos.recvedSwipeCardAck = true;
							}
							else if(this.rdata[5] ==0x03 && this.rdata[6] == 0)
							{
								fskPara.saveCfgFile();
							}
							
							// 'S' frames are only stored in curRecvedVocData, not posted to the
							// handler.
							if(MutiPakProc.receivedDataType != 'S')
							{
								// arg2 carries the payload length and obj a fresh payload copy
								// from RecvData.
								final Message msg = new Message();
								msg.arg2 = this.RecvDataLen();
								msg.what = HXPos.MSG_RECV_STATUS_OK;
								msg.obj = this.RecvData();
								HXPos.mHnd.sendMessage(msg);
							}
							
							HXPos.curRecvedVocData = this.RecvData();
							this.recvData = 0;
						} else if (this.GetDataType() == 'T') {
							final Message msg = new Message();
							msg.arg2 = this.RecvDataLen();
							msg.what = HXPos.MSG_RECV_STATUS_OK;
							msg.obj = this.RecvData();
							HXPos.mHnd.sendMessage(msg);
							this.recvData = 0;
						}

						F2fde7.parseFlag = PARSE_OK;
						return PARSE_OK;

					} else {
						// A non-zero XOR sum posts MSG_RECV_FSK_ERROR and ends the frame with
						// PARSE_CRC_ERROR.
						HXPos.info("CRC ERROR");
						if (F2fde7.debug) {
							HXPos.logcat("CRC错误:" + inputBufCnt);
						}
						HXPos.getObj();
						HXPos.mHnd.sendEmptyMessage(HXPos.MSG_RECV_FSK_ERROR);
						F2fde7.parseFlag = PARSE_CRC_ERROR;
						return PARSE_ERROR;
					}
				}
			}
		}
		return PARSE_GOING;
	}

	private int datalen;
	int state = 100;
	public int recvData = 1;
	byte[] lastRecvedData = null;
	private final int MAX_RDATA_LEN = 600;
	public byte[] rdata = new byte[MAX_RDATA_LEN];
	public int rdatapos = 0;

	/**
	 * True for intervals strictly between 0.8 and 1.5 times gate: with gate 1000, that is 801 to
	 * 1499.
	 */
	private boolean isBit0(int jg) {
		return ((jg > (this.gate * 0.8)) && (jg < (this.gate * 1.5)));
	}

	/**
	 * Ring size for the interval history read by GetJG.
	 */
	private final int MAX_JG_LIST = 20;

	private int[] JGList = new int[MAX_JG_LIST];
	private int[] JGListRightSamplePos = new int[MAX_JG_LIST];
	private int JGListPos = 0;

	/**
	 * Reads the interval step places before curpos, wrapping: curpos 0 with step 2 reads index 18.
	 */
	private int GetJG(int curpos, int step) {
		return this.JGList[(curpos - step + MAX_JG_LIST) % MAX_JG_LIST];
	}

	private final int CK_BIT_POS_CNT = 20;
	private int[] RawBitPosInJgList = new int[CK_BIT_POS_CNT];
	private int RawBitPosInJgListPos;

	public byte[] GetRecvData() {
		return this.rdata;
	}

	/**
	 * Payload from byte 4 with length rdatapos/8-10: a 12-byte frame gives bytes 4 and 5. When too
	 * short it returns the previous copy, which is null before any success.
	 */
	public byte[] RecvData() {
		int len = this.rdatapos / 8 - 10;
		if (len < 0) {
			return this.lastRecvedData;
		}
		this.lastRecvedData = new byte[len];
		System.arraycopy(this.rdata, 4, this.lastRecvedData, 0, len);
		return this.lastRecvedData;
	}

	/**
	 * Big-endian 32-bit value from rdata[datalen-3..datalen]; returns 0 when datalen is below 3 or
	 * out of range.
	 */
	public int getRecvSeqNo() {
		if (datalen < 3 || datalen >= MAX_RDATA_LEN) {
			return 0;
		}
		int res = Util.UnB(this.rdata[datalen - 3]) * 256 * 256 * 256
				+ Util.UnB(this.rdata[datalen - 2]) * 256 * 256
				+ Util.UnB(this.rdata[datalen - 1]) * 256
				+ Util.UnB(this.rdata[datalen]);
		return res;
	}

	public int RecvDataLen() {
		return this.rdatapos / 8 - 10;
	}

	/**
	 * True only for a frame of exactly five bytes whose sub-type byte is 'C'.
	 */
	public boolean IsDataAckPak() {
		return (this.rdatapos == 40) && (this.rdata[3] == 'C');
	}

	public byte GetDataType() {
		return this.rdata[3];
	}

	public void ClearRecvFlag() {
		this.f2f_state = F2F_STATE_IDLE;
	}

	/**
	 * Classifies each crossing interval into bits with a small state machine: 100 decides on one
	 * interval, 110 on the previous interval plus this one, and 200 on three intervals. Long
	 * intervals near gate are 0 bits and pairs of short ones are 1 bits.
	 */
	private int procData2(final int jg, final int jgrpos) {
		int ret = PARSE_GOING;
		// A zero interval aborts the frame and the lead-in search.
		if (jg == 0) {
			ret = PARSE_ERROR;
			this.resetFindDataStart();
			F2fde7.parseFlag = PARSE_ERROR;
		} else {
			F2fde7.parseFlag = PARSE_GOING;
			// Stored before classifying, so GetJG(JGListPos, 1) returns the previous interval.
			JGList[JGListPos] = jg;
			JGListRightSamplePos[JGListPos] = jgrpos;
			switch (state) {
			case 100:
				// 间隔在bit0范围内则为0，否则结合下一个间隔判断
				if (isBit0(jg) == true) {
					this.addbit(0, JGListPos);
				} else {
					state = 110;
				}
				break;
			case 110: {
				final int pjg = this.GetJG(JGListPos, 1);
				// Rule 1: a previous interval at least 1.4 times this one, over gate/2, with their
				// sum at least 1.2 gate, makes the previous a 0. With gate 1000, previous 800 and
				// current 500 pass (16, 800, 13), and state stays 110 with the current interval
				// pending.
				if ((((pjg * 10 / jg) >= 14) && (pjg > (this.gate / 2)) && ((((pjg + jg) * 10 / this.gate) >= 12))))
				{
					this.addbit(0, (JGListPos - 1 + MAX_JG_LIST)
							% MAX_JG_LIST);
					break;
				}
				// Rule 2: current at least 1.5 times previous and their sum at least 1.26 gate; if
				// current exceeds gate and previous exceeds gate/2 both are 0s, else a single 0 is
				// placed at the current interval.
				if (((jg * 10 / pjg) >= 15) && ((pjg + jg) * 100 / this.gate) >= 126) {
					if (F2fde7.debug2) {
						HXPos.logcat("修正1");
					}

					if ((jg > gate && pjg > gate / 2)) {
						this.addbit(0, (JGListPos - 1 + MAX_JG_LIST)
								% MAX_JG_LIST);
						this.addbit(0, JGListPos);
						state = 100;
						break;
					}
					state = 100;
					this.addbit(0, JGListPos);

					break;
				}

				// xx is the pair sum as a percent of gate; 171 to 219 means two 0 bits, for
				// example previous 900 and current 1000 with gate 1000 give 190.
				int xx = (pjg + jg) * 100 / this.gate;
				if ((xx > 170) && (xx < 220)) {
					this.addbit(0, (JGListPos - 1 + MAX_JG_LIST)
							% MAX_JG_LIST);
					this.addbit(0, JGListPos);
					state = 100;
					break;
				}
				// A sum over 120% with a long previous interval is ambiguous, so the next interval
				// decides (state 200).
				if (xx > 120 && pjg > gate * 0.7) {
					state = 200;
					break;
				}
				// Otherwise the two short intervals form one 1 bit: previous 500 and current 550
				// with gate 1000 give xx 105.
				this.addbit(1, JGListPos);
				state = 100;
				break;
			}
			case 200: {
				// 未发现跳变第二个状态：超过0.63则前面两个和当前都为0，否则前一个为0、当前为1，进入100
				final int pjg = this.GetJG(JGListPos, 1);

				// With the sum at least 130% of gate and the current interval at least 63%, all
				// three intervals are 0s; otherwise the oldest is 0 and the last two form a 1.
				if ((((jg + pjg) * 100 / this.gate) >= 130) && (jg * 100/this.gate) >=63) {
					this.addbit(0, (JGListPos - 2 + MAX_JG_LIST)
							% MAX_JG_LIST);
					this.addbit(0, (JGListPos - 1 + MAX_JG_LIST)
							% MAX_JG_LIST);
					this.addbit(0, JGListPos);

				} else {
					this.addbit(0, (JGListPos - 2 + MAX_JG_LIST)
							% MAX_JG_LIST);
					this.addbit(1, JGListPos);

				}
				this.state = 100;
				break;
			}
			}
			JGListPos = (JGListPos + 1) % MAX_JG_LIST;
		}
		// Only PARSE_ERROR reaches the return value; callers read parseFlag for OK, DATA and CRC
		// outcomes.
		if (F2fde7.parseFlag == PARSE_ERROR) {
			ret = PARSE_ERROR;
		}
		return ret;
	}

	/**
	 * Resets only the lead-in search; unlike resetFind it keeps rdatapos, parseFlag and the buffer
	 * position.
	 */
	private void resetFindDataStart() {
		f2f_state = F2F_STATE_IDLE;
		f2f_Lead1Cnt = 0;
		cntJg = 0;
		twoJgSum = 0;
		bit0cnt = 0;
	}

	/**
	 * Full reset after a decode attempt: clears lead-in counters, the sample buffer position and
	 * rdatapos, and rearms parseFlag to PARSE_GOING.
	 */
	public void resetFind() {
		f2f_Lead1Cnt = 0;
		BigEngGroupSum = 0;
		f2f_state = F2F_STATE_IDLE;
		f2f_tail1Cnt = 0;
		F2fde7.sumJG = 0;
		this.dataSampPos = 0;
		F2fde7.parseFlag = PARSE_GOING;
		rdatapos = 0;
	}

	private EngList englist = new EngList();

	/**
	 * Streaming entry point. Per sample it updates group energy and zero level, shifts the sample
	 * by zeroValue, buffers it while in DATA state, and counts zero crossings to find the lead-in.
	 * In DATA state a decode is triggered by an energy drop or by the sample limit; it returns the
	 * current parseFlag.
	 */
	public int findDataWave(final short[] buf, final int startpos, final int len) {
		int i = 0;
		
		for (i = startpos; i < startpos + len; i++) {
			// The raw sample is handed on before the zero shift.
			HXPos.rpcm.AddSample(buf[i]);
			if (buf[i] > maxSample) {
				maxSample = buf[i];
			}

			if (buf[i] < minSample) {
				minSample = buf[i];
			}

			engSum = engSum + Math.abs(buf[i]);
			boolean engOut = false;
			if ((inputBufCnt & F2fde7.ENG_GROPU_CNT) == 0) {
				// 一组能量出来
				if (f2f_state == F2F_STATE_IDLE) {
					if (fskPara.GuDingZero == 0) {
						// The zero level is averaged with the last one and only updated while
						// idle, so it stays fixed during data: last 100, min -900 and max 1300
						// give (100+200)>>1 = 150.
						zeroValue = (lastZeroValue + ((minSample + maxSample) >> 1)) >> 1;
					} else {
						zeroValue = fskPara.ZeroValue;
					}
					lastZeroValue = zeroValue;
				}
				maxSample = -99999;
				minSample = 99999;
				engOut = true;
			}

			if (f2f_state == F2F_STATE_DATA) {
				if (engOut) {
					int ratio = 100;
					// ratio above 3 means the group's energy fell to about a quarter of the
					// lead-in level: validSampEng 200000 and engSum 40000 give 5.
					if (engSum > 0) {
						ratio = F2fde7.validSampEng / engSum;
					}
					if (ratio > 3 && dataSampPos > MIN_VOC_BUF) {
						if (debug) {
							HXPos.logcat("能量下降解码:" + inputBufCnt);
						}
						// JieMa posts its own results, so both outcomes only reset the search.
						if (this.JieMa(this.dataSamp, 0, this.dataSampPos) == false) {
							if (F2fde7.debug && F2fde7.parseFlag == PARSE_DATA_ERROR) {
								saveParseErrPCMFile();
							}
							resetFind();
						} else {
							resetFind();
						}
					}
				}
			}
			// Modifies the caller's buffer in place, clipped to the 16-bit range.
			if (MoveZero == true) {
				int temp = buf[i];
				temp -= zeroValue;
				if (temp < -32767) {
					buf[i] = -32767;
				} else if (temp > 32767) {
					buf[i] = 32767;
				} else {
					buf[i] = (short) (temp);
				}
			}

			if (f2f_state == F2F_STATE_DATA) {
				// On overflow the buffer is dropped and the search restarts.
				if (addDataSample(buf[i]) == false) {
					dataSampPos = 0;
					resetFind();
				}
				// Forces a decode once this many samples are buffered; this is below the
				// addDataSample limit, so it triggers first.
				if (dataSampPos > 154350.0) {
					HXPos.logcat("3.5秒超时解码");
					if (this.JieMa(this.dataSamp, 0, this.dataSampPos) == false) {
						if (F2fde7.debug && F2fde7.parseFlag == PARSE_DATA_ERROR) {
							saveParseErrPCMFile();
						}
						resetFind();
					} else {
						resetFind();
					}
				}

				this.JGSampleCnt++;
			}

			//跳变计数
			this.sampJS++;
			// With sign-extended shorts, the XOR shifted right by 15 is -1 exactly when the signs
			// differ; zero counts as positive.
			if (((buf[i] ^ lastSample) >> 15) == -1) {
				// Crossings less than 4 samples apart are treated as noise and not counted.
				if (this.sampJS < 4) {
					this.sampJS = 0;
				} else {
					this.sampJSCnt++;
					if (f2f_state == F2F_STATE_IDLE) {
						// On every second crossing two half-periods make a full period, which
						// counts as steady if it differs from the last period by less than half of
						// it: 22 after 20 counts.
						if ((this.sampJSCnt & 1) == 0) {
							this.cur2sampJS = this.sampJS + this.lastSampJS;
							if (Math.abs(cur2sampJS - last2sampJS) < cur2sampJS / 2) {
								this.f2f_Lead1Cnt++;
								this.sumJG += cur2sampJS;
							} else {
								this.sumJG = 0;
								this.f2f_Lead1Cnt = 0;
							}
							// After more than 30 steady periods the average period becomes bit0cnt
							// and gate, and the current group's energy is scaled to 64 samples:
							// 50000 over 16 samples gives 200000.
							if (this.f2f_Lead1Cnt > 30) {
								this.bit0cnt = F2fde7.sumJG / this.f2f_Lead1Cnt;
								F2fde7.bit0ByQDM = this.bit0cnt;
								this.gate = bit0cnt * 100;
								this.f2f_state = F2F_STATE_DATA;
								final int grpCnt = inputBufCnt & F2fde7.ENG_GROPU_CNT;
								F2fde7.validSampEng = (grpCnt == 0) ? F2fde7.engSum
										: F2fde7.engSum * (F2fde7.ENG_GROPU_CNT + 1) / grpCnt;
								dataSampPos = 0;
								origin_dataSampPos = 0;
								F2fde7.findHead = true;
								// Too little energy for a real signal, so the lead-in is
								// discarded.
								if (F2fde7.validSampEng < F2fde7.ENG_GROPU_CNT * 1300) {
									this.resetFind();
								} else {
									if (F2fde7.debug) {
										System.out
												.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@发现开始@@@@@@@@@@@@@@@@@@@@@@@@@:"
														+ inputBufCnt);
										HXPos.logcat("zero=" + zeroValue
												+ ",max=" + maxSample + ",min="
												+ minSample);
										HXPos.logcat("bit0=" + bit0cnt);
										if (inputBufCnt == 164672) {
											HXPos.logcat("stop");
										}
									}
								}
							}
							this.last2sampJS = cur2sampJS;
						}
					}
					this.lastSampJS = this.sampJS;
				}
				sampJS = 0;
			}

			// Reset after this boundary's sum was used above.
			if ((inputBufCnt & F2fde7.ENG_GROPU_CNT) == 0) {
				F2fde7.engSum = 10;
			}
			inputBufCnt++;
			lastSample = buf[i];
		}
		return F2fde7.parseFlag;
	}

	/**
	 * Alternative decoder that feeds unfiltered crossing intervals to f2fJGDecoder using the
	 * configured bit-0 width and returns its verdict.
	 */
	public boolean parseDataBuffer2(final short[] buf, final int startpos,
			final int len) {
		int j;
		int LastZeroPos = 0;
		int b1;
		int b2;
		int zp;
		int jg;

		if (len < F2fde7.MIN_VOC_BUF) {
			HXPos.logcat("data len short than 800");
			return false;
		}
		F2fde7.parseFlag = PARSE_ERROR;
		this.databegin = false;
		this.gate = fskPara.DevSendBit0Cnt * 100;
		f2fJGDecoder de = new f2fJGDecoder();
		de.SetGate(this.gate);
		for (j = startpos + 1; j < (startpos + len - 1); j++) {
			this.dataSamp_filter[j] = buf[j];
			if (j == 0) {
				b1 = 0;
			} else {
				b1 = buf[j - 1];
			}
			b2 = buf[j];

			// Zero samples count as positive 5 so a product of zero never hides a crossing.
			if (b1 == 0) {
				b1 = 5;
			}
			if (b2 == 0) {
				b2 = 5;
			}
			if ((b1 * b2) < 0) {
				// Passing j as base puts zp in hundredths of a sample, so zp/100 is roughly the
				// sample index.
				zp = f2f_CalZeroPos(dataSamp_filter, j, j);
				if (LastZeroPos == 0) {
					LastZeroPos = zp;
				} else {
					jg = zp - LastZeroPos;
					if (de.addJG(jg, (zp / 100)) == false) {
						System.out.println("添加间隔溢出");
					}
					LastZeroPos = zp;
					JGListPos = (JGListPos + 1) % MAX_JG_LIST;
				}
			}

		}

		if (de.decoder()) {
			F2fde7.parseFlag = PARSE_OK;
			dataSampPos = 0;
			this.resetFindDataStart();
			return true;
		} else {
			dataSampPos = 0;
			this.resetFindDataStart();
			return false;
		}
	}

	private int dataSampPos = 0;
	private int origin_dataSampPos = 0;
	private int MAX_SAMPLE = 176400;
	private short[] originSamp = new short[MAX_SAMPLE];
	private short[] dataSamp = new short[MAX_SAMPLE];
	private short[] dataSamp_filter = new short[MAX_SAMPLE];

	private int cntJg = 0;
	private int twoJgSum = 0;
	public int lastZeroValue = 0;
	private short lastSample = 0;
	private int JGSampleCnt = 0;
	private int sampJS = 0;
	private int sampJSCnt = 0;

	private void saveParseErrPCMFile() {
		if (F2fde7.debug && F2fde7.parseFlag == PARSE_DATA_ERROR) {
			final int saveLen = origin_dataSampPos;
			origin_dataSampPos = 0;
			new Thread() {
				public void run() {
					String fname = RecordPCM.genLogFileName();
					HXPos.info("保存错误日志");
					RecordPCM.saveSampToFile("//mnt//sdcard//err" + fname
							+ ".PCM", originSamp, saveLen);
					HXPos.info("上传保存错误日志");
					HXPos.rpcm.upLoad("//mnt//sdcard//err" + fname + ".PCM");
				}
			}.start();
		}
	}

	/**
	 * Appends to dataSamp and originSamp, keeping 1000 slots spare; originSamp keeps a copy that
	 * JieMa can re-centre. The in-data min and max are reset at position 10 and tracked over
	 * positions 2001 to 2999.
	 */
	private boolean addDataSample(short samp) {
		if (dataSampPos < MAX_SAMPLE - 1000) {
			if (dataSampPos == 10) {
				maxInDataSample = -99999;
				minInDataSample = 99999;
			}
			if (dataSampPos > 2000 && dataSampPos < 3000) {
				if (samp > maxInDataSample) {
					maxInDataSample = samp;
				}
				if (samp < minInDataSample) {
					minInDataSample = samp;
				}

			}

			dataSamp[dataSampPos] = samp;
			originSamp[dataSampPos] = samp;
			dataSampPos++;
			origin_dataSampPos++;
			return true;
		} else {
			HXPos.logcat("decode sample buf overflow");
			this.resetFindDataStart();
			return false;
		}
	}

	/**
	 * Main decoder for a buffered signal: finds a lead-in of about 8 intervals near gate, checks
	 * the start-bit pair, then runs procData2 until the frame ends. It falls back to
	 * parseDataBuffer3 when the start bit does not match.
	 */
	public boolean parseDataBuffer(final short[] buf, final int startpos,
			final int len) {
		int j;
		int jg;
		int zeroPos = 0;
		int zp;
		int lastZeroPos = 0;
		int gateCompare = 0;
		int b0Counter = 0;
		int b1;
		int b2;
		int head1cnt = 0;

		if (len < F2fde7.MIN_VOC_BUF) {
			HXPos.logcat("data len short than 800");
			return false;
		}

		this.cntJg = 0;
		this.twoJgSum = 0;
		this.f2f_state = F2F_STATE_QIANDAO;
		F2fde7.parseFlag = PARSE_ERROR;
		this.databegin = false;

		// Example: DevSendBit0Cnt 10 gives gate 1000 and a tolerance of 200.
		this.gate = fskPara.DevSendBit0Cnt * 100;
		gateCompare = (int) (this.gate * 0.2);
		for (j = startpos + 1; j < (startpos + len - 1); j++) {
			// Filtering starts only past LBCnt so the filter window stays inside buf.
			if (fskPara.LBCnt > 0) {
				if(j>fskPara.LBCnt)
				{
					dataSamp_filter[j] = filter(buf, j);
				}
				if (j == 0) {
					b1 = 0;
				} else {
					b1 = dataSamp_filter[j - 1];
				}
				b2 = dataSamp_filter[j];
			} else {
				dataSamp_filter[j] = buf[j];
				if (j == 0) {
					b1 = 0;
				} else {
					b1 = buf[j - 1];
				}
				b2 = buf[j];
			}

			if (b1 == 0) {
				b1 = 5;
			}
			if (b2 == 0) {
				b2 = 5;
			}

			if ((b1 * b2) < 0) {// 过零
				zeroPos = j;
				zp = f2f_CalZeroPos(dataSamp_filter, zeroPos, j);

				// The first crossing only sets the reference; 0 serves as the "none yet" marker.
				if (lastZeroPos == 0) {// 初始过零位置
					lastZeroPos = zp;
					continue;
				} else {
					jg = zp - lastZeroPos;
					// Intervals under 220 (2.2 samples) are dropped as glitches, but the reference
					// still moves.
					if (jg < 220) {
						if (F2fde7.debug2) {
							HXPos.logcat("-------------------->忽略间隔" + jg);
						}
						lastZeroPos = zp;
						continue;
					}
					cntJg++;
					this.twoJgSum += jg;

					if (F2fde7.debug3) {
						HXPos.logcat(jg + "," + (j));
					}

					// Counts intervals near gate, tolerating a single outlier whose neighbours
					// both fit. head1cnt counts short pairs summing to a bit-0 width and marks a
					// data wave after 400, which JieMa uses for resend requests.
					if (this.f2f_state == F2F_STATE_QIANDAO) {
						JGList[JGListPos] = jg;
						final int pjg = this.GetJG(JGListPos, 1);
						final int ppjg = this.GetJG(JGListPos, 2);
						if (isBit0(pjg + ppjg) == true) {
							head1cnt++;
						}
						if (head1cnt > 400) {
							HXPos.isDataWaveReceived = true;
						}
						if (Math.abs(pjg - this.gate) < gateCompare) {
							b0Counter++;
						} else {
							if ((Math.abs(jg - this.gate) < gateCompare)
									&& (Math.abs(ppjg - this.gate) < gateCompare)) {
								// 不管
							} else {
								b0Counter = 0;
							}
						}
						// cntJg 1 and the sum set to jg make the next interval bring cntJg to 2
						// with the sum of two intervals.
						if (b0Counter == 8) {
							this.f2f_state = F2F_STATE_GETING_START_1;
							cntJg = 1;
							this.twoJgSum = jg;
						}
						JGListPos = (JGListPos + 1) % MAX_JG_LIST;
					} else if (this.f2f_state == F2F_STATE_GETING_START_1) {
						if (cntJg == 2) {
							// The two intervals after the lead-in must sum to within 19% of gate:
							// with gate 1000, that is 811 to 1189.
							if ((Math.abs(this.twoJgSum - this.gate) < (this.gate * 0.19))) {
								if (F2fde7.debug) {
									HXPos.logcat("=======发现数据开始位" + (j));
								}
								this.state = 100;
								this.f2f_state = F2F_STATE_DATA;
								this.databegin = true;
								rdatapos = 0;
								bitCounter = 0;
							} else {
								if (F2fde7.debug) {
									HXPos.logcat("未发现数据开始位" + (j));
								}
								// A start-bit mismatch retries with the short lead-in parser from
								// the current position.
								return this.parseDataBuffer3(buf, j, len - j
										- startpos);
							}
						}
					} else if (this.f2f_state == F2F_STATE_DATA) {
						// The outcome is read from parseFlag; CRC errors keep the loop going until
						// samples run out.
						this.procData2(jg, j);
						if (F2fde7.parseFlag == PARSE_OK) {
							if ((F2fde7.debug) && (this.inputBufCnt == 593839)) {
								HXPos.logcat("stop");
							}
							recvedCnt++;
							dataSampPos = 0;
							return true;
						} else if ((F2fde7.parseFlag == PARSE_ERROR)
								|| (F2fde7.parseFlag == PARSE_DATA_ERROR)) {
							dataSampPos = 0;
							this.resetFindDataStart();
							return false;
						}
					}
					lastZeroPos = zp;
				}
			}

		}

		// The samples ran out before any frame ended.
		dataSampPos = 0;
		this.resetFindDataStart();
		return false;
	}

	/**
	 * Re-centres every element of samp on the midpoint of the in-data min and max, clipped to
	 * ±32760: max 3000 and min -1000 subtract 1000.
	 */
	private void AdjustSampleByZero(short[] samp) {
		int zero = (maxInDataSample + minInDataSample) / 2;
		for (int j = 0; j < samp.length; j++) {
			int sa = samp[j] - zero;
			if (sa < -32760) {
				samp[j] = (short) -32760;
			} else {
				if (sa > 32760) {
					samp[j] = (short) 32760;
				} else {
					samp[j] = (short) sa;
				}
			}

		}
	}

	/**
	 * Decodes one buffered signal, trying in turn: the current settings, no filter, the lead-in
	 * bit-0 width, a re-centred originSamp with the filter on, then three shifted copies of data.
	 * parseDataBuffer2 is a last resort. On every path fskPara is left with LBCnt 5 and
	 * DevSendBit0Cnt restored.
	 */
	public boolean JieMa(short[] data, int start, int len) {
		// Cleared so that isDataWaveReceived reflects only this buffer's lead-in.
		HXPos.isDataWaveReceived = false;
		MutiPakProc.receivedDataType = 0;
		final int b0bak = fskPara.DevSendBit0Cnt;
		boolean res = this.parseDataBuffer(data, start, len);
		if (res == false) {
			fskPara.LBCnt = 0;
			res = this.parseDataBuffer(data, start, len);
			if (res == false) {
				fskPara.DevSendBit0Cnt = F2fde7.bit0ByQDM;
				res = this.parseDataBuffer(data, start, len);
				fskPara.DevSendBit0Cnt = b0bak;
				if (res == false) {
					fskPara.LBCnt = 5;
					this.AdjustSampleByZero(this.originSamp);
					res = this.parseDataBuffer(this.originSamp, start, len);

					if (res == false) {
						fskPara.LBCnt = 0;
						fskPara.DevSendBit0Cnt = F2fde7.bit0ByQDM;
						for (int i = 0; i < F2fde7.MOVESTEP.length; i++) {
							for (int j = 0; j < data.length; j++) {
								// Shifts data in place, so each step builds on the previous shift.
								int sa = data[j] + F2fde7.MOVESTEP[i];
								if (sa < -32760) {
									data[j] = (short) -32760;
								} else {
									if (sa > 32760) {
										data[j] = (short) 32760;
									} else {
										data[j] = (short) sa;
									}
								}
							}
							res = this.parseDataBuffer(data, start, len);
							if (res == true) {
								HXPos.info("上下移动" + i);
								fskPara.LBCnt = 5;
								fskPara.DevSendBit0Cnt = b0bak;
								return true;
							}

						}
					} else {
						HXPos.info("矫正X轴");
					}
				} else {
					HXPos.info("用前导码的bit0间隔");
				}
			}
		}
		
		fskPara.DevSendBit0Cnt = b0bak;
		// Only tried when fskPara.bit0_five_bit1_ten is 1.
		if (res == false && fskPara.bit0_five_bit1_ten ==1)
		{
		   res = this.parseDataBuffer2(this.originSamp, start, len);
		}
		fskPara.LBCnt = 5;
		// Asks the sender to resend when a data wave was seen but not decoded, and clears
		// askForResend so this path does not send again while it stays false.
		if (res == false && HXPos.isDataWaveReceived
				&& HXPos.askForResend && !HXPos.blockRecv) {
			HXPos.sendFskSendRecvLog("请求重发");
			HXPos.getObj().SendCmd((byte) 106);
			HXPos.askForResend = false;
		}
		
		return res;
	}

	// 第三种：短前导码
	public boolean parseDataBuffer3(final short[] buf, final int startpos,
			final int len) {
		// Unlike parseDataBuffer, it first measures the bit-0 width from short pairs on even
		// sample indices, then uses the same lead-in, start-bit and data steps. It returns false
		// rather than falling back again.
		int j;
		int jg;
		int zeroPos = 0;
		int zp;
		int lastZeroPos = 0;
		int gateCompare = 0;
		int b0Counter = 0;
		int b1;
		int b2;
		int headb1Counter = 0;

		if (len < F2fde7.MIN_VOC_BUF) {
			HXPos.logcat("data len short than 800");
			return false;
		}

		this.cntJg = 0;
		this.twoJgSum = 0;
		this.f2f_state = F2F_STATE_QIANDAO1;
		F2fde7.parseFlag = PARSE_ERROR;
		this.sumJG = 0;
		this.databegin = false;

		this.gate = fskPara.DevSendBit0Cnt * 100;
		gateCompare = (int) (this.gate * 0.2);
		for (j = startpos + 1; j < (startpos + len - 1); j++) {
			if (fskPara.LBCnt > 0) {
				if(j > fskPara.LBCnt)
				{
					dataSamp_filter[j] = filter(buf, j);
				}				
				if (j == 0) {
					b1 = 0;
				} else {
					b1 = dataSamp_filter[j - 1];
				}
				b2 = dataSamp_filter[j];
			} else {
				dataSamp_filter[j] = buf[j];
				if (j == 0) {
					b1 = 0;
				} else {
					b1 = buf[j - 1];
				}
				b2 = buf[j];
			}

			if (b1 == 0) {
				b1 = 5;
			}
			if (b2 == 0) {
				b2 = 5;
			}

			if ((b1 * b2) < 0) {// 过零
				zeroPos = j;
				zp = f2f_CalZeroPos(dataSamp_filter, zeroPos, j);

				if (lastZeroPos == 0) {// 初始过零位置
					lastZeroPos = zp;
					continue;
				} else {
					jg = zp - lastZeroPos;
					if (jg < 220) {
						if (F2fde7.debug2) {
							HXPos.logcat("-------------------->忽略间隔" + jg);
						}
						lastZeroPos = zp;
						continue;
					}
					cntJg++;
					this.twoJgSum += jg;

					if (F2fde7.debug3) {
						HXPos.logcat(jg + "," + (j));
					}

					if (this.f2f_state == F2F_STATE_QIANDAO1) {
						JGList[JGListPos] = jg;
						final int pjg = this.GetJG(JGListPos, 1);
						if ((j % 2) == 0) {
							if (Math.abs(jg + pjg - this.gate) < gateCompare) {
								this.sumJG += (jg + pjg);
								headb1Counter++;
							} else {
								headb1Counter = 0;
							}
						}
						// Once enough consecutive pairs fit, their average pair sum gives the
						// width in samples: sumJG 10000 over 10 pairs gives 10000/10/100 = 10.
						if (headb1Counter > (fskPara.posQDMLen / 4)) {
							F2fde7.bit0ByQDM = this.sumJG
									/ headb1Counter / 100;
							this.f2f_state = F2F_STATE_QIANDAO;
						}
						JGListPos = (JGListPos + 1) % MAX_JG_LIST;
					} else if (this.f2f_state == F2F_STATE_QIANDAO) {
						JGList[JGListPos] = jg;
						final int pjg = this.GetJG(JGListPos, 1);
						final int ppjg = this.GetJG(JGListPos, 2);
						if (Math.abs(pjg - this.gate) < gateCompare) {
							b0Counter++;
						} else {
							if ((Math.abs(jg - this.gate) < gateCompare)
									&& (Math.abs(ppjg - this.gate) < gateCompare)) {
								// 不管
							} else {
								b0Counter = 0;
							}
						}

						if (b0Counter == 8) {
							this.f2f_state = F2F_STATE_GETING_START_1;
							cntJg = 1;
							this.twoJgSum = jg;

						}
						JGListPos = (JGListPos + 1) % MAX_JG_LIST;
					} else if (this.f2f_state == F2F_STATE_GETING_START_1) {
						if (cntJg == 2) {
							// A start-bit mismatch ends this attempt with false.
							if ((Math.abs(this.twoJgSum - this.gate) < (this.gate * 0.19))) {
								if (F2fde7.debug) {
									HXPos.logcat("=======发现数据开始位" + j);
								}
								this.state = 100;
								this.f2f_state = F2F_STATE_DATA;
								this.databegin = true;
								this.rdatapos = 0;
								this.bitCounter = 0;

							} else {
								if (F2fde7.debug) {
									HXPos.logcat("未发现数据开始位" + j);
								}
								this.resetFindDataStart();
								return false;
							}
						}
					} else if (this.f2f_state == F2F_STATE_DATA) {
						this.procData2(jg, j);
						if (F2fde7.parseFlag == PARSE_OK) {
							if ((F2fde7.debug) && (this.inputBufCnt == 593839)) {
								HXPos.logcat("stop");
							}
							this.recvedCnt++;
							this.dataSampPos = 0;
							return true;
						} else if ((F2fde7.parseFlag == PARSE_ERROR)
								|| (F2fde7.parseFlag == PARSE_DATA_ERROR)) {
							dataSampPos = 0;
							this.resetFindDataStart();
							return false;
						}
					}

					lastZeroPos = zp;
				}
			}

		}

		dataSampPos = 0;
		this.resetFindDataStart();
		return false;
	}
}
