package com.syberex.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import com.syberex.sdk.listener.PosEvent;

/**
 * Entry point of the SDK, kept as one process-wide instance in _self. commMode 0 uses the phone's
 * audio jack (FSK playback and recording), 1 uses Bluetooth through BlueConn.
 */
public class HXPos {
	public F2fde7 mFskDecode;
	public F2fen2 mFskEncode;

	private AudioTrack mDevTrk;
	private AudioRecord mDevRec;
	public Context mCurActivity;
	public ProgressDialog mpDialog;

	private int mLastVol;
	private static int mOutBufSize;
	private int mRecBufSize;

	private Thread thread_rec;
	private int m_cmd_timeout_ssec;
	fskPara2 vpBak;
	private int retryOpenRecCnt;

	public static PosEvent mFskEvent = null;

	static HeadPhoneService mHeadPhoneService = null;

	private static HXPos _self = null;

	public static boolean testFlag = false;

	public static byte curRecvedVocData[];
	public static boolean ContPlay55Flag;

	public static int PRE_BUF_SIZE = 20;
	private short mRecvFskBuf[];

	// 0 音频，1 蓝牙
	private static int commMode = 0;

	private boolean mMainThreadRunning;
	private static boolean closeCalled = false;

	public static boolean quitAutoTest = false;

	public static boolean resendFlag = false;

	public void ResetRecvStatus() {
		if (commMode == 0) {
			mFskDecode.recvData = 1;
			mFskDecode.lastRecvedData = null;
			curRecvedVocData = null;
		} else {
			BlueConn.getObj().dataReceived = false;
		}
		resendFlag = false;
	}

	public int GetRecvStatus() {
		return mFskDecode.recvData;
	}

	/**
	 * Reuses the single instance and only rebinds context and listener on each call. Mode 0
	 * applies tuned parameters when available and opens the recorder; it returns null when the
	 * recorder cannot be initialized or throws.
	 */
	public static HXPos init2(PosEvent ev, Context ctx, int mode) {
		if (_self == null) {
			_self = new HXPos();
		}
		_self.mCurActivity = ctx;
		mFskEvent = ev;

		if (mode == 0) {
			if (!setTestedPhoneVocPara()) {
				if (fskPara.isCfgFileExists()) {
					fskPara.readCfgFile();
					logcat("vcommpara is read from cfgfile");
				}
			} else {
				logcat("vcommpara is set in sdk");
			}
			logcat("vcommpara:" + fskPara.getStrCommPara());
			_self.MaxVolumn(ctx);
		}

		if (mode == 1) {
			logcat("hook blue fucntion and register scan service");
			BlueConn.getObj().setWnd(ctx);
			BlueConn.getObj().hookScanService(ctx);
		} else if (mode == 0) {
			_self.hookMicPlugDetext(ctx);
		}
		getPhoneType();

		// commMode is assigned only after the mode-specific setup above, so ResetRecvStatus picks
		// its branch from this value from here on.
		commMode = mode;
		if (mode == 0) {
			try {
				if (_self.OpenRecDev() == false) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
			_self.retryOpenRecCnt = 0;
		}
		return _self;
	}

	/**
	 * Unlike init2, this always reloads fskPara defaults in mode 0 before applying tuned
	 * parameters, so earlier in-memory changes are lost. PBOC defaults and TPos context are set
	 * only when the instance is first created.
	 */
	public static HXPos init(Context ctx, int mode) {
		if (_self == null) {
			_self = new HXPos();
			PBOC_DownPara.getObj().ReadDefaultPara();
			TPos.getObj().mCtx = ctx;
		}
		_self.setWnd(ctx);
		_self.MaxVolumn(ctx);

		if (mode == 0) {
			fskPara.loadDefault();
			if (!setTestedPhoneVocPara()) {
				if (fskPara.isCfgFileExists()) {
					fskPara.readCfgFile();
					logcat("vcommpara is read from cfgfile");
				}
			} else {
				logcat("vcommpara is set in sdk");
			}
			logcat("vcommpara:" + fskPara.getStrCommPara());
			getPhoneType();
		}

		commMode = mode;
		if (mode == 1) {
			logcat("hook blue fucntion and register scan service");
			BlueConn.getObj().setWnd(ctx);
			BlueConn.getObj().hookScanService(ctx);
		}

		if (mode == 0) {
			try {
				if (_self.OpenRecDev() == false) {
					return null;
				}
			} catch (Exception e) {
				return null;
			}
		}
		// Reset even in Bluetooth mode, where the recorder is never opened.
		_self.retryOpenRecCnt = 0;
		return _self;
	}

	public void unHookMicPlugDetect() {
		if (mHeadPhoneService != null) {
			if (HeadPhoneService.registed) {
				mCurActivity.getApplicationContext().unregisterReceiver(mHeadPhoneService);
			}
			mHeadPhoneService = null;
			HeadPhoneService.registed = false;
		}
	}

	/**
	 * Tries 44100 Hz first and falls back to 32000 Hz. On success the chosen rate is stored in
	 * fskPara.playHZ. On failure mDevTrk still holds the last uninitialized track and false is
	 * returned.
	 */
	private boolean openPlayDev() {
		int phz[] = { 44100, 32000 };
		for (int i = 0; i < phz.length; ++i) {
			int playHZ = phz[i];
			mOutBufSize = android.media.AudioTrack.getMinBufferSize(playHZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mDevTrk = new AudioTrack(AudioManager.STREAM_MUSIC, playHZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, mOutBufSize, AudioTrack.MODE_STREAM);
			if (mDevTrk.getState() == AudioTrack.STATE_INITIALIZED) {
				fskPara.playHZ = playHZ;
				return true;
			}
		}

		return false;
	}

	/**
	 * Rebuilds the recorder only when it is missing or uninitialized. The buffer is twice the
	 * platform minimum, and mRecvFskBuf gets PRE_BUF_SIZE extra samples beyond it; for example, a
	 * minimum of 4096 gives 8192 and a buffer of 8212.
	 */
	public boolean OpenRecDev() {
		// 录音设备
		if (mDevRec == null || (mDevRec.getState() != AudioRecord.STATE_INITIALIZED)) {
			mRecBufSize = AudioRecord.getMinBufferSize(fskPara.recHZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			mRecBufSize = 2 * mRecBufSize;
			mDevRec = new AudioRecord(MediaRecorder.AudioSource.MIC, fskPara.recHZ,
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
			mRecvFskBuf = new short[mRecBufSize + PRE_BUF_SIZE];
			if (mDevRec.getState() != AudioRecord.STATE_INITIALIZED) {
				logcat("OpenRecDev error,state!=AudioRecord.STATE_INITIALIZED");
				return false;
			}
		}

		return true;
	}

	/**
	 * Recreates the recorder with the existing mRecBufSize, so OpenRecDev must have run first to
	 * set it. mRecvFskBuf is left as is.
	 */
	private void ReOpenRecDev() {
		if (mDevRec != null) {
			if (mDevRec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				logcat("停止录音设备");
				mDevRec.stop();
			}
			if (mDevRec != null) {
				mDevRec.release();
			}
			mDevRec = null;
		}
		mDevRec = new AudioRecord(MediaRecorder.AudioSource.MIC, fskPara.recHZ,
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
	}

	private void CloseRecDev() {
		try {
			// The command timeout is set to 120 s here, while close sets it to 10 s.
			m_cmd_timeout_ssec = 120 * 1000;
			// 停止录音设备
			if (mDevRec != null) {
				if (mDevRec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					logcat("停止录音设备");
					mDevRec.stop();
				}
				if (mDevRec != null) {
					mDevRec.release();
				}
				mDevRec = null;
			}
		} catch (Exception e) {
		}
	}

	public void CloseDev() {
		try {
			m_cmd_timeout_ssec = 120 * 1000;
			// 停止录音设备
			if (mDevRec != null) {
				if (mDevRec.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					logcat("停止录音设备");
					mDevRec.stop();
				}
				if (mDevRec != null) {
					mDevRec.release();
				}
				mDevRec = null;
			}

			if (mDevTrk != null) {
				if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
					mDevTrk.stop();
				}
				mDevTrk.release();
				mDevTrk = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * One-shot warm-up: encodes 100 '1' bits and writes them once from a worker thread in chunks
	 * no larger than mOutBufSize. The fdata array is filled but not passed to the encoder.
	 */
	public void warmUpPlay() {
		try {
			if (mDevTrk == null) {
				openPlayDev();
			}
			// 停止播放设备
			if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				mDevTrk.stop();
			}

			byte fdata[] = new byte[10];
			for (int i = 0; i < 10; ++i) {
				fdata[i] = 0x55;
			}

			// MakeBit is called here without setPara, unlike ContPlay.
			mFskEncode.MakeBit(100, 1);

			mDevTrk.play();
			ContPlay55Flag = true;
			new Thread() {
				@Override
				public void run() {
					int pos = 0;
					int len;
					while (pos < mFskEncode.bufpos) {

						if (pos + mOutBufSize >= mFskEncode.bufpos) {
							len = mFskEncode.bufpos - pos;
						} else {
							len = mOutBufSize;
						}
						mDevTrk.write(mFskEncode.sdata, pos, len);
						pos += len;
					}

				}
			}.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Plays a continuous tone pattern selected by data: 0 or 1 repeats that bit, 10 uses
	 * MakeBit10, and any other value keeps the previous encoder buffer. The worker thread rewrites
	 * the whole buffer until ContPlay55Flag is cleared, which close and closeRec do.
	 */
	public void ContPlay(int data) {
		try {
			if (mDevTrk == null) {
				openPlayDev();
			}
			// 停止播放设备
			if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
				mDevTrk.stop();
			}

			byte fdata[] = new byte[10];
			for (int i = 0; i < 10; ++i) {
				fdata[i] = 0x55;
			}
			mFskEncode.setPara();

			if (data == 0) {

				mFskEncode.MakeBit(100, 0);
			} else if (data == 1) {

				mFskEncode.MakeBit(100, 1);
			} else if (data == 10) {

				mFskEncode.MakeBit10(100);
			}
			mDevTrk.play();
			ContPlay55Flag = true;

			// 循环播放，直到 ContPlay55Flag 被清除
			new Thread() {
				@Override
				public void run() {
					// The flag is checked only between full buffer passes, so playback stops after
					// the current pass finishes.
					while (ContPlay55Flag) {

						int pos = 0;
						int len;
						while (pos < mFskEncode.bufpos) {

							if (pos + mOutBufSize >= mFskEncode.bufpos) {
								len = mFskEncode.bufpos - pos;
							} else {
								len = mOutBufSize;
							}
							mDevTrk.write(mFskEncode.sdata, pos, len);
							pos += len;
						}
					}

				}
			}.start();

		} catch (Exception e) {
		}
	}

	/**
	 * 指明是否绑定POS机（Bluetooth功能）
	 */
	public boolean IsBluePosBonded() {
		return BlueConn.getObj().findBondedPos();
	}

	public void close2() {
		close();
		unHookMicPlugDetect();
	}

	/**
	 * In audio mode this clears the run flags and blocks until the recording thread exits, so it
	 * must not be called from that thread. The devices themselves are released only by CloseDev.
	 */
	public void close() {
		// 做些清洁工作
		logcat("close called");
		m_cmd_timeout_ssec = 10 * 1000;
		closeCalled = true;
		if (commMode == 1) {
			BlueConn.getObj().close();
		} else {
			mMainThreadRunning = false;
			ContPlay55Flag = false;
			logcat("start close");
			try {

				if (thread_rec != null) {
					thread_rec.join();// 等待线程退出
				}
			} catch (InterruptedException e) {
				logcat("等待录音线程退出错误1");
			}

		}
	}

	/**
	 * Same thread-join rule as close; the tone loop is stopped only after the recorder thread has
	 * ended.
	 */
	public void closeRec() {
		mMainThreadRunning = false;
		try {

			if (thread_rec != null) {
				thread_rec.join();// 等待线程退出
			}
		} catch (InterruptedException e) {
			logcat("等待录音线程退出错误2");

		}

		ContPlay55Flag = false;
	}

	public void restoreVolum() {
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);
		// Restores the volume saved in mLastVol for STREAM_MUSIC.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVol * 10 / 10, 0);
	}

	/**
	 * Field names differ between fskPara and fskPara2 (DevSendBit0Cn, posQDMLe), so a new
	 * parameter must be added here and in restorVocPara by hand.
	 */
	private void backUpVocPara(fskPara2 bak) {
		bak.DevSendBit0Cn = fskPara.DevSendBit0Cnt;
		bak.LBCnt = fskPara.LBCnt;
		bak.MaxMinCnt = fskPara.MaxMinCnt;
		bak.PhoneSendBit0Cnt = fskPara.PhoneSendBit0Cnt;
		bak.posQDMLe = fskPara.posQDMLen;
		bak.posWMLen = fskPara.posWMLen;
		bak.QdmLen = fskPara.QdmLen;
		bak.volumn = fskPara.volumn;
		bak.wmLen = fskPara.wmLen;
		bak.boxing = fskPara.boxing;
		bak.GuDingZero = fskPara.GuDingZero;
		bak.ZeroValue = fskPara.ZeroValue;
		bak.bit0_five_bit1_ten = fskPara.bit0_five_bit1_ten;
	}

	private void restorVocPara(fskPara2 bak) {
		fskPara.DevSendBit0Cnt = bak.DevSendBit0Cn;
		fskPara.LBCnt = bak.LBCnt;
		fskPara.MaxMinCnt = bak.MaxMinCnt;
		fskPara.PhoneSendBit0Cnt = bak.PhoneSendBit0Cnt;
		fskPara.posQDMLen = bak.posQDMLe;
		fskPara.posWMLen = bak.posWMLen;
		fskPara.QdmLen = bak.QdmLen;
		fskPara.volumn = bak.volumn;
		fskPara.wmLen = bak.wmLen;
		fskPara.boxing = bak.boxing;
		fskPara.GuDingZero = bak.GuDingZero;
		fskPara.ZeroValue = bak.ZeroValue;
		fskPara.bit0_five_bit1_ten = bak.bit0_five_bit1_ten;
	}

	/**
	 * Runs the audio adaptation wizard on a background thread. It searches send parameters, then
	 * receive parameters, then checks stability with 5 short and 5 long exchanges. It saves the
	 * config file only when all 10 succeed; otherwise the backed-up parameters are restored.
	 */
	public void StartAutoTest() {
		mpDialog = new ProgressDialog(mCurActivity);
		mpDialog.setTitle("音频通信测试");
		mpDialog.setMessage("");
		mpDialog.setCancelable(false);
		mpDialog.setButton(ProgressDialog.BUTTON1, "退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == ProgressDialog.BUTTON1) {
					// This restores the field vpBak, while run() backs up into its own local
					// vpBak.
					HXPos.getObj().restorVocPara(vpBak);
					HXPos.testFlag = false;
				}
				HXPos.getObj().mpDialog.dismiss();
				quitAutoTest = true;
			}
		});
		mpDialog.show();
		quitAutoTest = false;

		new Thread() {
			HXPos fsk;
			int short_succ = 0, long_succ = 0;

			// 测试数据的发送，返回真表示成功
			public boolean testSend(int len) throws InterruptedException {
				boolean result = false;
				F2fde7.findHead = false;
				HXPos.getObj().SendTestData(len, 'T', true);
				HXPos.getObj().ResetRecvStatus();
				long start = System.currentTimeMillis();
				boolean showwaiterecv = false;
				// Timeout is twice the send duration plus 1.5 s. For example, a 1000 ms send waits
				// 3500 ms, and "waiting" is logged once after half of that.
				int wait = HXPos.getObj().getSendVocMSecDur() * 2 + 1500;
				while (!quitAutoTest) {
					long now = System.currentTimeMillis();
					Thread.sleep(100);
					if (F2fde7.findHead == true) {
						logAutoTest("接收成功");
						Thread.sleep(500);
						result = true;
						break;
					}
					if (now - start > wait) {
						logAutoTest("接收超时失败");
						Thread.sleep(500);
						break;
					}
					if (showwaiterecv == false && now - start > wait / 2) {
						logAutoTest("等待接收");
						showwaiterecv = true;
					}
				}
				return result;
			}

			// 发送数据并且接收数据，如果接收成功返回真
			public boolean RecvSendData(int datalen) throws Exception {
				boolean result = false;

				HXPos.getObj().SendTestData(datalen, 'T', true);

				HXPos.getObj().ResetRecvStatus();

				long start = System.currentTimeMillis();
				boolean showwaiterecv = false;
				int wait;
				logAutoTest("发送数据");

				// Packets under 20 bytes get 2 s of slack, larger ones get 4 s, each on top of
				// twice the send duration.
				if (datalen < 20) {// 小数据包需要的时间小
					wait = HXPos.getObj().getSendVocMSecDur() * 2 + 2000;
				} else {
					wait = HXPos.getObj().getSendVocMSecDur() * 2 + 4000;
				}
				while (true) {
					long now = System.currentTimeMillis();
					Thread.sleep(100);
					if (quitAutoTest)
						return result;
					if (HXPos.getObj().DataReceived()) {
						logAutoTest("接收成功");
						Thread.sleep(500);
						result = true;

						break;
					}
					if (now - start > wait) {
						logAutoTest("接收超时失败");
						Thread.sleep(500);
						break;
					}
					if (showwaiterecv == false && now - start > wait / 2) {
						logAutoTest("等待接收");
						showwaiterecv = true;
					}
				}
				return result;
			}

			private void testSL() throws Exception {
				short_succ = 0;
				long_succ = 0;
				for (int j = 0; j < 5; j++) { // 测试五次
					logAutoTest("第" + j + "组数据");
					if (RecvSendData(10))
						short_succ++;
					Thread.sleep(1000);
					if (RecvSendData(100))
						long_succ++;
				}
			}

			@Override
			public void run() {
				int testCnt = 1;
				fskPara2 vpBak = new fskPara2();
				try {
					HXPos.getObj().backUpVocPara(vpBak);
					Thread.sleep(500);
					testFlag = true;
					// These three arrays give 2×2×2 = 8 send combinations, matching the "/8" in
					// the logs. A combination passes only if both an 8-byte and a 100-byte send
					// are received.
					int phonebit0[] = { 24, 12 }, phoneQDM[] = { 1600, 2400 },
							boxing[] = { 0, 1 };
					boolean testingSend = true;
					fskPara.loadDefault();
					// 测试数据发送
					for (int i = 0; i < phonebit0.length && testingSend; i++) {

						fskPara.PhoneSendBit0Cnt = phonebit0[i];
						for (int j = 0; j < phoneQDM.length && testingSend; j++) {

							fskPara.QdmLen = phoneQDM[j];
							for (int k = 0; k < boxing.length && testingSend; k++) {
								// 当前mic的boxing
								fskPara.boxing = boxing[k];
								logAutoTest("测试数据发送，方案" + testCnt + "/8");
								if (testSend(8) == true
										&& testSend(100) == true) {
									logAutoTest("测试数据发送，方案" + testCnt + "/8成功");
									Thread.sleep(1000);

									testingSend = false;
									break;
								}
								logAutoTest("测试数据发送，方案" + testCnt + "/8失败");
								testCnt++;
							}
						}
					}
					if (testingSend) {
						logAutoTest("刷卡器无法在该手机使用");
						HXPos.getObj().restorVocPara(vpBak);
						testFlag = false;
					} else {
						// These give 4×2 = 8 receive combinations, and the loadParam2 fallback
						// adds 2 more for the "/10" total.
						int devicebit0[] = { 12, 24, 16, 8 }, deviceQDM[] = {
								800, 500 };
						boolean testingRecv = true;
						testCnt = 0;
						// 测试数据接收
						for (int i = 0; i < devicebit0.length && testingRecv; i++) {
							fskPara.DevSendBit0Cnt = devicebit0[i];
							// 设置参数
							for (int j = 0; j < deviceQDM.length
									&& testingRecv; j++) {
								fskPara.posQDMLen = deviceQDM[j];
								logAutoTest("测试数据接收，方案" + testCnt + "/10");
								Thread.sleep(1000);
								if (RecvSendData(10) == true
										&& RecvSendData(100) == true) {
									logAutoTest("测试数据接收，方案" + testCnt + "/10成功");
									Thread.sleep(1000);
									testingRecv = false;
									break;
								}
								logAutoTest("测试数据接收，方案" + testCnt + "/10失败");
								testCnt++;
							}
						}
						if (testingRecv) {// 参数还是发送不成功，加载全参数
							for (int i = 0; i < 2 && testingRecv; i++) {
								fskPara.loadParam2(i);
								logAutoTest("测试数据接收，方案" + testCnt + "/10");
								Thread.sleep(1000);
								if (RecvSendData(10) == true
										&& RecvSendData(100) == true) {
									logAutoTest("测试数据接收，方案" + testCnt + "/10成功");
									Thread.sleep(1000);
									testingRecv = false;
									break;
								}
								logAutoTest("测试数据接收，方案" + testCnt + "/10失败");
								testCnt++;
							}
						}
						if (testingRecv) {
							logAutoTest("刷卡器无法在该手机使用");
							HXPos.getObj().restorVocPara(vpBak);
							testFlag = false;
						} else {
							// 测试数据发送的稳定性。

							logAutoTest("测试数据收发稳定性");
							Thread.sleep(1000);
							testSL();
							if (short_succ == 5 && long_succ == 5) {
								logAutoTest("适配成功");
								fskPara.saveCfgFile();
							} else {
								logAutoTest("适配失败");
								HXPos.getObj().restorVocPara(vpBak);
								testFlag = false;
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}
