package com.syberex.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Handler;
import com.syberex.sdk.listener.OnBluePosExtrEvent;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class HXPos {
	/**
	 * 此类采用单例模式
	 * 事先已调用setWnd函数,否则程序崩溃
	 * */
    static boolean startDecode = true;
    public static boolean debugRec = true;
	
	private static int commMode = 0;
	
    public Context mCurActivity;
    public WaveFskDecoder mFskDecode;
    private AudioRecord mDevRec;
    private int mRecBufSize;
    private boolean mMainThreadRunning;
    private Thread thread_rec  ;
    private short []mRecvFskBuf;
    private int retryOpenRecCnt;
    
    private static boolean closeCalled = false;
    
    private long m_cmd_start_time;
    private static boolean autoRecClose = false;
    
	Handler HndDelayThread;
	public boolean headPhonePluged;
	
	/**
	 * Returns false when no Context has been set.
	 */
	public boolean isMusicPlaying(){
		boolean ret = false;
		if (mCurActivity != null){
			AudioManager mAudioManager = (AudioManager)getObj().mCurActivity.getSystemService(android.content.Context.AUDIO_SERVICE);		
			ret = mAudioManager.isMusicActive();	
		}
		return ret;
	}
	
	/**
	 * Decides from a reply's command type and result code whether recording stays open. Type 3
	 * with result 0 closes and sets recvedICData; type 3 with 1, 22 or 100 and types 5 to 7 with 1
	 * leave it open; every other pair closes.
	 */
	public void RecControl(byte cmdtype, byte result){
		switch (cmdtype) {
		case 3:
			switch (result) {
			case 0x00:
				close();
				recvedICData = true;
				break;
			case 22:
				break;
			case 1:
				break;
			case 100:

				break;
			default:
				close();
				break;
			}
			break;
		case 5:
		case 6:
		case 7:
			switch (result) {
			case 1:
				break;
			default:
				close();
				break;
			}
			break;
		default:
			close();

			break;
		}
	}
	
	public void setAutoRecClose(boolean s){
		autoRecClose = s;
	}
	
	// 0: audio jack, 1: bluetooth, 3: start the bluetooth connection service
	public boolean Start(int recmodeorBlue) {
		closeCalled = false;
		boolean ret = false;
		if (recmodeorBlue == 0){
			 setCommMode(0);
			 m_cmd_start_time = System.currentTimeMillis();
		} else {
			if (recmodeorBlue == 1){
				setCommMode(1);
				// Recording is closed before switching to Bluetooth so the two transports are not
				// active together.
				closeRec();
				BlueConn.getObj().setWnd(mCurActivity);
				return BlueConn.getObj().StartConnect3();
			}else if (recmodeorBlue == 3) {
				Intent it = new Intent(mCurActivity, BlueConnService.class);
				mCurActivity.startService(it);
				
				return true;
			}
		}
		if (!OpenRecDev()){
			return false;
		}
		
		ret = true;
		// The compareAndSet lets only one caller start the recording thread; a second Start while
		// recording keeps the device open and returns true without a new thread.
		if (!notStartRecording.compareAndSet(false, true)) {
			logcat("录音已打开");
			return ret;
		}
		mMainThreadRunning = true;
		thread_rec = new Thread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
				mDevRec.startRecording();
				if (mDevRec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					sendFskSendRecvLog("开始录音");
					recordingBytes = 0;
					// The dead-recording check is only scheduled while retryOpenRecCnt is below 6,
					// so retries stop after that count.
					if (retryOpenRecCnt < 6){
					     HndDelayThread.postDelayed(CheckRecordingDead, 500);
					}
					while (mMainThreadRunning) {
						if (mDevRec == null)
							break;
						// the first 20 samples of the buffer are left free before the recorded data
						int reclen = mDevRec.read(mRecvFskBuf, 20,
								mRecBufSize);
						// A zero or negative read ends the loop rather than retrying, so a device
						// error stops decoding until Start is called again.
						if (reclen <= 0) {
							logcat("rec read error");
							break;
						} else {
							recordingBytes += reclen;
							// While startDecode is false, audio is still read to keep the device
							// draining, but no samples reach the decoder.
							if (!startDecode){
								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								continue;
							}
							// Logs the read length at most once every 20000 ms, and only while
							// debugRec is set.
							if ((System.currentTimeMillis() - start) >    10000 * 2 && debugRec) {
								
								HXPos.logcat("record data len:" + reclen);
								start = System.currentTimeMillis();
							}
							mFskDecode.findDataWave(mRecvFskBuf, 20, reclen);
						}

					}
				} else {
					// When recording fails to start, message 25 reports it with an empty string
					// before the device is closed.
					HXPos.getObj().SendMsgWithStr(25, "");
					logcat("startRecording state!=AudioRecord.RECORDSTATE_RECORDING ERROR");
					logcat("启动录音失败");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Closing the device and clearing notStartRecording last lets a later Start create
				// a new recording thread; clearing it earlier could run two threads on one device.
				HXPos.this.CloseRecDev();
				HXPos.this.mMainThreadRunning = false;
				notStartRecording.set(false);

                sendFskSendRecvLog("停止录音");
				logcat("录音解码线程停止");
			}
		};
		thread_rec.setPriority(Thread.MAX_PRIORITY);
		thread_rec.start();
		
		return ret;
	}
	
	Runnable CheckRecordingDead;

    public static int recordingBytes = 0;
	
	boolean recvedICData;
	private byte []bigDataCRC;
	AtomicBoolean notStartRecording;
	
	public static class PosData{
		public byte result;
		
		public byte[] pin;
		public byte[] pinRandom;
		public byte[] pan;
		public byte[] cd1;
		public byte[] cd2;
		public byte[] cd3;
		public byte[] cardValidDate;
		public byte[] userInput;
		public byte[] userPDNo;
		public byte[] random;
		
		public byte[] money;
		
		public byte[] hardNo;
		public byte[] psamNo;
		public byte[] mac;
		public byte[] mac2;
		
		public byte[] progcrc;
		public byte[] pak8583;
		public byte[] mac8583;
		
		public byte[] MerchNo;
		public byte[] TermNo;
		public byte[] MerchNo2;
		public byte[] TermNo2;
		
		public byte[] MissPakNo;
		public byte[] icReturnData;
		public byte[] updateTMK_Random;
		public byte[] generateAcRetData;
		public byte[] pboc_9f4e;
		public byte[] pboc_9f1e;
		public byte[] field55;
		public byte[] gen_ac2_retData;
		public byte[] cardMingWen;
		public byte[] tradeType;
		public byte[] bigDataId;
		public byte[] cardType;
		
		public byte[] yeePayTmkCheck;
		public byte[] t5f34;
		public Map<Integer, String> yeepayData;
		public byte[] batLeft;
		public byte[] memory;
		public byte[] fkey;
		public byte cmdType;
		public byte[] posPara;
		public byte[] bigDataCRC;
		public byte[] desData;
		public byte dataType;
		
		
		public byte[] aids;
		public byte[] errinfo;
		public byte[] rawData;

		/**
		 * Builds a readable dump of whichever fields are set; null fields are skipped. Text fields
		 * are decoded as GBK, binary ones printed as hex.
		 */
		public String showRes(){
			String res = "返回结果:"+result + "\n" ;
			if (cd2 != null)
				res += "磁道2:\n"+Util.BinToHex(cd2, 0, cd2.length) + "\n";
			if (cd3 != null)
				res += "磁道3:\n"+Util.BinToHex(cd3, 0, cd3.length) + "\n";
			if(cardMingWen != null){
				try {
					res += "卡号明文:"+new String(cardMingWen, 0, cardMingWen.length,"GBK") + "\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(cardValidDate != null){
				try {
					res += "卡有效期:"+new String(cardValidDate, 0, cardValidDate.length,"GBK") + "\n";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(random != null){
				res += "随机数:"+Util.BinToHex(random, 0, random.length) + "\n";
			}
			if(pin != null){
				res += "PIN:"+Util.BinToHex(pin, 0, pin.length) + "\n";
			}
			
			if(userInput != null){
				try {
					res += "用户输入:"+new String(userInput, 0, userInput.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(hardNo != null){
				res += "硬件编号:"+Util.BinToHex(hardNo, 0, hardNo.length) + "\n" ;
			}
			if(psamNo != null){
				res += "PSAM卡编号:"+Util.BinToHex(psamNo, 0, psamNo.length) + "\n" ;
			}
			if(money != null){
				try {
					res += "金额:"+new String(money,0,money.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(fkey != null){
				// This assigns rather than appends, so everything built above is dropped and the
				// text restarts with the key value, which is printed without a newline.
				res = "快捷键:"+Util.toHex(fkey[0])  ;
			}
			if(mac != null){
				res +=  "MAC:"+Util.BinToHex(mac, 0, mac.length) + "\n" ;
			}
			
			if(MerchNo != null){
				try {
					res += "商户号码:"+new String(MerchNo, 0,  MerchNo.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(TermNo != null){
				try {
					res += "终端号码:"+new String(TermNo, 0, TermNo.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(MerchNo2 != null){
				try {
					res += "商户号码2:"+new String(MerchNo2, 0, MerchNo2.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(TermNo2 != null) {
				try {
					res += "终端号码2:"+new String(TermNo2, 0, TermNo2.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if(icReturnData != null) {
				res += "ICDATA:"+Util.BinToHex(icReturnData, 0, icReturnData.length) + "\n" ;
			}
			if(mac2 != null) {
				res += "mac2:"+Util.BinToHex(mac2, 0, mac2.length) + "\n" ;
			}
			
			if(updateTMK_Random != null) {
				res += "updateTMK_Random:"+Util.BinToHex(updateTMK_Random, 0, updateTMK_Random.length) + "\n" ;
			}
			
			if(generateAcRetData != null) {
				res += "generateAcRetData:"+Util.BinToHex(generateAcRetData, 0, generateAcRetData.length) + "\n" ;
			}
			
			if(field55 != null) {
				res += "filed55:"+Util.BinToHex(field55, 0, field55.length) + "\n" ;
			}
			if(gen_ac2_retData != null) {
				res += "gen_ac2_retData:"+Util.BinToHex(gen_ac2_retData, 0, gen_ac2_retData.length) + "\n" ;
			}
			if(tradeType != null) {
				res += "交易类型:"+Util.B2Hex(tradeType) + "\n" ;
			}
			if(cardType != null) {
				res += "卡片类型:"+Util.B2Hex(cardType) + "\n" ;
			}
			if(pak8583 != null) {
				res += "pak8583:"+Util.B2Hex(pak8583) + "\n" ;
			}
			if(mac8583 != null) {
				res += "mac8583:"+Util.B2Hex(mac8583) + "\n" ;
			}
			
			if(posPara != null) {
				res += "posPara:"+Util.B2Hex(posPara) + "\n" ;
			}
			if(memory != null) {
				// little-endian 32-bit size
				int msize = Util.UnB(memory[0]) + 
				Util.UnB(memory[1])*256 +
				Util.UnB(memory[2])*256*256 +
				Util.UnB(memory[3])*256*256* 256;
				 
				res += "内存:"+msize+" bytes" + "\n" ;
			}
			
			if(batLeft != null) {
				try {
					res += "剩余电量:"+new String(batLeft, 0, batLeft.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			if(userPDNo != null){
				try {
					res += "用户产品编号:"+new String(userPDNo, 0, userPDNo.length,"GBK") + "\n" ;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			return res;
		}
	}
	
	/**
	 * In audio mode the answer is the headPhonePluged flag; in any other mode it is the Bluetooth
	 * connection state.
	 */
	public boolean isDeviceConnected(){
		boolean ret = false;
		if (commMode == 0){
			ret = headPhonePluged;
		} else {
			ret = BlueConn.getObj().Connected();
		}
		return ret;
	}
	/**
	 * Registering the Bluetooth listener also switches the communication mode to Bluetooth.
	 */
	public void setBlueExtraDelegate(OnBluePosExtrEvent e){
		setCommMode(1);
		BlueConn.getObj().evt_onPodFind = e;
	}
	public void CancelScanPos() {
		BlueConn.getObj().CancelScan();
	}
	public void ScanPos() {
		BlueConn.getObj().ScanPos();
	}
	public boolean ConnBlueWithName(String str){
		return BlueConn.getObj().StartConnectWithBlueName(str);
		
	}
	public boolean ConnBlueWithMacAddr(String macaddr){
		return BlueConn.getObj().StartConnectWithBlueMacAddr(macaddr);
		
	}
	/**
	 * Switches to Bluetooth and closes audio recording before scanning, as Start does for mode 1.
	 */
	public boolean StartScanBlue(){
		setCommMode(1);
	    closeRec();
	    BlueConn.getObj().setWnd(mCurActivity);
	    return BlueConn.getObj().ScanPos();
	}
}
