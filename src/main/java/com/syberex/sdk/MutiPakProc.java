/*
 * Collects the parts of a multi-packet message and, once all have arrived, joins them in sequence
 * order and posts them to HXPos.mHnd as MSG_RECV_STATUS_OK. A delayed check asks HXPos to resend
 * any parts still missing. Reset must run between messages, because the check is scheduled only
 * for the first packet after a reset.
 */
package com.syberex.sdk;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 
 *多包处理类，用作多包处理
 */
public class MutiPakProc {
	private ArrayList<MutiPak> recvedSeq = new ArrayList<MutiPak>();
	private boolean receivedFirstPak = false;
	private int total_pak;
	public static byte receivedPakSeq;
	public static byte receivedDataType;
	private class MutiPak{
		int seq;
		byte[] pak;
	}
	public void Reset(){
		receivedFirstPak = false;
		recvedSeq.clear();
		total_pak=0;
	}
	byte[] getUnReceivedSeqList(){
		int ind=0;
		int missing=total_pak-recvedSeq.size();
		if(missing<0) missing=0;
		byte[] rlist=new byte[missing];
		// With a total of 4 and parts 0 and 2 received, this yields [1, 3].
		for(int i=0;i<total_pak && ind<rlist.length;i++){
			if(!IsSeqDup(i)){
				rlist[ind++]=(byte)i;
			}
		}
		return rlist;
	}

	private boolean IsSeqDup(int seqno) {
		for (MutiPak p : recvedSeq) {
			if (p.seq == seqno) {
				return true;
			}
		}
		return false;
	}
	void AddSeq(byte seq_total, byte[] pak ) {
		if (pak == null || pak.length < 1) {
			HXPos.logcat("多包数据长度有误");
			return;
		}
		MutiPak mp = new MutiPak();
		// The high nibble is the sequence number and the low nibble the total, so 0x13 is part 1
		// of 3; the last byte of pak is dropped.
		mp.seq = (seq_total >> 4) & 0x0f;
		mp.pak = new byte[pak.length-1];
		System.arraycopy(pak, 0, mp.pak, 0, mp.pak.length);
		if (IsSeqDup(mp.seq)) {
			HXPos.logcat("序号"+mp.seq+"重复");
		} else {
			total_pak = seq_total & 0xf;
			recvedSeq.add(mp);
			if (!receivedFirstPak) {
				// Allows 1.5 s for each part still expected after this one; for example, part 0 of
				// 3 waits 3000 ms.
				HndDelayThread.postDelayed(RunDecideResend,
						1500 * (total_pak - mp.seq - 1));
				receivedFirstPak = true;
			}

			if (total_pak > 0 && total_pak == recvedSeq.size()) {
				int totalBytesLen=0;
				int i;
				for(MutiPak p:recvedSeq){
					totalBytesLen+=p.pak.length;
				}
				byte[] totalBytes=new byte[totalBytesLen];
				int pos=0;
				for(i=0;i<recvedSeq.size();i++){
					for(MutiPak p:recvedSeq){
						if(p.seq==i){
							System.arraycopy(p.pak, 0, totalBytes, pos, p.pak.length);
							pos+=p.pak.length;
						}
					}
				}
				Message msg = new Message();
				msg.arg2 = totalBytes.length;
				msg.what = HXPos.MSG_RECV_STATUS_OK;
				msg.obj = totalBytes;
				HXPos.mHnd.sendMessage(msg);
				HXPos.logcat(Util.B2Hex(totalBytes));
			}
		}
	}
	/**
	 * Bound to the constructing thread's Looper, so MutiPakProc must be created on a thread that
	 * has one, and RunDecideResend runs there.
	 */
	Handler HndDelayThread = new Handler();
	Runnable RunDecideResend = new Runnable() {
		@Override
		public void run() {
			if(total_pak>0 && total_pak>recvedSeq.size())
				HXPos.getObj().SendReSend(getUnReceivedSeqList());
		}
	};
}
