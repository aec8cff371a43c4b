/*
 * Keeps a fixed-size ring buffer of 16-bit audio samples and a timestamped log list, all in static
 * fields shared by every instance. AddSample feeds the ring. On a background thread, saveLoop
 * names a file from device and fskPara settings, dumps the ring oldest-first as little-endian PCM,
 * signals HXPos's handler, and optionally starts an upload thread. StartRecord clears the log, and
 * saveLogFile writes it out one entry per line.
 */
package com.syberex.sdk;

import android.os.Build;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecordPCM {
	/**
	 * Must stay a power of two, because AddSample wraps its index with MAX_BUF-1 as a mask; here
	 * 262144 samples.
	 */
	private static final int MAX_BUF=1024*256  ;	//缓冲区大小
	private static final String ftpUser  ="FTP_USER_PLACEHOLDER" ;
	private static final String ftpPass  ="FTP_PASSWORD_PLACEHOLDER";
	private static String logfile ;	//日志记录
	private static String pcmfile ; //录音文件
	private static short[] recBuf =new short[MAX_BUF];	//录音缓冲
	private static byte[] bRecBuf =new byte[MAX_BUF*2];
	private static int  recPos=0;		//录音位置
	
	private static ArrayList<String> mLog = new ArrayList<String>() ;
	
	private static boolean recording = false; 
	private static String ftpIP = "192.168.1.105" ;
	public static boolean autoUpLoad= true ;	//是否自动上传文件
	public RecordPCM(){
		recording = false ;
	}
	public void StartRecord() {
		mLog.clear() ;
		recording = true ;
	}
	//传输线程 
	class uploadThread extends Thread{
		String filename ;
		public uploadThread(String dirname){
			filename = dirname ;
		}
		
		public void run(){
		}
	}
	public static void saveLogFile(String fname){
		try { 
			FileOutputStream fos = new FileOutputStream(fname) ;
	        DataOutputStream out = new DataOutputStream(fos);
	        for(String log:mLog){
	        	// writeBytes keeps only the low byte of each char, so non-Latin log text is not
	        	// written intact.
	        	out.writeBytes(log+"\r\n");
	        }
			out.close();
			fos.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void AddLog(String log) {
		Date date = new Date() ;
		// Each entry is prefixed with a millisecond timestamp and "==>".
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS"); 
		mLog.add(formatter.format(date)+"==>"+log);
	}
	public void AddSample(short sample) { 
		recBuf[recPos]  = sample;
		// The mask wraps the index: 262143 becomes 262144 & 262143 = 0. Once the ring is full,
		// recPos therefore points at the oldest sample, which the next call overwrites.
		recPos = (recPos+1)& (MAX_BUF-1) ;
	}
	public static void setFfpSeverIP(String ip) {
		ftpIP = ip ;
	}
	public void upLoad(String fname){
		new uploadThread(fname).start();
	}
    /**
     * 创建文件夹目录
     * @param destDirName
     * @return
     */
    public static boolean createDir(String destDirName) {    
	    File dir = new File(destDirName);    
	    // False is returned both when the directory already exists and when mkdirs fails.
	    if (dir.exists()) {    
	        return false;    
	    }    
	    if (!destDirName.endsWith(File.separator)) {    
	        destDirName = destDirName + File.separator;    
	    }    
	    //创建目录    
	    if (dir.mkdirs()) {    
	        return true;    
	    } else {    
	        return false;    
	    }    
	}
	public static String genLogFileName(){
		String fname="" ;
		Date date = new Date() ; 
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss"); 
		
		String mPhoneCmp = Build.MANUFACTURER.toUpperCase() ;
		String mPhoneMod = Build.MODEL.toUpperCase() ;
		String mAndroidVer = Build.VERSION.RELEASE ;
		// The result has the form
		// MANUFACTURER~MODEL~RELEASE~D.._P.._PQD.._DQD.._LB.._V.._yyyyMMddHHmmss, with the fskPara
		// values filled in.
		fname += mPhoneCmp+"~";
		fname += mPhoneMod+"~";
		fname += mAndroidVer+"~";
		fname += "D"+fskPara.DevSendBit0Cnt+"_P"+fskPara.PhoneSendBit0Cnt;
		fname += "_PQD"+fskPara.QdmLen;
		fname += "_DQD"+fskPara.posQDMLen;
		fname += "_LB"+fskPara.LBCnt;
		fname += "_V"+fskPara.volumn;
		fname += "_"+formatter.format(date) ;
		return fname;
	}
	public static void saveSampToFile(String fname,short[] sample,int cnt){
		try { 
			FileOutputStream fos = new FileOutputStream(fname) ;
	        DataOutputStream out = new DataOutputStream(fos);
			byte[] b = new byte[cnt*2] ;
			for(int i=0;i<cnt;i++){
				// Low byte first, then high byte, so a sample of -2 (0xFFFE) is stored as FE FF.
				b[i*2 ]  = (byte)(sample[i]&0xff) ;
				b[i*2+1] = (byte)((sample[i]  )>>8) ;
			}
			out.write(b);
			out.close();
			fos.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void save3SecondsLoopSampToFile(String filename){
		try { 
			// The samples are written from a copy of the array and a saved position, not from the
			// live fields AddSample keeps updating.
			short[] sample = recBuf.clone()  ;
			int rpos = recPos ;
			FileOutputStream fos = new FileOutputStream(filename) ;
	        DataOutputStream out = new DataOutputStream(fos);
			byte[] bbuf = new byte[sample.length*2] ;
			
			for(int i=0;i< sample.length;i++){
				bbuf[i*2 ]  = (byte)(sample[i]&0xff) ;
				bbuf[i*2+1] = (byte)((sample[i]  )>>8) ;
			}
			// The tail from recPos onward is written first, then the head, so the file runs oldest
			// to newest; with recPos 100, bytes 200 to the end come before bytes 0 to 199.
			out.write(bbuf, rpos*2, sample.length*2-rpos*2);
			out.write(bbuf,0,rpos*2);
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public void saveLoop(){
		new Thread(){
			public void run(){
				String fname = genLogFileName();
				// The same generated name is reused for the upload, so the upload points at the
				// file just written.
				saveLoopSampToFile("//mnt//sdcard//rec_"+fname+".pcm") ;
				if ( autoUpLoad )
					upLoad("//mnt//sdcard//rec_"+fname+".pcm");
			}
		}.start();
	}
	/**
	 * 循环保存录音数据
	 * @param filename
	 */
	
	public static void saveLoopSampToFile(String filename){
		try { 
			short[] sample = recBuf.clone()  ;
			int rpos = recPos ;
			FileOutputStream fos = new FileOutputStream(filename) ;
	        DataOutputStream out = new DataOutputStream(fos);
	        HXPos.info("开始保存文件:"+filename);
			byte[] bbuf = new byte[sample.length*2] ;
			
			for(int i=0;i< sample.length;i++){
				bbuf[i*2 ]  = (byte)(sample[i]&0xff) ;
				bbuf[i*2+1] = (byte)((sample[i]>>8)) ;
			}
			
			out.write(bbuf, rpos*2, sample.length*2-rpos*2);
			out.write(bbuf,0,rpos*2);
			out.close();
			fos.close();
			
			HXPos.info("保存结束");
			HXPos.getObj();
			// The success message is posted only after both writes and closes finish; any
			// exception skips it.
			HXPos.mHnd.sendEmptyMessage(HXPos.MSG_SAVE_5S_REC_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String succ = "fail" ;
	private String  recordFileName;
	private boolean mUploafile = false;
	
}
