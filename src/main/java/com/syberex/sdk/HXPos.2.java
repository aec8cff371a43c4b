package com.syberex.sdk;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HXPos{ 

	public static String mPhoneCmp;
	public static String mPhoneMod;
	public static String mAndroidVer;

	private static HashMap<String,fskPara> Mobiles = new HashMap<String,fskPara>();
	
	public Context mCurActivity = null;
	private static int mOutBufSize = 0;
	private final int MAX_CMD_BUF_LEN = 512;
	private AudioRecord mDevRec = null;
	private AudioTrack mDevTrk = null;
	private boolean mMainThreadRunning = false;
	public static boolean resendFlag = false;
	public static boolean recvedSwipeCardAck = false;
	public static int recordingBytes = 0;
	AtomicBoolean notStartRecording = new AtomicBoolean(false);
	public F2fen2 mFskEncode = new F2fen2();
	public F2fde7 mFskDecode = new F2fde7();
	public boolean headPhonePluged = false;
	public final int OK = 0;
	public final int FAIL = 1;
	public boolean showHintDlg = true;
	public boolean swithCloseBlue = true;
	private Thread thread_rec = null;
	private int m_cmd_timeout_ssec = 10000;
	public final byte USER_INPUT_CELLPHONE = 1;
	public final byte USER_INPUT_BANKCARD = 0;
	public int ThreadSendReadNoRunning = 0;
	private int WAIT_READNO_TIMER = 5000;
	byte[] reSendSwipeCardCmd = new byte[512];
	int reSendSwipeCardCmdPos = 0;
	Handler hndSwipeCard = new Handler();

	// Resends the swipe-card command if no acknowledgement has arrived yet
	Runnable runnableWaitSwipeCardAck = new Runnable() {
		@Override
		public void run() {
			// Resend logic: when resendFlag is set, one send is skipped and the check runs again 4
			// s later. Otherwise the command is resent once and not rescheduled. Once an ack has
			// arrived, nothing happens.
			if (!recvedSwipeCardAck) {
				if (resendFlag) {
					resendFlag = false;
					hndSwipeCard.postDelayed(this, 4000L);
				} else {
					SendPakWithOutConfirm(reSendSwipeCardCmd, reSendSwipeCardCmdPos);
				}
			}
		}
	};
	private ArrayList<byte[]> PBOCCertOrAIDList = new ArrayList<byte[]>();
	private byte[] bigDataCRC = new byte[8];
	final int blockSize = 304;
	public final int ERR_BLUETOOTH_NOT_CONNECTED = -8;
	public final int ERR_DEVICE_NOT_PLUGIN = -9;
	fskPara2 vpBak = new fskPara2();
	boolean recvedICData = false;
	private int retryOpenRecCnt = 0;
	Handler HndDelayThread = new Handler();

	// Restarts recording when no audio bytes have been received
	Runnable CheckRecordingDead = new Runnable() {
		@Override
		public void run() {
			// Restarts recording only when no audio bytes have been counted. The device is closed
			// before Start(0) reopens it. The log shows the attempt count before it is
			// incremented, so the first retry logs 0.
			if (recordingBytes == 0) {
				logcat("CheckRecordingDead执行");
				getObj().CloseRecDev();
				getObj().closeRec();
				getObj().Start(0);
				logcat("录音阻塞，关闭再打开录音,第" + retryOpenRecCnt + "次");
				retryOpenRecCnt++;
			}
		}
	};

	public HXPos() {
		// The directories are created when the object is constructed, before any recording or
		// config use.
		RecordPCM.createDir("//mnt//sdcard//hxerrpcm");
		RecordPCM.createDir("//mnt//sdcard//hxdebug");
		RecordPCM.createDir(fskPara.getCfgDir());
	}

	public static int GetMinPlayBufSize() {
		return mOutBufSize;
	}


	public void deleParaConfig()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", 0);  
		SharedPreferences.Editor editor = settings.edit();

		// Clearing every key makes haveVocCommParaConfigFile return false afterwards. showHintDlg
		// is turned back on so the hint can show again.
		editor.clear().commit();
		showHintDlg=true;
	}
	public void saveParaToIni()
	{
		logcat("保存在SharedPreferences中");

		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", 0);  
		SharedPreferences.Editor editor = settings.edit();

		// These keys must stay identical to those read in readParaFromIni and checked in
		// haveVocCommParaConfigFile.
		editor.putInt("phoneBit", fskPara.PhoneSendBit0Cnt);
		editor.putInt("deviceBit", fskPara.DevSendBit0Cnt);
		editor.putInt("phoneQDM", fskPara.QdmLen);
		editor.putInt("wmLen", fskPara.wmLen);
		editor.putInt("posQDM", fskPara.posQDMLen);
		editor.putInt("posWMLen", fskPara.posWMLen);
		editor.putInt("LBCnt", fskPara.LBCnt);
		editor.putInt("MaxMinCnt", fskPara.MaxMinCnt);
		editor.putFloat("volumn", fskPara.volumn);
		editor.putInt("boxing", fskPara.boxing);
		editor.putInt("GuDingZero", fskPara.GuDingZero);
		editor.putInt("ZeroValue", fskPara.ZeroValue);
		editor.putInt("bit0_five_bit1_ten", fskPara.bit0_five_bit1_ten);

		editor.commit();
		
	}
	public boolean haveVocCommParaConfigFile()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", 0);
		// 99999 marks "phoneBit never saved", so any stored value other than 99999 counts as an
		// existing config.
		int res = settings.getInt("phoneBit", 99999);
		if (res == 99999)
			return false;
		return true;

	}
	public void readParaFromIni()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", 0);  
		
		// Each current value is passed as the default, so a missing key leaves that parameter
		// unchanged.
		fskPara.PhoneSendBit0Cnt = settings.getInt("phoneBit", fskPara.PhoneSendBit0Cnt);
		fskPara.DevSendBit0Cnt = settings.getInt("deviceBit", fskPara.DevSendBit0Cnt);
		fskPara.QdmLen = settings.getInt("phoneQDM", fskPara.QdmLen);
		fskPara.wmLen = settings.getInt("wmLen", fskPara.wmLen);
		fskPara.posQDMLen= settings.getInt("posQDM", fskPara.posQDMLen);
		fskPara.posWMLen= settings.getInt("posWMLen", fskPara.posWMLen);
		fskPara.LBCnt = settings.getInt("LBCnt", fskPara.LBCnt);
		fskPara.MaxMinCnt= settings.getInt("MaxMinCnt", fskPara.MaxMinCnt);
		fskPara.volumn= settings.getFloat("volumn", fskPara.volumn);
		fskPara.boxing= settings.getInt("boxing", fskPara.boxing);
		fskPara.GuDingZero= settings.getInt("GuDingZero", fskPara.GuDingZero);
		fskPara.ZeroValue= settings.getInt("ZeroValue", fskPara.ZeroValue);
		fskPara.bit0_five_bit1_ten= settings.getInt("bit0_five_bit1_ten", fskPara.bit0_five_bit1_ten);
 		
	}

	public int readParaFromInternet()
	{
		HttpClient clt = new DefaultHttpClient();

		HttpGet req = new HttpGet();
		int ret = 0;
		try
		{
			String uri = String.format("%sLogIn?user=%s&pass=%s" );

			req.setURI(new URI(uri));
			HttpResponse resp = clt.execute(req);
			BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

			System.getProperty("line.seperator");
			String res = in.readLine();

			if(res!=null && res.equals("SUCC")  )
			{
				if( in.readLine()!=null ) fskPara.recHZ=Integer.parseInt(in.readLine());
				if( in.readLine()!=null ) fskPara.playHZ = Integer.parseInt(in.readLine());
				if( in.readLine()!=null ) fskPara.DevSendBit0Cnt = Integer.parseInt(in.readLine());
				if( in.readLine()!=null ) fskPara.PhoneSendBit0Cnt = Integer.parseInt(in.readLine());
				if( in.readLine()!=null ) fskPara.QdmLen = Integer.parseInt(in.readLine());

				in.readLine();
				in.close();
			} 
			else
			{
				// Return codes: 0 means a SUCC reply, 2 means any other first line, and 1 means an
				// exception was thrown.
				ret = 2;
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = 1;
		}
		return ret; 
	}

	public int saveParaToInternet()
	{
		HttpClient clt = new DefaultHttpClient();

		HttpGet req = new HttpGet();
		int ret = 0;
		try
		{
			String uri = String.format("%sLogIn?user=%s&pass=%s" );

			req.setURI(new URI(uri));
			HttpResponse resp = clt.execute(req);
			BufferedReader in = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

			System.getProperty("line.seperator");
			String res = in.readLine();

			if(res!=null && res.equals("SUCC")  )
			{
				in.close();
			} 
			else
			{
				// Returns 0 only for a SUCC first line. Any other reply or an exception returns 1.
				ret = 1;
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = 1;
		}
		return ret;

	}
	public boolean isPhoneInProgramTestList()
	{
		// The key is the upper-cased manufacturer and model joined by '_'. getPhoneType must run
		// first, or the lookup uses "null_null".
		return Mobiles.get(mPhoneCmp+"_"+mPhoneMod)!=null;
	}

	private void  logAutoTest(String text)
	{
		Message msg=new Message();
		// Sends the text to mHnd with what = 4. The receiving handler tells messages apart by this
		// code.
		msg.what=4;
		msg.obj=text;
		mHnd.sendMessage(msg);

	}
	
	public static String getPhoneType()
	{
		mPhoneCmp=Build.MANUFACTURER.toUpperCase();
		mPhoneMod=Build.MODEL.toUpperCase();
		mAndroidVer=Build.VERSION.RELEASE;

		// Format is MANUFACTURER@MODEL@RELEASE. This call also refreshes the three static fields
		// that other methods read.
		return mPhoneCmp+"@"+mPhoneMod+"@"+mAndroidVer;
	}

	public boolean saveVocPara2(String spara)
	{
		boolean ret = false;

		// Expects exactly two '@'-separated fields, such as "3@120". Any other count returns false
		// and leaves the fields unchanged. A non-numeric field makes parseInt throw
		// NumberFormatException.
		String[] param = spara.split("@");
		if(param.length == 2){
			fskPara.GuDingZero = Integer.parseInt(param[0]);
			fskPara.ZeroValue = Integer.parseInt(param[1]);
			ret = true;
		}

		return ret;
	}

	 /**
	  * Always returns 0. Its only effect is refreshing mAndroidVer.
	  */
	 static int getAndroidVer(){
		mAndroidVer=Build.VERSION.RELEASE;
		return 0;
	}
	static boolean isAndroidVer50()
	{
		mAndroidVer=Build.VERSION.RELEASE;
		// Matches only a "5.0" prefix: "5.0.2" returns true, while "5.1" and "6.0" return false.
		// The length check keeps substring from throwing on a short release string such as "5".
		if( mAndroidVer.length()>=3 && mAndroidVer.substring(0, 3).equals("5.0") )
			return true;
		else return false;
	}
}
