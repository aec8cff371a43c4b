package com.syberex.sdk;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import com.syberex.sdk.listener.BigDataListener;
import com.syberex.sdk.listener.OnReadNoFail;
import com.syberex.sdk.listener.OnStartRecordFail;
import com.syberex.sdk.listener.OnUpdatePBOCParaListener;
import com.syberex.sdk.listener.OnWarnAndHint;
import com.syberex.sdk.listener.PosEvent;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import android.content.SharedPreferences;
import android.os.Build;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Arrays;
import android.app.AlertDialog;
import android.content.Intent;
import com.syberex.sdk.listener.OnBluePosExtrEvent;
import java.util.Map;

/**
 * One instance (_self) owns the audio devices and the per-transfer state, while listeners, flags
 * and the handler are static and shared by every thread; background code reaches the instance
 * through getObj().
 */
public class HXPos 
{
	//特殊手机型号的录音参数
	private static HashMap<String,fskPara> Mobiles = new HashMap<String,fskPara>();

	/**
	 * Receives FSK_SEND_OK as onSendFinish and FSK_SEND_RECV_LOG as onLog, both delivered by mHnd.
	 */
	public static OnWarnAndHint fskSendEvt = null;

	//录音线程遇不到数据流退出时,回调的事件
	public static OnReadNoFail onRecrodThreadQuit = null;
	
	//录音失败回调的事件
	public static OnStartRecordFail evt_startRecordFail = null;

	//读卡号失败回调的事件
	private static OnReadNoFail evt_onReadNoFail = null;
		
	/**
	 * Message codes handled by mHnd: MSG_RECV_STATUS_OK carries a reply frame in obj, the big-data
	 * and PBOC codes carry their result in arg1 and arg2.
	 */
	public static final  int MSG_START_REC_FAIL   = 25;
	public static final  int MSG_RECV_STATUS_OK   = 0;
	public static final  int MSG_BIG_DATA_FINSIH  = 9;
	public static final  int MSG_RECV_FSK_ERROR   = 12;
	public static final  int MSG_BIG_DATA_PROGRESS= 10;
	public static final  int MSG_POS_PLUGGED      = 20;
	public static final  int MSG_POS_UNPLUGGED    = 21;
	public static final  int MSG_UPDATE_PBOC_CERT = 11;
	public static final  int MSG_SHOW_TEST_VOC_DLG= 1003;
	public static final  int MSG_CLOSE_VOC_DEVICE=  1004;
	public static final  int MSG_SAVE_5S_REC_OK   =22; 
	
	/**
	 * Posted as the literal 24 through SendMsgWithStr by SendReadNo and the read-number threads,
	 * always with a text in obj.
	 */
	public static final  int MSG_READ_KSN_FAIL    =24 ;  
	public static final  int MSG_READ_NO          =30 ;  
	
	public static final int NOTIFY_DOWNLOAD_PBOC_PARA_SUCC = 2000;
	public static final int EVT_ERR_RECV_POSP_DATA_TIMEOUT = 1001;
	public static final int EVT_ERR_CONNECT_POSP		= 1000;
	public static final int EVT_ERR_DOWNLOAD_PBOC_PARA  = 1002;
	
	public static final byte INPUTPASS_WITHOUT_PAN                 = 0;
	public static final byte INPUTPASS_WITH_PAN_FROM_SWIPE_CARD    = 1;
	public static final byte INPUTPASS_WITH_PAN_FROM_VCMD_PARAM    = 2;
	public static final int SUCC = 0;
	
	
	public static final int RESULT_OK            = 0;
	public static final int RESULT_IC_GET_PAN    = 3;
	
	/**
	 * These share the single switch in mHnd with the MSG_* codes, so a new message code must not
	 * reuse any value already handled there.
	 */
	public static final int FSK_LOG                 = 2;
	public static final int FSK_SEND_OK             = 7;
	public static final int FSK_SEND_RECV_LOG       = 8;
	
	/**
	 * Result codes reported by the device in byte 2 of a reply; ERR_CMD_NOT_SURPPORT_IN_ZUHE (10)
	 * is also returned locally by SendZuHe.
	 */
	public static final int ERR_IC_RETURN_DATA      = 21;
	public static final int ERR_CONFIRM             = 1;   //不认可
	public static final int ERR_ZUHE_RETDATA_OVERFLOW=11;  //组合指令命令返回值太大
	public static final int ERR_RPINT_LEN_OVER_FLOW = 9;   //打印长度溢出
	public static final int ERR_CMD_NOT_SURPPORT_IN_ZUHE=10; //在组合指令中含有不允许的指令
	public static final int ERR_BUSY                 =12; //忙
	public static final int ERR_NO_PAPER             =2;   //没纸
	public static final int ERR_SWIPE_CARD           =22;  //刷卡未成功
	
	
	/**
	 * Same values as commMode: 0 routes sends and receive checks through the audio path, 1 through
	 * BlueConn.
	 */
	public static final int COMM_VOC       = 0;  //通讯方式:语音方式
	public static final int COMM_BLUE              = 1;     //通讯方式:蓝牙智能设备
	
	public static final int CARD_TYPE_IC                            = 0x01;
	public static final int CARD_TYPE_MAG                           = 0x02;

	public static final int IC_SRC_LKT  = 0;
	public static final int IC_SRC_IC   = 1;
	public static final int IC_SRC_PSAM = 2;
	public static final int IC_SRC_CPU  = 4;
	
	/**
	 * MODE_VOC, MODE_BLUE and MODE_BLUE_RUN_IN_SERVICE match the values 0, 1 and 3 that Start
	 * branches on.
	 */
	public static final int MODE_VOC = 0;		//语音方式 
	public static final int MODE_BLUE   =1;
	public static final int MODE_BLUE_CLEARCONNECITON_THEN_CONNECT = 2;
	public static final int MODE_BLUE_RUN_IN_SERVICE =  3;
	
	/**
	 * Keeps the ContPlay thread replaying its tone buffer; close and closeRec clear it to end that
	 * loop.
	 */
	public static boolean ContPlay55Flag=false;

	public static boolean isDataWaveReceived=false;
	
	/**
	 * Returned by getReceivedData in voice mode; ResetRecvStatus sets it back to null before each
	 * send.
	 */
	public static byte[] curRecvedVocData=null;
	
	//语音数据MAC密钥
	public static final byte[] gVocDataMacKey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	//用于记录手机类型和操作系统
	public static String mAndroidVer;
	
	
	//注册事件，在本类中，检查到刷卡结果后都会向上报
	public static PosEvent mFskEvent = null;
	
	
	/**
	 * Time of the last Start(0) call in milliseconds.
	 */
	private  long   m_cmd_start_time;
	
	//BIGDATA有关定义
	public static final  byte FIELD_BIGDATA_CRC     =36;
	
	/**
	 * Parse stores field types 1, 2 and 3 as the plain card number, pin and money of PosData.
	 */
	public static final  int FIELD_MONEY           =3;  //金额是数值定义,不是域定义
	public static final  int FIELD_PASS_ENCRYPT    =2;
	public static final  int FIELD_CARD_MINGWEN    =1;
	
	public static final  byte TRADE_YUE             =1;
	public static final  byte TRADE_XIAOFEI         =0x22;
	
	/**
	 * SendSwipeCard always passes mode 2 (DES_TRACK23_ALL) to SendSwipeCard2.
	 */
	public static final  byte DES_TRACK_NONE               = 0;
	public static final  byte DES_TRACK23_IC_LAST8_BYTES   = 1;
	public static final  byte DES_TRACK23_ALL              = 2;
	public static final  byte DES_TRACK23_IC_ALL           = 4;
	public static final  byte DES_TRACK23_LAST8_BYTES      = 5;
	
	/**
	 * Sized by OpenRecDev to mRecBufSize plus PRE_BUF_SIZE samples, because the recording thread
	 * reads into it from offset 20.
	 */
	private short[] mRecvFskBuf; 
	
	public static final int PRT_FONT_SIZE_0  =0x00;
	public static final int PRT_FONT_SIZE_1  =0x01;
	public static final int PRT_FONT_SIZE_2  =0x02;
	public static final int PRT_FONT_SIZE_3  =0x03;
	public static final int PRT_FONT_SIZE_4  =0x04;

	public static final int PRT_LINE_NORMAL   = 1;
	public static final int PRT_LINE_TITLE1   = 2;
	public static final int PRT_LINE_TITLE2   = 3;
	public static final int PRT_LINE_ENDNOTE1 = 4;
	public static final int PRT_LINE_ENDNOTE2 = 5;
	public static final int PRT_LINE_BITMAP   = 6;
	public static final int PRT_LINE_HEAD     = 7;
	
	public static final int ERR_NOT_SURPPORT_CMD  =18;   //0x12 设备硬件不支持此指令
	public static final int ERR_WRONG_CMD_PARA  =19;     //命令参数错误
	public static final int ERR_IC_CARD_OUT     =23;  //0x17 ic卡已取出
	public static final int ERR_IC_NOT_SUPPORT_FKH_AUTH     =24; 
	public static final int ERR_IC_TIMEOUTC     =20;   //0x14
	/**
	 * ERR_NO_CERT_DATA (32) and ERR_TIME_OUT (5) are also the values UpdatePBOCPara and BigBufSend
	 * report locally for an empty list and for timeouts.
	 */
	public static final int ERR_NO_CERT_DATA    =32; 
	public static final int ERR_TIME_OUT        =5;
	public static final int ERR_TMK_INDEX       =28;
	public static final int ERR_WRONG_RANDOM_LEN=27;
	public static final int ERR_KEY_INDEX_OVER_FLOW=26;
	public static final int ERR_KEY_CNT         =29 ;
	public static final int ERR_FLASH_LOW_ON_SPACE =30 ;
	public static final int ERR_POS_PULL_OUT    =34 ;
	public static final int ERR_WRONG_FLASH_DATA_TYPE=25; //按指定类型写FLASH失败
	
	/**
	 * ERR_BIG_DATA_CRC (33) is also posted by BigBufSend when the device's checksum differs from
	 * the local one.
	 */
	public static final int ERR_BIG_DATA_SEQ_OVERFLOW=31;
	public static final int ERR_BIG_DATA_CRC          =33;
	
	public static final int ERR_USER_CANCEL     =6;
	public static final int ERR_WRONG_CMD_PARAM =4;
	public static final int ERR_LOW_MEMORY      =13;
	public static final int ERR_PRINT_TEMPLATE_INDEX_OVERFLOW=7;
	public static final int ERR_PRINT_TEMP_LINE_NOTMATCH     =8;
	public static final int ERR_LOGIC           =15; 
	public static final int ERR_SAVE_GEN_DATA_ERROR       =16; 
	public static final int ERR_READ_GEN_DATA_ERROR       =17; 
	public static final int ERR_WRONG_IC_STATE            =14;
	
	public static final  byte DLG_SHOWINFO_NOTCLOSE    =0;
	public static final  byte DLG_SHOWINFO_KEYCLOSE    =1;
	public static final  byte DLG_SHOWINFO_SHOWSEC    =2;
	public static final  byte DLG_SHOWINFO_CANCEL_CLOSE    =3;
	public static final  byte DLG_SHOWINFO_SECOND_CLOSE    =4;
	
	/**
	 * Operation values for BigBufSend, sent as its one-digit type; UploadPBOCPara uses 2.
	 */
	public static final  int BIGBUF_PROG= 0;
	public static final  int BIGBUF_CERT= 1;
	public static final  int BIGBUF_BANKPARA= 2;
	
	/**
	 * Success codes delivered in arg1: 200 and 202 by UpdatePBOCPara, 201 by BigBufSend.
	 */
	public static final  int SUCC_SAVE_CERT_PARA=200;
	public static final  int SUCC_SAVE_BIG_DATA = 201;
	public static final  int SUCC_SAVE_BANK_PARA = 202;
	
	/**
	 * Values taken by bigBufSendSucc and returned by BigBufGetSendStatus.
	 */
	public static final  int BIG_DATA_SENDOK	= 0;
	public static final  int BIG_DATA_SENDING	=1;
	public static final  int BIG_DATA_SENDFAIL	= 2;
	
	/**
	 * Command codes placed in byte 1 of each frame after the leading 0; several Send methods write
	 * the same values as decimal or character literals.
	 */
	public static final  byte CMD_BLUETOOTH_CONNECTD = 0x02;
	public static final  byte CMD_SWIPECARD	         = 0x03;
	public static final  byte CMD_INPUTPASS	         = 0x05;
	public static final  byte CMD_INPUTMONEY         = 0x06;
	public static final  byte CMD_USER_INPUT         = 0x07;
	
	public static final  byte CMD_FKEY               = 0x08;
	public static final  byte CMD_ZUHE     	         = 0x09;
	public static final  byte CMD_SHOWMONEY	         = 0x0A;
	public static final  byte CMD_SHOWINFO          = 0x0B;
	
	
	public static final  byte CMD_PRINT	             = 0x0C;
	public static final  byte CMD_SAVE_PRINT_TEMPLATE= 0x0D;
	public static final  byte CMD_READ_NO	         = 0x0E;
	public static final  byte CMD_UPDATE_KEY         = 0x0F;
	public static final  byte CMD_READ_MECH_TERM_NO  = 0x10;
	public static final  byte CMD_SAVE_MECH_TERM_NO  =  0x11;
	
	public static final  byte CMD_SHOW_MONEY         = 0x12;
	public static final  byte CMD_CAL_MAC            = 0x13;
	
	public static final  byte CMD_IC_RESET           = 0x14;
	public static final  byte CMD_IC_CMD             = 0x15;
	
	public static final  byte CMD_PBOC_ICDATA        = 0x19; //pboc
	public static final  byte CMD_PBOC_STATIC_VALID_DATA= 0x1A;//pboc
	public static final  byte CMD_INTERNAL_AUTH_RET_DATA=0x1B;//AUTH_RET
	public static final  byte CMD_GENERATE_AC        = 0x1C;//ac
	public static final  byte CMD_PBOC_END_DEAL      = 0x1F;
	
	public static final  byte CMD_POS_8583_PAK_ACK   = 0x27;
	public static final  byte CMD_POS_8583_PAK       = 0x28;
	public static final  byte CMD_POS_8583_RES       = 0x29;
	public static final  byte CMD_TEST_BLUETOOTH_ALIVE=  1; 
	public static final  byte CMD_READ_GENERAL_DATA   =  0x2F; //读取通用数据
	public static final  byte CMD_SAVE_GENERAL_DATA   =  0x2E;
	
	public static final  byte CMD_TEST_BLUETOOTH_ALIVE_ACK =  0x20; 
	
	public static final  byte CMD_POS_REQUREST_TRANS  =  0x22; 
	public static final  byte CMD_ALLOW_TRANS         =  0x23;  //APP交易再次确认（允许交易）
	public static final  byte CMD_REJECT_TRANS        =  0x24;  //APP交易再次确认(拒绝交易)
	public static final  byte CMD_POS_TRADE_REQ_DATA  =  0x25;  //POS上报交易准备需要的发POS数据
	public static final  byte CMD_POS_TRADE_RESULT_DATA  =  0x26;  //POS上报交易得到的结果数据
	
	public static final  byte CMD_SELECT_AID         =  0x33;  //选择AID
	
	public static final  byte CMD_DES               =  0x34;
	public static final  byte CMD_CLEAR_FLASH_DATA  =  0x30;
	public static final  byte CMD_BATCH_SAVE        =  0x32;
	public static final  byte CMD_SAVE_BIG_DATA     =  0x31;  //大数据保存
	 
	public static final  byte CMD_TEST_PAK  =  0x6B;
	public static final  byte CMD_STOP_SWIPER = 0x6B;

	public static final  byte CMD_SAVE_TMK_IN_CPU        = 0x2D; //写CPU密钥区的DES加密密钥
	
	public static final  byte  CMD_SAVE_POS_PARA          = 0x2A;  //写入POS参数
	public static final  byte  CMD_GET_POS_PARA           = 0x2B;
	public static final  byte  CMD_UPDATE_MAIN_INTERFACE  = 0x2C;	 //更新机具主界面菜单
	
	public static final  byte  CMD_CAL_MAC2               = 0x16;
	
	public static final  byte  CMD_UPDATE_TMK_GETRANDOM  = 0x17;
	public static final  byte  CMD_UPDATE_TMK            = 0x18; 
	
	public static final  byte  CMD_UPDATE_HARDNO          = 0x65;
	public static final  byte  CMD_GET_MEMORY             = 0x64;
	public static final  byte  CMD_ENABLE_TAMPER_DETECT   = 0x67;
	public static final  byte  CMD_FKEY_RECV_CONFIRM      = 0x68;
	
	/**
	 * 0x6A is the character 'j' written by SendReSend and tested at frame byte 6 by
	 * SendF2FRawDataWithOutConfirm.
	 */
	public static final  byte  CMD_RESEND                 = 0x6A;  //将当前的数据再送出去


	public static final  byte  CMD_BEEP                 = 0x69;
	
	public static final  byte CMD_CHECK_PROG_CODE = 0x36;
	
	public static final byte CMD_UPDATE_PBOC_PARA = 0x35;
	
	public static final  byte CMD_YEEPAY_SAVE_DATA        = 0x38;
	public static final  byte CMD_YEEPAY_READ_DATA        = 0x39;
	public static final  byte CMD_YEEPAY_DESPIN           = 0x37;
	public static final  byte CMD_YEEPAY_SAVE_TMK        = 0x3a;
	public static final  byte CMD_YEEPAY_INC_FLOWNO       = 0x3b;
	
	/**
	 * Field type numbers that Parse recognises in replies, each followed by a length byte and the
	 * value.
	 */
	public static final  byte FIELD_T5F34                   =45; //5F34数据项
	public static final  byte FIELD_AID                     =44;
	public static final  byte FIELD_RANDOM_PIN              =46;
	public static final  byte FIELD_DES_DATA                =47;
	public static final  byte FIELD_PROG_CHECK_VALUE        =49;
	public static final  byte FIELD_USER_KEY                =48;	
	
	public static final  byte FIELD_MEMORY                  =28;
	
	public static final  byte FIELD_POS_PARA               =27;
	public static final  byte FIELD_PBOC_AID               =32;
	public static final  byte FIELD_PBOC_CERT              =31;
	
	public static final  byte FIELD_TERMNO2                =29;
	public static final  byte FIELD_MERCHNO2               =30;
	
	public static final  byte FIELD_9F1E_DEVICE_NO         =42;
	public static final  byte FIELD_9F4E_MERCH_NO          =43;
	public static final  byte FIELD_TMK                    =40;  //更新TMK的密钥密文
	public static final  byte FIELD_WORK_KEY               =41;
	
	public static final  byte FIELD_USER_PDNO              =38;
	
	
	public static final  byte FIELD_BIGDATA =33;  //大数据用的字段号
	public static final  byte FIELD_BIGDATA_ID= 35;  //大数据用的ID号
	
	public static final  byte FIELD_YEEPAY_TMK_CHECK_VALUE         =80;
	
	/**
	 * Field 34 is a bitmap with one bit per big-data packet, read in the confirmation phase of
	 * BigBufSend.
	 */
	public static final  byte FIELD_MISS_PAK               =34;  //上次的命令包
	public static final  byte FIELD_BAT_LEFT               =37;  //电池电量信息
	
	public static final  byte FIELD_8583_PAK               =25;
	public static final  byte FIELD_8583_MAC               =26;
	public static final  int  FIELD_8583_55                =20;
	
	
	/**
	 * SendReadNo returns the literals -2 and -3 matching these two codes.
	 */
	public static final int CMD_ERR_PARAM_ERROR              = (-1);
	public static final int CMD_ERR_SWIPER_NOT_PLUGEED       = (-2);
	public static final int CMD_ERR_READ_NO_THREAD_ALREADY_RUNNING = (-3);
	
	
	/**
	 * Parse reads types 9 and 14 as exactly 8 bytes and 15 as exactly 15 bytes, whatever their
	 * length byte says.
	 */
	public static final int  FIELD_TERMNO     = 14;
	public static final int  FIELD_PSAMNO     = 9;
	public static final int  FIELD_HARDNO     = 8;
	public static final int  FIELD_MERCHNO    = 15;
	public static final int  FIELD_MAC        = 13;
	public static final int  FIELD_MAC2       = 17;
	public static final int  FIELD_UPDATE_TMK_RANDOM=18;
	public static final int  FIELD_GENERATEAC_RET= 19; //ICC生成应用密文
	public static final int  FIELD_GEN_AC2_RET= 21;   //应用密文第二指令使用
	public static final int  FIELD_RANDOM     = 7;
	public static final int  FIELD_USER_INPUT = 10; 
	public static final int  FIELD_CARD_VALID_DATE=11; 	
	public static final int  FIELD_CD1        = 6;
	public static final int  FIELD_CD2        = 4;
	public static final int  FIELD_CD3        = 5;
	public static final int  FIELD_FKEY       = 12;
	public static final int  FIELD_PAN        = 22;
	
	public static final int  FILED_IC_RETURN_DATA=16;
	
	public static final int  FIELD_TRADE_TYPE =23;
	public static final int  FIELD_TRADE_CARD_TYPE =24; //交易时传入的卡类型
	
	/**
	 * F2F_AUTOTEST_MSG (4) is the code logAutoTest posts to update the auto-test dialog.
	 */
	public static final int NO_INTERNET            = 1; 
	public static final int F2F_AUTOTEST_MSG = 4;  
	public static final int F2F_ERROR = 5;  
	public static final int F2F_AUTOTEST_OK = 1;  
	public static final int F2F_AUTOTEST_FAIL = 3;  
		
		
	//commMode 0-走音频线通信，1-走蓝牙通信
	private static int commMode = 0;    

	
	
	/**
	 * Needed by the preference, volume, dialog and receiver methods; setWnd, init2 and onStart set
	 * it, and those methods throw NullPointerException while it is null.
	 */
	public Context mCurActivity = null;
	/**
	 * Null until init, init2 or initWithOutDectectMicPlugIn runs; getObj returns it and setWnd
	 * writes through it, so both need one of those calls first.
	 */
	private static HXPos _self  =  null;

	public static PBOC pboc = PBOC.getObj();

	/**
	 * Headset plug receiver shared by hookMicPlugDetext and unHookMicPlugDetect;
	 * HeadPhoneService.registed tracks whether it is currently registered.
	 */
	static HeadPhoneService mHeadPhoneService = null;

	//读卡号返回的数据先暂存,收到MSG_READ_NO后再回调出去
	static int recvSeqNo2;

	/**
	 * Music volume saved by MaxVolumn and put back by restoreVolum; 0 until MaxVolumn has run.
	 */
	private int mLastVol;
	
	/**
	 * new Handler() binds to the Looper of the thread that first loads this class, so that thread
	 * must have one; every background thread here posts to it so listeners and dialogs run there.
	 */
	public static final  Handler mHnd=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{    
			switch (msg.what)
			{
				
			// Stops and releases both the recorder and the player through CloseDev; getObj() must
			// already return the instance.
			case MSG_CLOSE_VOC_DEVICE:
				//--- pos拨出,自关闭
				getObj().CloseDev();
				break;
				
			case MSG_SHOW_TEST_VOC_DLG:
				try{
					if(_self!=null)
						_self.showAutoTestHintDlg();
				}catch(Exception e){};
				break;
				
			// Posted by the recording thread through SendMsgWithStr(25, "") when AudioRecord
			// refuses to start.
			case 	MSG_START_REC_FAIL:
				  //通知用户录音启动失败！
				  if(evt_startRecordFail!=null)
					  evt_startRecordFail.onStartRecordFail();
				  break;
				 
			// Reply frames are dropped while an auto test runs (testFlag) or after close()
			// (closeCalled), so test traffic never reaches the app listener.
			case MSG_RECV_STATUS_OK:
				if(mFskEvent!=null && !testFlag && !closeCalled )
				{
					
					byte[] buf =(byte[])msg.obj;
					// RecControl gets the command code (buf[1]) and result (buf[2]) and may close
					// recording before the frame is handed to the listener.
					if(autoRecClose)
					{
						if(buf.length>2)
						{
					    	getObj().RecControl(buf[1], buf[2]);
					    }
					}
					
					// A read-number reply is held back and released only by MSG_READ_NO, which the
					// read-number thread posts after it has seen DataReceived and saved fskPara to
					// the config file.
					if(buf!=null && buf.length>2 && buf[1] == CMD_READ_NO){
						//读卡号的返回数据先缓存
						cmd_read_no_ret_data = buf;
					}else {
						mFskEvent.onRecvData(RESULT_OK,buf);	
					}
				}
				
				break;
				
			case MSG_POS_PLUGGED:
				if(mFskEvent!=null)
					mFskEvent.OnPosConnect(true);
				
				break;
				
			case MSG_SAVE_5S_REC_OK:
				// mCurActivity must be set, or the toast has no context.
				Toast.makeText(getObj().mCurActivity, "保存录音完成", Toast.LENGTH_SHORT).show();
				
				break;
				
			case MSG_POS_UNPLUGGED:
				if(mFskEvent!=null)
					mFskEvent.OnPosConnect(false);
				break;
				
			case MSG_RECV_FSK_ERROR:
				if(mFskEvent!=null)
					mFskEvent.onRecvData(1,null);
				break;
			// arg1 is 200 or 202 on success, the device's own result byte on refusal, 5 on timeout
			// or 32 for an empty parameter list.
			case MSG_UPDATE_PBOC_CERT:
				//--- 表示证书更新完成
				if(mUpdatePBOCCertListener!=null)
					mUpdatePBOCCertListener.onFinish(msg.arg1);
				break;
			// arg1 is 201 on success, 33 on checksum mismatch, 4 when the device declines the
			// transfer and 5 when the retries run out.
			case MSG_BIG_DATA_FINSIH:
				
				//--- 表示大数据发送完成
				if(mbigDataEvent!=null)
					mbigDataEvent.OnFinish(msg.arg1);
				break;
				
			// arg1 is the index of the packet just sent and arg2 the packet count, so the last
			// report for 4 packets is 3 and 4.
			case MSG_BIG_DATA_PROGRESS:
				
				if(mbigDataEvent!=null)
					mbigDataEvent.OnProgress(msg.arg1,msg.arg2);
			
				break;
				
			// Goes to the listener set through SendReadNo3; the text says why reading failed.
			case MSG_READ_KSN_FAIL:
				if(evt_onReadNoFail!=null)
				{
					 String obj = (String)msg.obj;
					 evt_onReadNoFail.onFail(obj);
				}
			    break;	
				
			// If no read-number reply was cached since the send cleared it, the listener receives
			// RESULT_OK with a null frame.
			case MSG_READ_NO:
				if(mFskEvent!=null && !testFlag && !closeCalled) {
					//将原来暂存的数据回调出去
					mFskEvent.onRecvData(RESULT_OK, cmd_read_no_ret_data);
				}
			break;

			// Posted by the playback thread once all samples were written, except for frames whose
			// byte 1 is 'C'.
			case FSK_SEND_OK:
				if(fskSendEvt!=null)
				{
					  fskSendEvt.onSendFinish();
				
				}
				
				break;
				
			// Posted by dlog, Log3 and info; obj is the text, already cut to length by dlog and
			// Log3.
			case 	FSK_LOG:	
				if(mFskEvent!=null)
				{
					//写日志
					  String obj = (String)msg.obj;
					  mFskEvent.OnLogInfo(obj);
				}
				 
				break;
			// Posted by sendFskSendRecvLog with the playback and recording status texts.
			case 	FSK_SEND_RECV_LOG:
				if(fskSendEvt!=null)
				{
					String errInfo= (String)msg.obj;
					fskSendEvt.onLog(errInfo);
				}
					 
				break;
			// Only logAutoTest posts this code, and only from the auto-test threads, which create
			// mpDialog before they start, so _self.mpDialog is non-null here.
			case 	F2F_AUTOTEST_MSG:
				//自动测试的提示信息,close/fail时关闭对话框
				String obj = (String)msg.obj;
				
				if(obj.equals("close"))
					_self.mpDialog.dismiss();
				else if(obj.equals("fail"))
					_self.mpDialog.dismiss();
				else
					_self.mpDialog.setMessage((String)msg.obj);
				
				break;	
				
			}
		}
	};

	/**
	 * Enables the periodic read-size log line in the recording thread.
	 */
	public static boolean debugRec = true;
	/**
	 * Set by both auto tests; while true, mHnd drops reply frames and the cached read-number
	 * reply.
	 */
	public static boolean testFlag = false;
	public static boolean EnableReSend = false;
	/**
	 * The recording thread reads at the literal offset 20, so this value and that offset must stay
	 * equal or reads will overrun mRecvFskBuf.
	 */
	public static int PRE_BUF_SIZE = 20;
	/**
	 * Set by SendF2FRawDataWithOutConfirm: true for every frame except one whose command byte is
	 * CMD_RESEND.
	 */
	public static boolean askForResend = true;
	public static int askForReSendCnt = 0;
	public static RecordPCM rpcm = new RecordPCM();
	/**
	 * False while a voice frame is being played; the recording thread then keeps reading but skips
	 * decoding, so the phone's own tones are not decoded.
	 */
	static boolean startDecode = true;
	/**
	 * Set by close(); the playback thread, the read-number threads and mHnd check it to stop work,
	 * and Start and each voice send clear it.
	 */
	private static boolean closeCalled = false;
	/**
	 * Set by the auto-test exit buttons and polled by the test wait loops; StartAutoTest clears it
	 * when the dialog opens and StartAutoTest2 at the start of its thread.
	 */
	public static boolean quitAutoTest = false;
	public static boolean snNoRecved = false;
	/**
	 * Cleared by ResetRecvStatus; runnableWaitSwipeCardAck consumes a set value as one extra
	 * 4-second wait instead of a resend.
	 */
	public static boolean resendFlag = false;
	/**
	 * The last read-number thread started; ThreadSendReadNoRunning, not this reference, tells
	 * whether one is active.
	 */
	public static Thread thread_sendreadno = null;
	/**
	 * Text of the last validation failure from the Send methods that set it; callers read it after
	 * a negative return.
	 */
	public static String errMsg = "";
	/**
	 * Cleared by SendSwipeCard2 before each swipe command; runnableWaitSwipeCardAck resends only
	 * while it stays false.
	 */
	public static boolean recvedSwipeCardAck = false;
	/**
	 * Reset to false by every BigBufSend; BigBufStop sets it and both the transfer thread and
	 * waitRecv poll it.
	 */
	private static boolean stopSendBigBuf = false;
	/**
	 * Bluetooth packet sequence counter, post-incremented by makeBlueToothPak except for alive
	 * probes; voice sends do not touch it.
	 */
	static int sendPakSeq = 0;
	/**
	 * Set true while a read-number thread is waiting for its reply and false when that thread
	 * finishes.
	 */
	public static boolean blockRecv = false;
	/**
	 * When true, RecControl runs on each reply and the read-number threads stop recording when
	 * they end.
	 */
	private static boolean autoRecClose = false;
	/**
	 * Counts samples read by the current recording thread, reset to 0 when it starts;
	 * CheckRecordingDead restarts recording if it is still 0.
	 */
	public static int recordingBytes = 0;

	/**
	 * Returned as they stand by getCardNo and getMoney.
	 */
	public String TradeCardNo;
	public String TradeMoney;
	/**
	 * The buffer being uploaded; the BigBufSend thread reads it throughout, so a second BigBufSend
	 * during a transfer replaces it under the running thread.
	 */
	private byte[] bigBuf;
	/**
	 * Packet count for bigBuf at 304 bytes per packet, rounded up.
	 */
	private int bigBufPakCnt;
	/**
	 * Index of the last packet sent in the first pass; resends do not change it.
	 */
	private int bigBufPakSeq;
	/**
	 * 1 while a transfer runs, 0 after success and 2 after failure, the BIG_DATA_* values.
	 */
	private int bigBufSendSucc;
	/**
	 * Sent as the last digit of the announce command through %01d, so a value of 10 or more adds a
	 * digit and changes the command length.
	 */
	int bigBufType;
	/**
	 * Delay in milliseconds read by the playback thread after it starts; each send overwrites it.
	 */
	int ds;
	/**
	 * Recorder buffer size in samples, twice the platform minimum, set by OpenRecDev and reused by
	 * ReOpenRecDev.
	 */
	private int mRecBufSize;
	/**
	 * Progress dialog of the running auto test; mHnd updates and dismisses it through
	 * F2F_AUTOTEST_MSG.
	 */
	public ProgressDialog mpDialog;
	public ISO8583 req;
	public ISO8583 ret;
	/**
	 * 0x1F selects the certificate commit ("4") in UpdatePBOCPara, any other value the
	 * bank-parameter commit ("5").
	 */
	private byte updatePBOCParaType;
	public boolean testSpeedFlag = true;
	
	/**
	 * The runnableWaitSwipeCardAck resends the first reSendSwipeCardCmdPos bytes of
	 * reSendSwipeCardCmd.
	 */
	int   reSendSwipeCardCmdPos=0;
	

	/**
	 * Static, so the last UpdatePBOCPara call decides which listener receives
	 * MSG_UPDATE_PBOC_CERT.
	 */
	private static OnUpdatePBOCParaListener mUpdatePBOCCertListener;
	private static BigDataListener mbigDataEvent=null;
	

	public static final int UNTESTED=2;
	public static final int TESTED=0;
	


	
	/**
	 * Minimum AudioTrack buffer for the chosen play rate, set by openPlayDev and used as the write
	 * chunk by all playback threads; 0 until then.
	 */
	private static int mOutBufSize = 0;
	private final int MAX_CMD_BUF_LEN = 512;
	/**
	 * Recorder owned by Start, OpenRecDev and the close methods; the recording loop exits when it
	 * becomes null.
	 */
	private AudioRecord mDevRec = null;
	/**
	 * Player created lazily by openPlayDev on the first send and released by CloseDev.
	 */
	private AudioTrack mDevTrk = null;
	/**
	 * Keeps the recording loop running; close and closeRec clear it and then join thread_rec.
	 */
	private boolean mMainThreadRunning = false;
	/**
	 * True while a recording thread exists, despite the name; Start sets it with compareAndSet so
	 * only one thread is started.
	 */
	AtomicBoolean notStartRecording = new AtomicBoolean(false);
	/**
	 * Holds the encoded sample buffer (sdata, bufpos) that each playback thread writes out, so
	 * only one voice frame can be played at a time.
	 */
	public F2fen2 mFskEncode = new F2fen2();
	public F2fde7 mFskDecode = new F2fde7();
	/**
	 * Voice sends return -2 and waitRecv stops waiting while this is false;
	 * initWithOutDectectMicPlugIn forces it true.
	 */
	public boolean headPhonePluged = false;
	public final int OK = 0;
	public final int FAIL = 1;
	public boolean showHintDlg = true;
	public boolean swithCloseBlue = true;
	/**
	 * The recording thread; close and closeRec join it, so they block until its current read
	 * returns.
	 */
	private Thread thread_rec = null;
	private int m_cmd_timeout_ssec = 10000;
	public final byte USER_INPUT_CELLPHONE = 1;
	public final byte USER_INPUT_BANKCARD = 0;
	/**
	 * 0 idle, 1 while a read-number thread waits, 2 when stopReadNo asks the wait loops to stop.
	 */
	public int ThreadSendReadNoRunning = 0;
	/**
	 * Per-attempt wait of the read-number threads, recomputed by SendReadNo from the current link
	 * parameters.
	 */
	private int WAIT_READNO_TIMER = 5000;
	byte[] reSendSwipeCardCmd = new byte[512];
	/**
	 * Handler used by runnableWaitSwipeCardAck to reschedule itself 4 seconds later.
	 */
	Handler hndSwipeCard = new Handler();

	// Resends the swipe-card command if no acknowledgement has arrived yet
	Runnable runnableWaitSwipeCardAck = new Runnable() {
		@Override
		public void run() {
			if (!recvedSwipeCardAck) {
				// A pending resendFlag earns one more 4-second wait; otherwise the stored frame is
				// resent once and the runnable is not rescheduled.
				if (resendFlag) {
					resendFlag = false;
					hndSwipeCard.postDelayed(this, 4000L);
				} else {
					SendPakWithOutConfirm(reSendSwipeCardCmd, reSendSwipeCardCmdPos);
				}
			}
		}
	};
	/**
	 * Certificate, AID or bank-parameter items kept in insertion order; UploadPBOCPara sends their
	 * bytes and UpdatePBOCPara uses their count.
	 */
	private ArrayList<byte[]> PBOCCertOrAIDList = new ArrayList<byte[]>();
	/**
	 * 8-byte XOR checksum of the current big-data buffer, compared with the device's field 36 at
	 * the end of a transfer.
	 */
	private byte[] bigDataCRC = new byte[8];
	/**
	 * Equals the literal 304 that BigBufSend and sendPak use as the packet size.
	 */
	final int blockSize = 304;
	/**
	 * SendPakWithOutConfirm and SendTestData return the same value, as a literal, when Bluetooth
	 * is not connected.
	 */
	public final int ERR_BLUETOOTH_NOT_CONNECTED = -8;
	public final int ERR_DEVICE_NOT_PLUGIN = -9;
	/**
	 * Backup of the link parameters taken at the start of an auto test; the exit buttons and every
	 * failure path restore from it.
	 */
	fskPara2 vpBak = new fskPara2();
	/**
	 * Set by RecControl when a swipe-card reply with result 0 closes recording.
	 */
	boolean recvedICData = false;
	/**
	 * Number of recorder restarts by CheckRecordingDead; Start schedules the check only while it
	 * is below 6, and init and init2 reset it.
	 */
	private int retryOpenRecCnt = 0;
	/**
	 * Posts CheckRecordingDead 500 ms after a recording thread starts; bound to the Looper of the
	 * thread that created the instance.
	 */
	Handler HndDelayThread = new Handler();

	// Restarts recording when no audio bytes have been received
	Runnable CheckRecordingDead = new Runnable() {
		@Override
		public void run() {
			// Still 0 after 500 ms means the recorder delivered no samples; closeRec joins the old
			// thread before Start(0) makes a new one, and the counter caps this at six restarts.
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

	/**
	 * Creates the working directories through RecordPCM.createDir each time an instance is built;
	 * the init methods build at most one while _self is set.
	 */
	public HXPos() {
		RecordPCM.createDir("//mnt//sdcard//hxerrpcm");
		RecordPCM.createDir("//mnt//sdcard//hxdebug");
		RecordPCM.createDir(fskPara.getCfgDir());
	}

	/**
	 * 0 until openPlayDev has run, because the size is only known once a play rate was accepted.
	 */
	public static int GetMinPlayBufSize() {
		return mOutBufSize;
	}


	/**
	 * Clears every key in the hxfskpara preferences, so haveVocCommParaConfigFile returns false
	 * afterwards, and turns showHintDlg back on; mCurActivity must be set.
	 */
	public void deleParaConfig()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();

		editor.clear().commit();
		showHintDlg=true;
	}
	/**
	 * Writes thirteen link parameters from fskPara and commits synchronously; readParaFromIni
	 * reads the same keys, and recHZ and playHZ are not stored.
	 */
	public void saveParaToIni()
	{
		logcat("保存在SharedPreferences中");

		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", Context.MODE_PRIVATE);  
		SharedPreferences.Editor editor = settings.edit();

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
	/**
	 * Uses 99999 as the absent marker for phoneBit, so only that one key decides; a stored
	 * phoneBit of exactly 99999 would also read as absent.
	 */
	public boolean haveVocCommParaConfigFile()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", Context.MODE_PRIVATE);
		int res = settings.getInt("phoneBit", 99999);
		if (res == 99999)
			return false;
		return true;

	}
	/**
	 * Each read falls back to the value already in fskPara, so keys missing from the preferences
	 * leave the current setting untouched.
	 */
	public void readParaFromIni()
	{
		SharedPreferences settings = mCurActivity.getSharedPreferences("hxfskpara", Context.MODE_PRIVATE);  
		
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

	/**
	 * Returns 0 after a successful read, 2 when the first response line is not SUCC and 1 on any
	 * exception. After SUCC, the next five lines, when present, set recHZ, playHZ, DevSendBit0Cnt,
	 * PhoneSendBit0Cnt and QdmLen in that order; a non-numeric line throws and returns 1 after
	 * earlier fields were already changed.
	 */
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
				String line;
				if( (line = in.readLine())!=null ) fskPara.recHZ=Integer.parseInt(line);
				if( (line = in.readLine())!=null ) fskPara.playHZ = Integer.parseInt(line);
				if( (line = in.readLine())!=null ) fskPara.DevSendBit0Cnt = Integer.parseInt(line);
				if( (line = in.readLine())!=null ) fskPara.PhoneSendBit0Cnt = Integer.parseInt(line);
				if( (line = in.readLine())!=null ) fskPara.QdmLen = Integer.parseInt(line);

				in.readLine();
				in.close();
			} 
			else
			{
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

	/**
	 * Returns 0 when the first response line reads SUCC and 1 otherwise or on any exception; no
	 * fskPara value changes.
	 */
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
	/**
	 * Looks up MANUFACTURER_MODEL, joined with an underscore unlike the @ of getPhoneType;
	 * mPhoneCmp and mPhoneMod must be filled first by getPhoneType or setTestedPhoneVocPara, or
	 * the key becomes null_null.
	 */
	public boolean isPhoneInProgramTestList()
	{
		return Mobiles.get(mPhoneCmp+"_"+mPhoneMod)!=null;
	}

	/**
	 * Posts the text so the dialog changes on the handler's thread, not on the test thread that
	 * calls this.
	 */
	private void  logAutoTest(String text)
	{
		Message msg=new Message();
		msg.what=F2F_AUTOTEST_MSG;
		msg.obj=text;
		mHnd.sendMessage(msg);

	}
	
	public static String getPhoneType()
	{
		mPhoneCmp=Build.MANUFACTURER.toUpperCase();
		mPhoneMod=Build.MODEL.toUpperCase();
		mAndroidVer=Build.VERSION.RELEASE;

		return mPhoneCmp+"@"+mPhoneMod+"@"+mAndroidVer;
	}

	/**
	 * Accepts exactly two fields: "1@-15000" sets GuDingZero 1 and ZeroValue -15000 and returns
	 * true. Any other field count returns false unchanged; a non-integer field throws
	 * NumberFormatException, possibly after GuDingZero was already set.
	 */
	public boolean saveVocPara2(String spara)
	{
		boolean ret = false;

		String[] param = spara.split("@");
		if(param.length == 2){
			fskPara.GuDingZero = Integer.parseInt(param[0]);
			fskPara.ZeroValue = Integer.parseInt(param[1]);
			ret = true;
		}

		return ret;
	}

	 /**
	  * Only refreshes mAndroidVer; the return value is always 0.
	  */
	 static int getAndroidVer(){
		mAndroidVer=Build.VERSION.RELEASE;
		return 0;
	}
	/**
	 * Compares the first three characters of the release string: 5.0 and 5.0.2 give true, 5.1
	 * gives false, and a release shorter than three characters such as 5 gives false.
	 */
	static boolean isAndroidVer50()
	{
		mAndroidVer=Build.VERSION.RELEASE;
		if( mAndroidVer.length()>=3 && mAndroidVer.substring(0, 3).equals("5.0") )
			return true;
		else return false;
	}
	
	
	
	

	/**
	 * Gates logcat, dlog and Log3, but not info, which always posts.
	 */
	public static boolean debug = true;// 是否输出调试信息
	
	// Applies the audio link parameters known for this phone; returns false when the model is not listed
	public static boolean setTestedPhoneVocPara() {
		// Returns true when a model-specific branch returned, false otherwise, and also fills
		// mAndroidVer, mPhoneCmp and mPhoneMod. Most branches change only some fskPara fields, so
		// the outcome depends on what was loaded before; init calls fskPara.loadDefault first.
		// Some maker branches assign shared values before testing the model and may fall out
		// without returning, so fskPara can change even when false comes back.
		boolean isTested= false;
		
		mAndroidVer = android.os.Build.VERSION.RELEASE;
		dlog("voc", "android ver="+mAndroidVer);
		
		mPhoneCmp = android.os.Build.MANUFACTURER.toUpperCase();		
		mPhoneMod = android.os.Build.MODEL.toUpperCase();
		dlog("voc",mPhoneCmp+"_"+mPhoneMod);
		
		// The first two checks apply on every release; the rest of this chain runs only when the
		// release does not start with 5.0.
		if (mPhoneCmp.equals("SMARTISAN")) {
			fskPara.PhoneSendBit0Cnt = 12;
			fskPara.DevSendBit0Cnt = 12;

			fskPara.LBCnt = 5;
			return true;
		} else if (mPhoneCmp.equals("SONY") && mPhoneMod.equals("L39T")) {
			fskPara.posQDMLen = 50;

			fskPara.QdmLen = 1600;
			fskPara.PhoneSendBit0Cnt = 24;
			fskPara.DevSendBit0Cnt = 8;
			fskPara.LBCnt = 0;
			fskPara.GuDingZero = 1;
			fskPara.ZeroValue = 0;
			fskPara.bit0_five_bit1_ten = 1;
			return true;
		} 
		else if (!isAndroidVer50()) {
			if (mPhoneCmp.equals("MEIZU")) {
				if (mPhoneMod.equals("M030")) {
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 8;

					fskPara.posQDMLen = 1600;
					return true;
				} else if (mPhoneMod.equals("M1")) {
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 12;
					fskPara.posQDMLen = 800;
					return true;
				} else if (mPhoneMod.equals("M032")) {
					fskPara.DevSendBit0Cnt = 24;

					fskPara.QdmLen = 1600;
					return true;
				}
			} else if (mPhoneCmp.equals("GIONEE")) {
				if (mPhoneMod.equals("GN709L")) {
					fskPara.QdmLen = 1600;
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.DevSendBit0Cnt = 24;
					return true;
				} else if (mPhoneMod.equals("GN151")) {
					fskPara.PhoneSendBit0Cnt = 8;
					fskPara.QdmLen = 1600;
					fskPara.DevSendBit0Cnt = 12;
					fskPara.boxing = 1;
					return true;
				} else if (mPhoneMod.equals("GN9000")) {
					fskPara.DevSendBit0Cnt = 12;
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.QdmLen = 1600;
					fskPara.bit0_five_bit1_ten = 0;
					return true;
				} else {
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.QdmLen = 1600;
					return true;
				}
			} else if (mPhoneCmp.equals("SAMSUNG")) {
				fskPara.QdmLen = 1600;
				fskPara.boxing = 1;
				if (mPhoneMod.equals("SM-N9100")) {
					fskPara.QdmLen = 800;
					return true;
				}
				else if (mPhoneMod.length() > 8 && mPhoneMod.substring(0, 8).equals("GT-I9082")) {
					fskPara.DevSendBit0Cnt = 8;
					return true;
				}
				else if (mPhoneMod.equals("SM-G7108")) {
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 8;
					return true;
				} else if (mPhoneMod.equals("SM-G9200")) {
					fskPara.PhoneSendBit0Cnt = 16;
					fskPara.QdmLen = 800;
					fskPara.DevSendBit0Cnt = 8;
					fskPara.posQDMLen = 500;
					return true;

				} else if (mPhoneMod.length() > 6
						&& mPhoneMod.substring(0, 6).equals("GT-N71")) {

					fskPara.QdmLen = 1600;
					fskPara.DevSendBit0Cnt = 12;
					return true;
				} else if (mPhoneMod.length() > 6
						&& mPhoneMod.substring(0, 6).equals("GT-I95")) {

					fskPara.QdmLen = 1600;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 24;
					return true;
				}

				else if (mPhoneMod.length() >= 9
						&& mPhoneMod.substring(0, 8).equals("SM-N9108")) {
					fskPara.posQDMLen = 50;

					fskPara.QdmLen = 1600;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 8;
					fskPara.LBCnt = 0;
					fskPara.GuDingZero = 1;
					fskPara.ZeroValue = 0;
					fskPara.bit0_five_bit1_ten = 1;

					return true;
				}

				else if (mPhoneMod.length() >= 7
						&& mPhoneMod.substring(0, 7).equals("SM-G900")) {

					fskPara.QdmLen = 2400;
					fskPara.wmLen = 100;
					fskPara.boxing = 1;
					fskPara.posQDMLen = 800;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 12;
					fskPara.bit0_five_bit1_ten=0;
					fskPara.LBCnt=5;	
					fskPara.MaxMinCnt = 1;
					fskPara.volumn=1;
					fskPara.GuDingZero=0;
					fskPara.ZeroValue=0;
					return true;

				}

			} else if (mPhoneCmp.equals("XIAOMI")) {
				fskPara.DevSendBit0Cnt = 16;
				if (mPhoneMod.equals("MI 3")) {
					fskPara.DevSendBit0Cnt = 16;
					fskPara.PhoneSendBit0Cnt = 16;
					return true;
				} else if (mPhoneMod.equals("MI 3W")) {
					fskPara.DevSendBit0Cnt = 16;
					return true;
				}

				else if (mPhoneMod.length() > 5
						&& mPhoneMod.substring(0, 5).equals("HM 1S")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				} else if (mPhoneMod.equals("2014811")||
						mPhoneMod.equals("2014812")||
						mPhoneMod.equals("2014813")||
						mPhoneMod.equals("2014112")||
						mPhoneMod.equals("2014501")||
						mPhoneMod.equals("HM 2A")) {
					fskPara.DevSendBit0Cnt = 24;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.QdmLen = 1200;
					fskPara.posQDMLen = 800;
					return true;

				}

			}

			else if (mPhoneCmp.equals("LENOVO")) {

				if (mPhoneMod.equals("LENOVO A560")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				}

				else if (mPhoneMod.equals("LNV-LENOVO A780E")) {
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.boxing = 1;
					return true;
				}

				else if (mPhoneMod.equals("LENOVO S650")) {

					fskPara.DevSendBit0Cnt = 24;

					return true;
				} else if (mPhoneMod.equals("LENOVO A770E")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				} else if (mPhoneMod.length() > 11
						&& mPhoneMod.substring(0, 11).equals("LENOVO K30")) {
				} else if (mPhoneMod.equals("LENOVO Z90-3")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				}

			}

			else if (mPhoneCmp.equals("HTC")) {
				if (mPhoneMod.equals("HTC D516T")) {
					fskPara.QdmLen = 300;
					return true;
				} else if (mPhoneMod.equals("HTC T327T")) {
					fskPara.PhoneSendBit0Cnt = 12;
					return true;
				} else if (mPhoneMod.equals("HTC DESIRE CDMA")) {
					fskPara.DevSendBit0Cnt = 8;
					return true;
				} else if (mPhoneMod.equals("HTC M8SD") ||
						   mPhoneMod.equals("HTC M8W")||
						   mPhoneMod.equals("HTC D816T")
						   ) {
					fskPara.QdmLen=1600;
					fskPara.posQDMLen = 1200;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 24;
					return true;
				} else if (mPhoneMod.equals("HTC M8ST")){
					fskPara.QdmLen = 800;
					fskPara.posQDMLen=800;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 24;
					return true;

				}  else {
					fskPara.QdmLen=1600;
					fskPara.posQDMLen = 1200;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 24;
					return true;
				}
			} else if (mPhoneCmp.equals("HUAWEI")) {
				if (mPhoneMod.equals("HUAWEI C8826D")) {
					fskPara.DevSendBit0Cnt = 8;
					fskPara.posQDMLen = 800;
					return true;
				} else if (mPhoneMod.equals("HUAWEI G510-0010")) {
					fskPara.DevSendBit0Cnt = 12;
					fskPara.PhoneSendBit0Cnt = 6;
					return true;
				} else if (mPhoneMod.length() > 11
						&& mPhoneMod.substring(0, 11).equals("HUAWEI P7-L")) {
					fskPara.PhoneSendBit0Cnt = 16;
					return true;
				}

				else if (mPhoneMod.equals("G620-L75")
						|| mPhoneMod.equals("HUAWEI Y516-T00")
						|| mPhoneMod.equals("HUAWEI C8816")) {

					fskPara.DevSendBit0Cnt = 24;
					return true;
				}

				else if (mPhoneMod.equals("HUAWEI HN3-U01")) {
					fskPara.PhoneSendBit0Cnt = 12;
					return true;
				}

				else if (mPhoneMod.length() > 6
						&& mPhoneMod.substring(0, 6).equals("H60-L0")) {
					fskPara.PhoneSendBit0Cnt = 6;
					fskPara.QdmLen = 800;

					return true;
				}
			} else if (mPhoneCmp.equals("YULONG")) {
				if (mPhoneMod.equals("COOLPAD8720Q")) {
					fskPara.GuDingZero = 1;
					fskPara.DevSendBit0Cnt = 16;
					fskPara.ZeroValue = -15000;
					return true;
				} else {
					fskPara.DevSendBit0Cnt = 16;
				}
			} else if (mPhoneCmp.equals("COOLPAD")) {
				if (mPhoneMod.equals("COOLPAD 9976A")) {
					fskPara.DevSendBit0Cnt = 16;
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.volumn=0.8f;
					return true;
				} else if (mPhoneMod.equals("COOLPAD 8297")) {
					fskPara.DevSendBit0Cnt = 16;
					return true;
				} else if (mPhoneMod.equals("COOLPAD 8675-FHD")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				} else if (mPhoneMod.equals("COOLPAD 8720L")) {
					fskPara.GuDingZero = 1;
					fskPara.DevSendBit0Cnt = 16;
					fskPara.ZeroValue = -15000;
					return true;

				}
			}

			else if (mPhoneCmp.equals("ZTE")) {
				if (mPhoneMod.equals("ZTE N799D")) {

					fskPara.DevSendBit0Cnt = 12;
					fskPara.PhoneSendBit0Cnt = 6;
					fskPara.volumn=0.666666667f;
					return true;
				}
				
				else if (mPhoneMod.equals("ZTE Q705U")) {

					fskPara.DevSendBit0Cnt = 16;
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.volumn=0.666666667f;
					return true;
				}
			}

			else if (mPhoneCmp.equals("NUBIA")) {
				if (mPhoneMod.equals("NX40X")) {
					fskPara.DevSendBit0Cnt = 12;

					return true;
				}
			}

			else if (mPhoneCmp.equals("OPPO")) {
				if (mPhoneMod.equals("R809T")) {
					fskPara.DevSendBit0Cnt = 16;
					return true;
				} else if (mPhoneMod.equals("R6007")) {
					fskPara.DevSendBit0Cnt = 24;
					return true;
				}
			}

			else if (mPhoneCmp.equals("BBK")) {
				fskPara.DevSendBit0Cnt = 16;
				fskPara.posQDMLen = 800;
				return true;
			}

			else if (mPhoneCmp.equals("ALPS")) {
				fskPara.DevSendBit0Cnt = 16;
				fskPara.posQDMLen = 800;
				return true;
			} else if (mPhoneCmp.equals("OPPO")) {
				if (mPhoneMod.equals("R830")) {
					fskPara.DevSendBit0Cnt = 8;
					fskPara.posQDMLen = 300;
					return true;
				}
			}

		}
		
		
		// On 5.0 releases a common set is applied first and then adjusted for a few makers; a 5.0
		// phone that matches none of them keeps that set but still reaches the final checks and
		// returns false unless listed there.
		if (isAndroidVer50()) {
			fskPara.posQDMLen = 50;

			fskPara.QdmLen = 1600;
			fskPara.PhoneSendBit0Cnt = 24;
			fskPara.DevSendBit0Cnt = 8;
			fskPara.LBCnt = 0;
			fskPara.GuDingZero = 1;
			fskPara.ZeroValue = 0;
			fskPara.bit0_five_bit1_ten = 1;
			
			
			if (mPhoneCmp.equals("GIONEE")) {
				
				if (mPhoneMod.equals("GN9000")) {
					fskPara.DevSendBit0Cnt = 12;
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.QdmLen = 1600;
					fskPara.bit0_five_bit1_ten = 0;
					return true;
				} else{
					
					fskPara.PhoneSendBit0Cnt = 12;
					fskPara.QdmLen = 2400;
				}
			} else if (mPhoneCmp.equals("SAMSUNG")) {				
				
				 if (mPhoneMod.length() >= 7
						&& mPhoneMod.substring(0, 7).equals("SM-G900")) {

					fskPara.QdmLen = 2400;
					fskPara.wmLen = 100;
					fskPara.boxing = 1;
					fskPara.posQDMLen = 800;
					fskPara.PhoneSendBit0Cnt = 24;
					fskPara.DevSendBit0Cnt = 12;
					fskPara.bit0_five_bit1_ten=0;
					fskPara.LBCnt=5;	
					fskPara.MaxMinCnt = 1;
					fskPara.volumn=1;
					fskPara.GuDingZero=0;
					fskPara.ZeroValue=0;
					return true;

				}else if (mPhoneMod.equals("SM-N9100"))
				 {
				       fskPara.PhoneSendBit0Cnt = 12;
				       fskPara.QdmLen = 600;
				       return true;
					 
				}	
			 
				 
			} else if (mPhoneCmp.equals("MEIZU")) {
				fskPara.QdmLen = 2400;
				return true;
			}	else if (mPhoneCmp.equals("HULU")) {
				fskPara.LBCnt=3;
				return true;

				} else if (mPhoneCmp.equals("HUAWEI")) {
					if (mPhoneMod.length() > 6
							&& mPhoneMod.substring(0, 6).equals("H60-L0")) {
						fskPara.PhoneSendBit0Cnt = 6;
						fskPara.QdmLen = 800;
						return true;

					}}else if (mPhoneCmp.equals("OPPO")) {
						
						if (mPhoneMod.equals("R7PLUS"))
						{
							return true;
						}
					}
		}

		
		// Checked on every release; these two models set isTested, which is the only way the
		// method returns true from its end.
		if (mPhoneCmp.equals("HUAWEI")) {		
			if (mPhoneMod.equals("GEM-703LT")) {
			fskPara.PhoneSendBit0Cnt = 12;
			isTested = true;
			}
		}			
		
		else if (mPhoneCmp.equals("LENOVO")) {			
			if (mPhoneMod.equals("LENOVO A850")) {
				fskPara.PhoneSendBit0Cnt = 12;
				isTested = true;
			}
		}
		
		return isTested;
	}

	/**
	 * Writes under the fixed tag hxpos only while debug is true.
	 */
	public static void logcat(String log) {
		if (debug) {
			Log.i("hxpos", log);
		}
	}

	/**
	 * The tag argument is not used; output goes to tag hxpos. The handler copy is the current time
	 * with its first six digits removed, then the text, cut to 40 characters: at 1400000123456 ms,
	 * log "abc" gives "0123456abc".
	 */
	public static void dlog(String tag, String log) {
		if (debug) {
			Log.i("hxpos", log);
			String s = (new StringBuilder(String.valueOf(System
					.currentTimeMillis()))).append(log).toString();
			s = s.substring(6);
			Message msg = new Message();
			msg.what = FSK_LOG;
			msg.obj = s.substring(0, s.length() <= 40 ? s.length() : 40);
			mHnd.sendMessage(msg);
		}

	}

	/**
	 * Uses the caller's tag and cuts the handler copy to 80 characters, so an 81-character text
	 * loses its last character.
	 */
	public static void Log3(String tag, String s) {
		if (debug) {
			Log.i(tag, s);

			Message msg = new Message();
			msg.what = FSK_LOG;
			msg.obj = s.substring(0, s.length() <= 80 ? s.length() : 80);
			mHnd.sendMessage(msg); 
		}
	}

	/**
	 * Posts to the handler even when debug is false, with no Logcat line and no length cut.
	 */
	public static void info(String s) {
		Message msg = new Message();
		msg.what = FSK_LOG;
		msg.obj = s;
		mHnd.sendMessage(msg);
	}


	/**
	 * Sets the music stream to the maximum times fskPara.volumn, truncated: a maximum of 15 and
	 * volumn 0.5 gives 7. Does nothing while mCurActivity is null and, unlike MaxVolumn, does not
	 * save the previous level.
	 */
	public void AdjustVolumn() {
		if (getObj().mCurActivity != null) {
			AudioManager am = (AudioManager) getObj().mCurActivity
					.getSystemService(Context.AUDIO_SERVICE);
			int nMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) ( nMaxVol * fskPara.volumn), 0);
		}
	}

	/**
	 * Saves the current music volume in mLastVol before applying the same formula as AdjustVolumn,
	 * so restoreVolum can put it back; calling it twice saves the already changed level.
	 */
	public void MaxVolumn(Context ctx) {
		AudioManager am = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mLastVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) ( nMaxVol * fskPara.volumn), 0);
	}

	/**
	 * mFskEvent is static, so the last listener set by any call receives every event.
	 */
	public void setListener(PosEvent event) {
		mFskEvent = event;
	}

	/**
	 * Writes through _self, so an instance must exist; the Context must implement PosEvent or the
	 * cast throws ClassCastException. commMode at call time picks plug detection (0) or handing
	 * the context to BlueConn.
	 */
	public void setWnd(Context ce) {
		_self.mCurActivity = ce;
		mFskEvent = (PosEvent) ce;
		TPos.getObj().mCtx = ce;

		if (getCommMode()==0){
			hookMicPlugDetext(ce);}
		else{	 	
			BlueConn.getObj().setWnd(ce);		
		}
	}

	/**
	 * Returns null until one of the init methods has run; most static helpers call through it.
	 */
	public static HXPos getObj() {
		return _self;
	}

	/**
	 * Registers on the application context so the receiver is not tied to one activity; the static
	 * registed flag keeps a second call from registering twice, and a new service object starts
	 * unregistered.
	 */
	public void hookMicPlugDetext(Context context) {

		if (mHeadPhoneService == null) {
			mHeadPhoneService = new HeadPhoneService();
			HeadPhoneService.registed = false;
		}
		if (!HeadPhoneService.registed) {
			// 注册对耳机插拔的监听
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.HEADSET_PLUG");
			context.getApplicationContext().registerReceiver(
					mHeadPhoneService, filter);
			HeadPhoneService.registed = true;
		}
	}

	/**
	 * Sets up the instance and link parameters without opening the recorder or registering the
	 * headset receiver; since no plug events will arrive, headPhonePluged is forced true so sends
	 * are not refused with -2.
	 */
	public static HXPos initWithOutDectectMicPlugIn(
			PosEvent p, int mode) {
		if (_self == null) {
			_self = new HXPos();
		}

		mFskEvent = p;
		// The model table comes first; the config file is read only for unlisted models, and with
		// neither the current fskPara values stay.
		if (!HXPos.setTestedPhoneVocPara()) {

			if (fskPara.isCfgFileExists()) {
				fskPara.readCfgFile();
				HXPos.logcat("vcommpara is read from cfgfile");
			}
		} else {
			HXPos.logcat("vcommpara is set in sdk");
		}
		HXPos.logcat("vcommpara:" + fskPara.getStrCommPara());
		
		getPhoneType();
		commMode = mode;
		
		getObj().headPhonePluged = true;
		return _self;
	}











	// 0 音频，1 蓝牙




	public void ResetRecvStatus() {
		// recvData 1 means nothing received, since DataReceived tests for 0, and dropping the last
		// frame makes getReceivedData return null until the next reply; senders reset right before
		// sending so an old reply is not taken for the new one.
		if (commMode == 0) {
			mFskDecode.recvData = 1;
			mFskDecode.lastRecvedData = null;
			curRecvedVocData = null;
		} else {
			BlueConn.getObj().dataReceived = false;
		}
		resendFlag = false;
	}

	/**
	 * 0 means a frame has been decoded since the last reset.
	 */
	public int GetRecvStatus() {
		return mFskDecode.recvData;
	}

	/**
	 * Unlike init, sets mCurActivity directly instead of through setWnd, does not load fskPara
	 * defaults and returns null when the recorder cannot be opened in voice mode; retryOpenRecCnt
	 * is reset only after the recorder opened.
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
	 * First creation also loads the default PBOC parameters. setWnd runs before commMode is
	 * updated, so it chooses plug detection or BlueConn by the mode left from the previous call (0
	 * on the first). In voice mode fskPara is reset to defaults before the model table and config
	 * file apply, and null is returned if the recorder cannot be opened.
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
		_self.retryOpenRecCnt = 0;
		return _self;
	}

	/**
	 * Unregisters only if registered, through mCurActivity's application context, so mCurActivity
	 * must be set; the service object is dropped either way and the next hookMicPlugDetext creates
	 * a new one.
	 */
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
	 * Tries 44100 Hz then 32000 Hz mono 16-bit and keeps the first AudioTrack that initialises,
	 * recording its rate in fskPara.playHZ and its minimum buffer in mOutBufSize. Returns false
	 * when both fail, with mDevTrk left as the last uninitialised track.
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
	 * Builds a new recorder only when there is none or it failed to initialise, so repeated calls
	 * cost nothing; returns false if the new recorder is not initialised.
	 */
	public boolean OpenRecDev() {
		// 录音设备
		if (mDevRec == null || (mDevRec.getState() != AudioRecord.STATE_INITIALIZED)) {
			mRecBufSize = AudioRecord.getMinBufferSize(fskPara.recHZ, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Example: a platform minimum of 1024 gives mRecBufSize 2048 and a sample buffer of
			// 2068 shorts after the PRE_BUF_SIZE margin.
			mRecBufSize = 2 * mRecBufSize;
			if (mDevRec != null) {
				mDevRec.release();
			}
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
	 * Always recreates the recorder with the current recHZ and the existing mRecBufSize, without
	 * resizing mRecvFskBuf, so OpenRecDev must have run once to set a non-zero size.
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

	/**
	 * Releases the recorder and swallows any exception; the recording thread is not joined here
	 * but leaves its loop once it sees mDevRec is null.
	 */
	private void CloseRecDev() {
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
		} catch (Exception e) {
		}
	}

	/**
	 * Releases both audio objects; the next voice send reopens the player through openPlayDev and
	 * the recorder through Start(0).
	 */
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
	 * Opens the player if needed and plays 100 bits of value 1 once, on a new thread, in chunks of
	 * mOutBufSize samples.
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
	 * data 0 or 1 encodes 100 bits of that value and 10 uses MakeBit10; the new thread then
	 * replays the buffer until ContPlay55Flag is cleared by close or closeRec.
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

	/**
	 * Also removes the headset receiver, so plug events stop until hookMicPlugDetext runs again.
	 */
	public void close2() {
		close();
		unHookMicPlugDetect();
	}

	/**
	 * Sets closeCalled, which playback, the read-number threads and mHnd check. In voice mode it
	 * also ends the recording and ContPlay loops and joins the recording thread, so the caller
	 * waits for the current read to return; called from mHnd through RecControl, that wait happens
	 * on the handler's thread.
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
	 * Stops only the recording thread and the ContPlay loop, without setting closeCalled, so
	 * playback and waiting threads continue; the read-number threads use it to force a new
	 * recorder, since the next send calls Start(0).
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

	/**
	 * Puts back the level saved by MaxVolumn; if MaxVolumn never ran, mLastVol is 0 and the stream
	 * is set to 0.
	 */
	public void restoreVolum() {
		AudioManager mAudioManager;
		mAudioManager = (AudioManager) mCurActivity.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mLastVol * 10 / 10, 0);
	}

	/**
	 * Copies the thirteen link parameters into bak; restorVocPara is its exact inverse, and recHZ
	 * and playHZ are not included.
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
	 * Runs the adaptation on a new thread behind a non-cancelable dialog: the phone-to-device
	 * direction over 8 schemes (2 bit counts, 2 lead lengths, 2 boxing values), then
	 * device-to-phone over 8 schemes plus 2 presets, then a stability run. Only a full pass saves
	 * the config file; any failure restores the backup.
	 */
	public void StartAutoTest() {
		mpDialog = new ProgressDialog(mCurActivity);
		mpDialog.setTitle("音频通信测试");
		mpDialog.setMessage("");
		mpDialog.setCancelable(false);
		// The only button restores vpBak, clears testFlag and sets quitAutoTest, which the waits
		// of testSend and RecvSendData poll to end early.
		mpDialog.setButton(ProgressDialog.BUTTON1, "退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == ProgressDialog.BUTTON1) {
					// This restores the field vpBak, which run() backs up into.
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
				// Success needs only the static F2fde7.findHead flag, cleared before sending, to
				// turn true; the wait is twice the frame time plus 1500 ms, e.g. 3100 ms for an
				// 800 ms frame, with a waiting note at half of that.
				boolean result = false;
				F2fde7.findHead = false;
				HXPos.getObj().SendTestData(len, 'T', true);
				HXPos.getObj().ResetRecvStatus();
				long start = System.currentTimeMillis();
				boolean showwaiterecv = false;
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
				// Needs DataReceived, a decoded reply: frames under 20 bytes wait twice the frame
				// time plus 2000 ms, longer ones plus 4000 ms, so a 100-byte frame lasting 1200 ms
				// waits 6400 ms.
				boolean result = false;

				HXPos.getObj().SendTestData(datalen, 'T', true);

				HXPos.getObj().ResetRecvStatus();

				long start = System.currentTimeMillis();
				boolean showwaiterecv = false;
				int wait;
				logAutoTest("发送数据");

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

			// Five rounds of a 10-byte and, one second later, a 100-byte exchange; run requires 5
			// successes of each size.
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
				// Uses the outer vpBak so the dialog's exit button restores the same backup taken
				// here.
				fskPara2 vpBak = HXPos.this.vpBak;
				try {
					HXPos.getObj().backUpVocPara(vpBak);
					Thread.sleep(500);
					testFlag = true;
					// Tried in nested order bit count, lead length, boxing; the first 8-byte plus
					// 100-byte success stops all three loops and leaves that combination in
					// fskPara. testCnt numbers the schemes 1 to 8 in the progress text.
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
						// Four device bit counts times two device lead lengths give schemes 0 to 7
						// in the progress text, and the two loadParam2 presets below continue as 8
						// and 9, hence the /10.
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
							// Only 5 of 5 short and 5 of 5 long exchanges save the parameters to
							// the config file.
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


    


    //测试发包. paklen指定包长度,pakType指定包类型
    //randomData为false时数据全部是0x55,否则是递增数据
    public int SendTestData(int paklen, char pakType, boolean randomData)
    {
        // Voice sends return the encoded sample count or a negative error from
        // SendF2FRawDataWithOutConfirm; Bluetooth returns -8 when not connected and otherwise 0
        // after writing.
        byte[] data = new byte[paklen];
        if (randomData) {
            for(int i = 0; i < paklen; ++i) {
                data[i] = (byte)i;
            }
        } else {
            for(int i = 0; i < paklen; ++i) {
                data[i] = (byte)0x55;
            }
        }
        // Unlike SendPakWithOutConfirm, the voice header's second byte is pakType instead of
        // fskPara.segment, playback starts after 50 ms, and the receive state is not reset here;
        // the auto tests reset right after calling.
        if (this.getCommMode() == 0) {
            if (mDevTrk == null) openPlayDev();
            PHZ = fskPara.makeOneByt();
            // Frame: 0x50, type, PHZ, posQDMLen/50, posWMLen/50, then the data, so 8 data bytes
            // give a 13-byte frame.
            byte[] posfrm = new byte[paklen + 3 + 2];
            posfrm[0] = 0x50;
            posfrm[1] = (byte) pakType;
            posfrm[2] = PHZ;
            posfrm[3] = (byte) (fskPara.posQDMLen / 50);
            posfrm[4] = (byte) (fskPara.posWMLen / 50);
            System.arraycopy(data, 0, posfrm, 5, paklen);
            return  SendF2FRawDataWithOutConfirm(posfrm,50);
        } else {
            if (BlueConn.getObj().Connected() == false) return -8;
            byte[] pck = makeBlueToothPak("AT".getBytes(), data, paklen, "PT".getBytes());
            BlueConn.getObj().write(pck);
            return 0;
        }
    }

    /**
     * Fixed SDK version number.
     */
    public static int getVer()
    {
        return 2060;
    }
    
    /*
     * 在后台线程播放数据并等待POS应答(0x43),超时则重发,最多发送2次
     * data为空或编码失败返回-1
     */
    private int SendF2FRawDataWithConfirm(final byte[] data, int delayms)
    {
        // mDevTrk must already be open, as this method does not call openPlayDev. Returns 0 once
        // the thread has started, so whether the acknowledgement came is not reported; exceptions
        // while starting also end in 0.
        if(data != null)
        {
            try
            {
                int nres=0;
                nres=mFskEncode.MakeFskBufSampleBuf(data);
                if(nres<0)
                {
                    Log.d("FSK", "Error make fsk buf");
                    return -1;
                }
                ds=delayms;                                  
                if(mDevTrk.getPlayState()!=AudioTrack.PLAYSTATE_STOPPED)
                    mDevTrk.stop();                
                mDevTrk.play();               
                new Thread() {                  
                    public void run(){
                        final long TOTAL_TIME_MS = 200,WAIT_ACK_TIME_MS=20;//单位毫秒                                                
                        int TOTAL_RETRY_COUNT = 2;
                        try         
                        {
                            Thread.sleep(ds);
                        } catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        for(int i=0;i<TOTAL_RETRY_COUNT;i++)
                        {
                            for (int pos = 0; pos < mFskEncode.bufpos;) {
                                int len;  
                                if (pos + mOutBufSize >= mFskEncode.bufpos)
                                    len = mFskEncode.bufpos - pos;
                                else
                                    len = mOutBufSize;                                
                                mDevTrk.write(mFskEncode.sdata, pos, len);                                
                                pos += len;                                
                            }
                            mDevTrk.flush();
                            long nstart = System.currentTimeMillis();  
                            ResetRecvStatus();
                            while (true) {
                                long nend = System.currentTimeMillis();  
                                if (nend - nstart > TOTAL_TIME_MS) {
                                    break;
                                }
                                // An attempt is acknowledged when a frame was decoded (status 0)
                                // with data type 0x43; the receive state is reset after the whole
                                // buffer is written, then polled every 20 ms for 200 ms.
                                if (GetRecvStatus() == 0 && mFskDecode.GetDataType()== 0x43) {
                                    mDevTrk.stop();                                   
                                    return;
                                }
                                try {
                                    Thread.sleep(WAIT_ACK_TIME_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mDevTrk.stop();
                    }                        
                }.start();
            }catch(Exception e){}          
            return 0;
        }
        return -1;
    }

    public boolean ReadICParam(Context mainContext)
    {
        return PBOC_DownPara.getObj().ReadParaFromPhone(mainContext);
    }

    public void DownLoadICParaFromPOSP(final Context mainContext)
    {
        PBOC_DownPara.getObj().Start(mainContext);
    }

    /*
     * 把从idx开始的len个字节组成的数据发送到POS串口
     * 例如byte[]buf=new byte[{1,2,3,4,5}] 现在要把2,3,4这三个字节发送出去,则用 SendRawCmd2(buf,1,3);来实现
     */
    public int SendRawCmd2(byte[]data,int idx,int len)
    {
        byte[] tmp= new byte[len];
        System.arraycopy(data, idx, tmp, 0, len);
        return SendRawCmd(tmp);
    }

    /**
     * The caller's bytes are sent as the frame unchanged, with no leading 0 added; they are staged
     * in a 512-byte buffer, so data longer than 512 bytes throws.
     */
    public int SendRawCmd(byte[] data)
    {
        byte[] buf = new byte[512];
        int cmdlen=data.length;
        System.arraycopy(data, 0, buf, 0, data.length);
        return SendPakWithOutConfirm(buf,cmdlen);
    }

    /*
     * gb2312编码后长度须小于64，否则返回-1
     */
    public int SendUpdateMainInterface(boolean hasImage, String mainText)
    {
        // Frame: 0, 0x2C (CMD_UPDATE_MAIN_INTERFACE), image flag, text length, text; a 10-byte
        // text gives a 14-byte frame.
        byte[] buf = new byte[512];
        byte[] mtext;
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 44;
        buf[pos++] = (byte) (hasImage ? 1 : 0);
        try
        {
            mtext = mainText.getBytes("gb2312");
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return -1;
        }
        if (mtext.length >= 64) {
            dlog("voc", "最多显示32个汉字,64个英文");
            return -1;
        }
        buf[pos++] = (byte) mtext.length;
        System.arraycopy(mtext, 0, buf, pos, mtext.length);
        pos += mtext.length;
        return SendPakWithOutConfirm(buf,pos);

    }

    /*
     * 发送8583包到pos
     */
    public void Send8583Result(ISO8583 pak)
    {
        // 41 is CMD_POS_8583_RES (0x29); the packet follows with no length prefix, unlike
        // SendPak8583, and the send result is discarded.
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 41;
        byte[] tmp = pak.GetBuf();
        System.arraycopy(tmp, 0, buf, pos, tmp.length);
        pos += tmp.length;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 发送8583报文到POS,报文前带2字节长度
     */
    public int SendPak8583(ISO8583 pak)
    {
        // 40 is CMD_POS_8583_PAK (0x28); the big-endian length puts 0x01, 0x2C before a 300-byte
        // packet, and the 512-byte buffer limits the packet to 508 bytes.
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 40;
        byte[] tmp = pak.GetBuf();
        buf[pos++] = (byte) (tmp.length / 256);
        buf[pos++] = (byte) (tmp.length % 256);
        System.arraycopy(tmp, 0, buf, pos, tmp.length);
        pos += tmp.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 重发包
     */
    public void SendReSend(byte[] seq)
    {
        // 'j' is CMD_RESEND (0x6A); SendF2FRawDataWithOutConfirm sees it at frame byte 6 and
        // clears askForResend for this frame.
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 'j';
        buf[pos++] = (byte) seq.length;
        System.arraycopy(seq, 0, buf, pos, seq.length);
        pos += seq.length;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 发送固定一个字节到POS,cmdType给定发送什么字节命令
     */
    public void SendCmd(byte cmdType)
    {
        // Two-byte frame of 0 and the code; SendStopSwiper uses it with 107 (0x6B).
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = cmdType;
        SendPakWithOutConfirm(buf,pos);
    }

    /**
     * 2 is CMD_BLUETOOTH_CONNECTD.
     */
    public void SendBlueToothConnected()
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 2;
        SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 测试POS能否收到蓝牙数据
     */
    public void SendTestBlueToothAliveAck()
    {
        // 32 is CMD_TEST_BLUETOOTH_ALIVE_ACK (0x20).
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 32;
        SendPakWithOutConfirm(buf,pos);
    }
    


    /**
     * 1 is CMD_TEST_BLUETOOTH_ALIVE; makeBlueToothPak sees this code and does not advance
     * sendPakSeq, so alive probes use no sequence numbers.
     */
    public void SendTestBlueToothAlive()
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 1;
        SendPakWithOutConfirm(buf,pos);
    }

    

    /**
     * 31 is CMD_PBOC_END_DEAL (0x1F). A null f55 sends one 0 length byte; f39 is copied only when
     * exactly two bytes long, otherwise a single 0 byte is written in its place, so the device
     * gets either two bytes or one zero.
     */
    public int SendPBOCEndDeal(byte[] f55, byte[] f39)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 31;
        if(f55==null)
            buf[pos++] = 0;
        else
        {
            buf[pos++] = (byte) f55.length;
            System.arraycopy(f55, 0, buf, pos, f55.length);
            pos+=f55.length;
        }
        if(f39!=null&&f39.length==2)
        {
            System.arraycopy(f39, 0, buf, pos, 2);
            pos += 2;
        }
        else
            buf[pos++] = 0;

        return SendPakWithOutConfirm(buf,pos);
    }

  
    /*
     * 把TMK传递给POS保存,长度字节为buf.length-4
     */
    public int SendSaveTMKInPos(byte[] buf, int idx)
    {
        // '-' is 0x2D, CMD_SAVE_TMK_IN_CPU; all of buf is copied after the shortened length byte,
        // so a 20-byte buf is announced as 16.
        byte[] tbuf = new byte[512];
        int pos = 0;
        tbuf[pos++] = 0;
        tbuf[pos++] = (byte) '-';
        tbuf[pos++] = (byte) idx;
        tbuf[pos++] = (byte) (buf.length - 4);

        System.arraycopy(buf, 0, tbuf, pos, buf.length);
        pos += buf.length;

        return SendPakWithOutConfirm(tbuf,pos);
    }
    /**
     * ':' is 0x3A; here the length byte is the full buf.length.
     */
    public int SendSaveYeePayTMKInPos(byte[]buf,int idx)
    {
        byte[] tbuf = new byte[512];
        int pos = 0;
        tbuf[pos++] = 0;
        tbuf[pos++] = (byte) ':';
        tbuf[pos++] = (byte) idx;
        tbuf[pos++] = (byte) (buf.length);

        System.arraycopy(buf, 0, tbuf, pos, buf.length);
        pos += buf.length;

        return SendPakWithOutConfirm(tbuf,pos);
    }
    /*
     * 更新序列号,no为十六进制字符串
     */
    public int SendUpdateHardNo(String no)
    {
        // 'e' is 0x65, CMD_UPDATE_HARDNO; the length byte is the byte count after Util.HexToBin,
        // not the length of the text.
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = (byte) 'e';
        byte[] dat = Util.HexToBin(no);
        buf[pos++] = (byte) dat.length;
        System.arraycopy(dat, 0, buf, pos, dat.length);
        pos += dat.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    

    /**
     * 47 is CMD_READ_GENERAL_DATA (0x2F): a count byte and then the list of data names.
     */
    public int SendReadData(byte[] dataNames)
    {
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 47;//0x2F
        buf[pos++] = (byte)dataNames.length;
        System.arraycopy(dataNames,0,buf,pos,dataNames.length);
        pos+=dataNames.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /**
     * Same command code but one name byte and no count byte, a different layout from SendReadData.
     */
    public int SendReadGeneralData(byte dataNames){
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 47;//0x2F
        buf[pos++] = dataNames;
        return SendPakWithOutConfirm(buf,pos);
    }

    /**
     * 46 is CMD_SAVE_GENERAL_DATA (0x2E): name, two-byte big-endian length, data; only name 0x26
     * is length-checked, and the 512-byte buffer leaves 507 bytes for data.
     */
    public int SendSaveGeneralData(byte dataNames,byte[]data)
    {
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=46;
        buf[pos++] = dataNames;
        if(dataNames == 0x26 && data.length > 20)
        {
            //0x26 用户设备编号
            logcat("用户设备编号长度不能超过20个数字");
            return -1;
        }
        buf[pos++]=(byte) (data.length/256);
        buf[pos++]=(byte) (data.length%256);
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    
    /*
     * tmkIndex 0或者1
     * keyIndex 0到5
     * des 8字节随机数,可为null
     * data 要加密的数据,长度为8的倍数且不超过255
     */
    public int SendYeePayTranDesPin(int tmkIndex,int keyIndex,byte[]des,byte[]data)
    {
        // 55 is 0x37. Since data must be a multiple of 8 and at most 255 bytes, the largest
        // accepted length is 248 and an empty array passes; the random part is either a single 0
        // or 8 followed by 8 bytes.
        byte[] buf = new byte[512];
        int pos = 0;
        if(tmkIndex<0||tmkIndex>1) return -1;
        if(keyIndex<0||keyIndex>5) return -1;
        if(des!=null&&des.length!=8) return -1;
        if(data==null||data.length%8!=0||data.length>255) return -1;


        buf[pos++] = 0;
        buf[pos++] = 55;
        buf[pos++] = (byte)tmkIndex;
        buf[pos++] = (byte)keyIndex;
        if(des==null)
            buf[pos++]=0;//不需要des
        else
        {
            buf[pos++]=8;
            System.arraycopy(des,0,buf,pos,8);
            pos+=8;
        }
        buf[pos++]=(byte)data.length;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    /*
     * 发包计算DES数据
     * tmkIndex 0或者1
     * keyIndex 0或者1或者2或者3或者4或者5
     * des 8字节随机数，null表示不发送
     * 要加密的数据
     */
    public int SendDES(int tmkIndex,int keyIndex,byte[]des,byte[]data)
    {
        // 52 is CMD_DES (0x34); same layout and limits as the method above, with data at most 248
        // bytes.
        byte[] buf = new byte[512];
        int pos = 0;
        if(tmkIndex<0||tmkIndex>1) return -1;
        if(keyIndex<0||keyIndex>5) return -1;
        if(des!=null&&des.length!=8) return -1;
        if(data==null||data.length%8!=0||data.length>255) return -1;


        buf[pos++] = 0;
        buf[pos++] = 52;
        buf[pos++] = (byte)tmkIndex;
        buf[pos++] = (byte)keyIndex;
        if(des==null)
            buf[pos++]=0;//不需要des
        else
        {
            buf[pos++]=8;
            System.arraycopy(des,0,buf,pos,8);
            pos+=8;
        }
        buf[pos++]=(byte)data.length;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 保存参数(TLV)
     */
    public int SendSaveYeePayData(byte[] data)
    {
        // 56 (0x38) followed by the caller's bytes unchanged, with no length byte.
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=56;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 读取参数
     */
    public int SendReadYeePayData(byte[] data)
    {
        // 57 (0x39) followed by the caller's bytes unchanged, with no length byte.
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=57;
        System.arraycopy(data,0,buf,pos,data.length);
        pos+=data.length;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 保存POS参数,数据前带2字节长度
     */
    public int SendSavePosPara(PosPara.PosParams pm)
    {
        // 42 is CMD_SAVE_POS_PARA (0x2A), with a two-byte big-endian length before the parameter
        // bytes.
        byte[] buf = new byte[512];
        int p = 0;
        buf[p++] = 0;
        buf[p++] = 42;
        
        byte[] bdata = pm.GetBuf();
        buf[p++] = (byte) (bdata.length / 256);
        buf[p++] = (byte) (bdata.length % 256);
        System.arraycopy(bdata, 0, buf, p, bdata.length);
        p += bdata.length;
        return SendPakWithOutConfirm(buf,p);
    }

    /*
     * 发送加密TMK到POS
     */
    public int SendUpdateTMK(int icsrc,int adf,byte[] cmd)
    {
        // 24 is CMD_UPDATE_TMK (0x18); the index byte comes from makeKeyIndex with key number 0,
        // so icsrc 2 and adf 1 give 0x90.
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=24;
        byte idx=makeKeyIndex(icsrc,adf,0);
        buf[pos++]=idx;
        buf[pos++]=(byte)cmd.length;
        System.arraycopy(cmd,0,buf,pos,cmd.length);
        pos+=cmd.length;
        return SendPakWithOutConfirm(buf,pos);
    }
    /*
     * 获取随机数据
     */
    public int SendUpdateTMK_GetRandom(int icsrc,int adf)
    {
        // 23 is CMD_UPDATE_TMK_GETRANDOM (0x17); only the key index follows.
        byte[] buf=new byte[512];
        int pos=0;
        buf[pos++]=0;
        buf[pos++]=23;
        byte idx=makeKeyIndex(icsrc,adf,0);
        buf[pos++]=idx;
        return SendPakWithOutConfirm(buf,pos);
    }

    /*
     * 在POS上算MAC,para为1字节的密钥参数
     */
    public int SendCalMac(int para,byte[] data)
    {
        // 22 is CMD_CAL_MAC2 (0x16); returns 0 whatever the send reported.
        byte[] buf = new byte[512];
        int pos = 0;
        buf[pos++] = 0;
        buf[pos++] = 22;
        buf[pos++] = (byte) para;
        buf[pos++] = (byte) data.length;
        System.arraycopy(data, 0, buf, pos, data.length);
        pos += data.length;
        SendPakWithOutConfirm(buf,pos);
        return 0;
    }

    /*
     * 发个IC卡指令
     * buf为包内容
     * card指定指令参数
     * timeout_sec指定超时时间(秒)
     */
    public int SendICCmd(int timeout_sec, int card, byte[] buf)
    {
        // 21 is CMD_IC_CMD (0x15); timeout and card are cut to one byte, so 300 seconds would be
        // sent as 44.
        byte[] pbuf = new byte[512];
        int pos = 0;
        pbuf[pos++] = 0;
        pbuf[pos++] = (byte) 21;
        pbuf[pos++] = (byte)timeout_sec;
        pbuf[pos++] = (byte) card;
        pbuf[pos++] = (byte) buf.length;
        System.arraycopy(buf, 0, pbuf, pos, buf.length);
        pos += buf.length;
        return SendPakWithOutConfirm(pbuf,pos);
    }

    /*
     * 申请AC
     * cmd为null时只发送长度字节,包长度仍按len计算
     */
    public int SendGenerateAC(byte[] cmd, int len)
    {
        // 0x1C is CMD_GENERATE_AC; len is cut to one byte for the length field but used in full
        // for the copy and the frame size.
        byte[] pbuf = new byte[512];
        int pos = 0;
        pbuf[pos++] = 0;
        pbuf[pos++] = (byte) 0x1C;
        pbuf[pos++] = (byte) len;
        if (cmd != null) {
            System.arraycopy(cmd, 0, pbuf, pos, len);
        }
        pos += len;
        return SendPakWithOutConfirm(pbuf,pos);
    }

	/**
	 * HXPos类 是一个单例的类 通过里面的方法向POS终端发送指令
	 */

    //调用过关闭函数,用于适配测试中的关闭

    // 最近一次的错误信息





    public int SendICReset() {
        // 20 is CMD_IC_RESET (0x14) with the fixed parameter byte 0x01.
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 20;
        cmdbuf[pos++] = 0x01;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 16 is CMD_READ_MECH_TERM_NO (0x10): key source and the two file identifiers, one byte each.
     */
    public int SendReadTermAndMerchNo(int icsrc, int termsfi, int merchsfi) {
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 16;
        cmdbuf[pos++] = (byte) icsrc;
        cmdbuf[pos++] = (byte) termsfi;
        cmdbuf[pos++] = (byte) merchsfi;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 17 is CMD_SAVE_MECH_TERM_NO (0x11). The check counts characters while the copies take 15 and
     * 8 bytes from getBytes() in the platform charset, so the numbers must be single-byte
     * characters such as ASCII digits; each number overwrites its template from offset 6 and
     * follows its own length byte.
     */
    public int SendSaveMerchAndTermNo(String MerchNo, String termNo, int icsrc) {
        if((termNo.length() != 8) || MerchNo.length() != 15) {
            errMsg = "终端号码必须是8位，商户号码必须是15位";
            dlog("voc",errMsg);
            return -1;
        }

        byte[] cmdbuf = new byte[512];
        byte[] merchCmd = Util.HexToBin("00D69800100F313233343536373839303132333435");
        byte[] termCmd = Util.HexToBin("00D699000d0c313034303132333435343333");

        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 17;
        cmdbuf[pos++] = (byte) icsrc;
        cmdbuf[pos++] = (byte) merchCmd.length;
        System.arraycopy(MerchNo.getBytes(), 0, merchCmd, 6, 15);



        System.arraycopy(merchCmd, 0, cmdbuf, pos, merchCmd.length);
        pos += merchCmd.length;

        cmdbuf[pos++] = (byte) termCmd.length;

        System.arraycopy(termNo.getBytes(), 0, termCmd, 6, 8);

        System.arraycopy(termCmd, 0, cmdbuf, pos, termCmd.length);


        pos += termCmd.length;
        // 包尾多发送8个字节
        pos += 8;



        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 下载主密钥
     *
     * @param keyType
     *            密钥类型
     * @param Keys
     *            密钥参数,长度不固定
     * @param icsrc
     *            密钥来源,占索引字节的高两位
     * @param adf
     *            密钥滚动标志,占索引字节的第5-4位
     * @param startKeyIndex
     *            被修改的起始主密钥编号,占索引字节的低四位
     * @return
     */
    public int SendUpdateKey(int keyType, byte[] Keys, int icsrc, int adf,
                             int startKeyIndex) {
        // 15 is CMD_UPDATE_KEY (0x0F). The index byte is not masked: icsrc 1, adf 2 and key 3 give
        // 0x63, but a key number above 15 sets bits of the adf part.
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 15;
        cmdbuf[pos++] = (byte) ((icsrc << 6) | adf << 4 | startKeyIndex);
        cmdbuf[pos++] = (byte) keyType;
        System.arraycopy(Keys, 0, cmdbuf, pos, Keys.length);
        pos += Keys.length;
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 用户自定义输入提示
     *
     * @param timeoutSecond
     *            超时秒数
     * @param inputType
     *            键盘输入方式
     * @param LenLimit
     *            输入长度限制
     * @param NeedReInput
     *            需要确认再输入一次标志
     * @param gdLen         当长度为LenLimit是自动结束
     * @param inputHint
     *            最多16字节，即8个汉字,或16个英文,按gb2312编码
     * @return 调用函数的结果标志 负数-失败
     */
    public int SendUserInput(byte timeoutSecond, byte inputType, byte LenLimit,
                             boolean NeedReInput, boolean gdLen,String inputHint) {
        // 7 is CMD_USER_INPUT; both flags become 1 or 0, and a null hint sends a zero length.
        byte[] cmdbuf = new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 7;
        cmdbuf[pos++] = timeoutSecond;
        cmdbuf[pos++] = inputType;
        cmdbuf[pos++] = LenLimit;
        cmdbuf[pos++] = (NeedReInput) ? (byte)1 : 0;
        cmdbuf[pos++] = (gdLen) ? (byte)1 : 0;
        byte[] hz;
        if (inputHint != null) {
            try {
                hz = inputHint.getBytes("gb2312");
            } catch (UnsupportedEncodingException e) {
                errMsg = e.getMessage();
                return -1;
            }
            if (hz.length > 16) {
                errMsg = "提示信息超过一行8个汉字";
                return -1;
            }
            cmdbuf[pos++] = (byte) (hz.length);
            System.arraycopy(hz, 0, cmdbuf, pos, hz.length);
            pos += hz.length;
        } else {
            cmdbuf[pos++] = (byte) 0;
        }
        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    // 单次发送读设备号指令
    public int SendReadNo2() {
        // Sends CMD_READ_NO once without the retry thread and returns 0; clearing the cached reply
        // first keeps an older one from being delivered later.
        cmd_read_no_ret_data = null;

        byte[] cmdbuf = new byte[512];
        int poslen = 0;
        cmdbuf[poslen++] = 0;
        cmdbuf[poslen++] = 14;
        cmdbuf[poslen++] = 0;

        getObj().SendPakWithOutConfirm(cmdbuf, poslen);
        return 0;
    }
    /**
     * Last read-number reply, parked by mHnd until MSG_READ_NO releases it; each read-number send
     * clears it.
     */
    private static byte[] cmd_read_no_ret_data = null;
    /**
     * The failure listener is static and stays set for later SendReadNo calls.
     */
    public int SendReadNo3(OnReadNoFail orn) {
        evt_onReadNoFail = orn;
        return SendReadNo();
    }

    /**
     * 退出多次读设备号线程方法
     */
    public void stopReadNo() {
        // The wait loops run only while the value is 1, so 2 ends the current wait; the thread
        // still sends its remaining attempts without waiting, then ends through its timeout path,
        // posting MSG_READ_KSN_FAIL and resetting the value to 0.
        ThreadSendReadNoRunning = 2;
    }
    /**
     * Two attempts with the parameters already in fskPara, each waiting WAIT_READNO_TIMER ms and
     * polling every 10 ms; a reply saves fskPara to the config file and posts MSG_READ_NO, two
     * timeouts post MSG_READ_KSN_FAIL.
     */
    private void StartSendNoWithOutTryParam(){
        thread_sendreadno = new Thread() {
            public void run() {
                ThreadSendReadNoRunning = 1;
                byte[] cmdbuf = new byte[512];
                int pos = 0;
                cmdbuf[pos++] = 0;
                cmdbuf[pos++] = 14;
                cmdbuf[pos++] = 0;

                for (int j = 0; j < 2; j++) {
                    if (j == 1) {
                        // Stops recording before the second attempt; the send below calls Start(0)
                        // through SendF2FRawDataWithOutConfirm, which opens a new recorder and
                        // thread.
                        getObj().closeRec();
                    }
                    blockRecv = true;
                    getObj().ResetRecvStatus();
                    getObj().SendPakWithOutConfirm(cmdbuf, pos);
                    logcat("第" + (j + 1) + "次读取设备号");
                    long ts = System.currentTimeMillis();
                    {
                        while (ThreadSendReadNoRunning == 1) {
                            try {
                                Thread.sleep(10);
                                // close() during the wait restores the original parameters and
                                // ends the thread without any callback.
                                if (closeCalled) {
                                    logcat("停止参数适配2");
                                    fskPara.getOriginPara();
                                    ThreadSendReadNoRunning = 0;
                                    return;
                                }
                                if (getObj().DataReceived()) {
                                    fskPara.saveCfgFile();
                                    ThreadSendReadNoRunning = 0;
                                    blockRecv = false;
                                    if (autoRecClose) {
                                        getObj().closeRec();
                                    }
                                    logcat("读取设备号线程退出");
                                    mHnd.sendEmptyMessage(MSG_READ_NO);
                                    return;
                                }
                                long te = System.currentTimeMillis();
                                if (te - ts > WAIT_READNO_TIMER) {
                                    logcat("读取设备号超时");
                                    break;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                logcat("读取读取KSN超时,线程退出");
                SendMsgWithStr(24, "读取KSN超时");
                if (autoRecClose) {
                    getObj().closeRec();
                }
                ThreadSendReadNoRunning = 0;
                blockRecv = false;
            }
        };
        thread_sendreadno.start();
    }
    /**
     * Bluetooth only sends the command and returns 0. Voice returns at once as well: 0 after
     * starting a thread, -2 when no device is plugged and -3 while a read thread runs, the last
     * two also posting MSG_READ_KSN_FAIL. The number itself arrives later through MSG_READ_NO.
     */
    public int SendReadNo() {
        int ret = 0; //  可以读取KSN
        if(commMode==1)
        {

            byte[] cmdbuf = new byte[512];
            int pos = 0;
            cmdbuf[pos++] = 0;
            cmdbuf[pos++] = 14;
            cmdbuf[pos++] = 0;
            getObj().SendPakWithOutConfirm(cmdbuf, pos);

            return ret;
        }
        cmd_read_no_ret_data = null;
        m_cmd_timeout_ssec = 30000;
        if(!getObj().headPhonePluged) {
            SendMsgWithStr(24, "设备未插入");   ret = -2;
        }
        else if (ThreadSendReadNoRunning == 1) {
            logcat("读取序号线程还未退出");
            SendMsgWithStr(24, "正在读取KSN");  ret = -3;
        }
        else{
            // 按当前音频参数确定每次等待回读的时间
            if((fskPara.DevSendBit0Cnt <= 12)&&(fskPara.bit0_five_bit1_ten == 0)&&(fskPara.QdmLen <= 1600)) {
                // Example: DevSendBit0Cnt 24 with QdmLen 1600 fails the first test and gets 5000
                // ms; any QdmLen of 2400 gets 6000 ms.
                WAIT_READNO_TIMER =4500;
            }else {
                if (fskPara.QdmLen > 1600) WAIT_READNO_TIMER =6000;
                else WAIT_READNO_TIMER = 5000;
            }

            // Listed models and a saved config file each get the two-attempt thread; only a phone
            // with neither gets the five-attempt search below.
            if (setTestedPhoneVocPara())
                StartSendNoWithOutTryParam();
            else if (fskPara.isCfgFileExists()) {
                fskPara.readCfgFile();
                StartSendNoWithOutTryParam();
            }
            else {
                thread_sendreadno = new Thread() {
                    public void run() {

                        // 依次尝试各组参数读取设备号
                        byte[] cmdbuf = new byte[512];
                        int pos = 0;
                        ThreadSendReadNoRunning = 1;
                        cmdbuf[pos++] = 0;
                        cmdbuf[pos++] = 14;
                        cmdbuf[pos++] = 0;
                        // Attempt 0 uses the current fskPara, attempts 1 to 4 load presets 0 to 3
                        // and restart recording; the first answered attempt saves that preset to
                        // the config file.
                        for (int j = 0; j < 5; j++) {
                            if (j > 0) {
                                fskPara.loadParam(j-1);
                                getObj().closeRec();
                            }
                            blockRecv = true;
                            getObj().ResetRecvStatus();
                            getObj().SendPakWithOutConfirm(cmdbuf, pos);
                            long ts = System.currentTimeMillis();


                            {
                                while (ThreadSendReadNoRunning == 1) {
                                    try {
                                        Thread.sleep(10);
                                        if (closeCalled) {
                                            logcat("停止参数适配2");
                                            fskPara.getOriginPara();
                                            ThreadSendReadNoRunning = 0;
                                            return;
                                        }
                                        if (getObj().DataReceived()) {
                                            fskPara.saveCfgFile();
                                            ThreadSendReadNoRunning = 0;
                                            blockRecv =false ;
                                            if (autoRecClose) {
                                                getObj().closeRec();
                                            }
                                            mHnd.sendEmptyMessage(MSG_READ_NO);
                                            return;
                                        }
                                        long te = System.currentTimeMillis();
                                        if (te - ts > WAIT_READNO_TIMER) {
                                            logcat("读取序列号超时关闭");
                                            break;
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // All five timed out: the original parameters are restored before the
                        // failure is posted.
                        blockRecv = false;
                        ThreadSendReadNoRunning = 0;
                        fskPara.getOriginPara();
                        if (autoRecClose) {
                            getObj().closeRec();
                        }
                        SendMsgWithStr(24, "读取KSN超时");
                    }
                };
                thread_sendreadno.start();
            }
        }
        return ret;
    }

    /**
     * 13 is CMD_SAVE_PRINT_TEMPLATE (0x0D); the template bytes must fit the 508 bytes left after
     * the 4-byte header, and a null template returns -1.
     */
    public int SendSavePrintTemplate(PrintTemplate pt) {
        byte[] pb = pt.toBytes();
        if (pb == null)
            return -1;

        byte[] cmdbuf = new byte[512];

        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 13;
        cmdbuf[pos++] = (byte) (pb.length / 256);
        cmdbuf[pos++] = (byte) (pb.length % 256);
        System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
        pos += pb.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    /**
     * 12 is CMD_PRINT (0x0C); the buffer is sized from the print lines, so no fixed size limit
     * applies, and pages above 2 are refused.
     */
    public int SendPrint(PrintLines pl, int pages) {
        byte[] pb = pl.toBytes();
        if (pb == null) {
            return -1;
        }
        if (pages > 2) {
            errMsg = "打印页数不能超过2页";
            return -1;
        }
        byte[] cmdbuf = new byte[5 + pb.length];
        int pos = 0;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 12;
        cmdbuf[pos++] = (byte) pages;
        // Same big-endian length as the template, after the 5-byte header the buffer is sized
        // for.
        cmdbuf[pos++] = (byte) (pb.length / 256);
        cmdbuf[pos++] = (byte) (pb.length % 256);
        System.arraycopy(pb, 0, cmdbuf, pos, pb.length);
        pos += pb.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    //timeoutSec：等待按键秒数
    //showParam：信息显示方式,为5时timeoutSec不能为0
    public int SendShowInfo(byte timeoutSec, byte showParam, String str) {
        // 11 is CMD_SHOWINFO (0x0B); an encoding failure returns 2, the other checks return -1
        // with the text in errMsg.
        byte[] cmdbuf = new byte[512];
        byte[] hz;
        try {
            hz = str.getBytes("gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return 2;
        }
        //不足64字节，一个汉字二字节
        if (hz.length >= 64) {
            errMsg = "最多显示32个汉字,64个英文";
            dlog("voc", errMsg);
            return -1;
        }

        // Show mode 5 is a countdown, so 0 seconds is refused for it.
        if ((showParam == (byte) 0x05) && (timeoutSec == 0)) {
            errMsg = "倒计时关闭时，时间不能为0";
            dlog("voc", errMsg);
            return -1;
        }

        int pos = 0;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 11;
        // 等待返回超时s
        cmdbuf[pos++] = timeoutSec;
        cmdbuf[pos++] = showParam;

        cmdbuf[pos++] = (byte) (hz.length);
        System.arraycopy(hz, 0, cmdbuf, pos, hz.length);

        pos += hz.length;

        return SendPakWithOutConfirm(cmdbuf, pos);
    }
    //执行命令组合
    public int SendZuHe(OpPara[] ops) {
        // 9 is CMD_ZUHE; at most 5 operations, each written as its type byte followed by its
        // prepared parameter bytes with no length prefix.
        byte[] cmdbuf = new byte[512];

        int pos = 0;

        if (ops.length > 5)
            return -1;

        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 9;
        cmdbuf[pos++] = (byte) (ops.length);

        for (int j = 0; j < ops.length; j++) {
            cmdbuf[pos++] = ops[j].mType;
            // Allowed types are 3, 5, 6, 7, 10 and 19 (swipe, password, amount, user input, show
            // money, MAC); any other returns 10 (ERR_CMD_NOT_SURPPORT_IN_ZUHE) before anything is
            // sent.
            if ((ops[j].mType != 3)
                    && (ops[j].mType != 5)
                    && (ops[j].mType != 6)
                    && (ops[j].mType != 10)
                    && (ops[j].mType != 7)
                    && (ops[j].mType != 19)) {
                return 10;
            }
            if (ops[j].mParam == null) {
                errMsg = String.format("指令%d参数错误", ops[j].mType);
                dlog("voc", errMsg);
                return -1;
            }

            System.arraycopy(ops[j].mParam, 0, cmdbuf, pos, ops[j].mParam.length);
            pos += ops[j].mParam.length;
        }

        return SendPakWithOutConfirm(cmdbuf, pos);
    }

    //密钥索引组合
    //icsrc占高两位, adf占第5-4位, keyindex占低四位
    public static byte makeKeyIndex(int icsrc, int adf, int keyindex) {
        // icsrc 2, adf 1 and keyindex 3 give 0x80 | 0x10 | 0x03 = 0x93; the inputs are not masked
        // to their bit widths.
        return (byte) ((icsrc << 6) | (adf << 4) | keyindex);
    }

    /**
     * nextInt(0xff) gives each of the 8 random bytes a value from 0 to 254; the key index uses
     * source 0 and flag 0, and the swipe asks for plain card number and expiry, no key
     * confirmation, DES mode 2.
     */
    public int SendSwipeCard(int timeoutSec, int workKeyIndex,byte[] money, String appenddata) {
        Random random = new SecureRandom();
        byte[] prand = new byte[8];
        for (int i = 0; i < 8; i++) {
            prand[i] = (byte) random.nextInt(0xff);
        }

        byte keyPara = HXPos.makeKeyIndex(0, 0, workKeyIndex);
        return SendSwipeCard2((byte) timeoutSec, keyPara, prand, true, true, false, money, (byte)2, appenddata);
    }

    // 整数转为4字节,低字节在前
    private byte[] int2byte(int iv){
        // Formats 8 hex digits, converts them to 4 big-endian bytes and reverses them: 0x12345678
        // becomes 78 56 34 12, and -1 becomes FF FF FF FF.
        String nhex=String.format("%08x",iv);

        byte[] rhex=Util.HexToBin(nhex);
        byte[] rrhex=new byte[4];
        for (int i=0;i<4;i++) rrhex[3-i]=rhex[i];
        return rrhex;
    }
    /**
     * SendCalProgCRC 开始计算使用CRC
     *
     * @param startaddr  存放的是起始地址，一共n段的话，这里有n个地址数据
     * @param codesize   存放的是每段代码的大小 ，一共n段的话，这里有n个大小数据
     * @return 负数      失败
     */
    public int SendCalProgCRC(int[] startaddr,int[] codesize)
    {
        // 54 is CMD_CHECK_PROG_CODE (0x36); each segment adds 8 bytes (address, then size, each
        // little-endian), so the 512-byte buffer holds at most 63 segments (3 + 8 × 63 = 507).
        if(startaddr.length!=codesize.length) return -1;
        byte [] cmdbuf=new byte[512];
        int pos = 0;
        cmdbuf[pos++] = 0;
        cmdbuf[pos++] = 54;
        cmdbuf[pos++] = (byte)startaddr.length;

        for(int i=0;i<startaddr.length;i++)
        {
            byte [] ad=int2byte(startaddr[i]);
            byte [] cs=int2byte(codesize[i]);
            System.arraycopy(ad, 0, cmdbuf, pos, 4);
            pos+=4;
            System.arraycopy(cs, 0, cmdbuf, pos, 4);
            pos+=4;
        }
        return SendPakWithOutConfirm(cmdbuf, pos);
    }
    /**
     * SendStopSwiper 停止读卡
     *
     * @return 0         成功
     */
    public int SendStopSwiper()
    {
        // 107 is 0x6B, CMD_STOP_SWIPER; the send result is ignored.
        getObj().SendCmd((byte) 107);
        return 0;
    }


	



	
	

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
		// OpPara.NewSwipeCardOpParam packs and checks the parameters; a null result means they
		// were refused and nothing is sent.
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
		
		// Cleared before sending so that only an acknowledgement of this command can set it;
		// runnableWaitSwipeCardAck resends while it stays false.
		recvedSwipeCardAck = false;
		int ret = SendPakWithOutConfirm(cmdbuf, index);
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
		// 6 is CMD_INPUTMONEY; OpPara.NewInputMeonyParam builds and checks the parameters.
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
		// Null random, money and pan skip their checks and are passed on as null to
		// OpPara.NewInputPassParam.
		if(random!=null)
		{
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
		// 0x30 is CMD_CLEAR_FLASH_DATA; clearData is cut to one byte.
		byte[] cmdbuf = new byte[512];
		int index = 0;
		cmdbuf[index++] = 0x00;
		cmdbuf[index++] = 0x30;
		cmdbuf[index++] = (byte) clearData;
		return SendPakWithOutConfirm(cmdbuf, index);
	}
	
	/**
	 * 0x35 is CMD_UPDATE_PBOC_PARA: slot, type, two-byte big-endian length, data; para must fit
	 * the 506 bytes left in the buffer.
	 */
	public int SendUpdatePBOCPara(int saveSlot,int paraType,byte[] para)
	{
		byte[] cmdbuf = new byte[512];
		int index2 = 0;
		cmdbuf[index2++] = 0x00;
		cmdbuf[index2++] = 0x35;
		cmdbuf[index2++] = (byte) saveSlot;
		cmdbuf[index2++] = (byte) paraType;
		cmdbuf[index2++] = (byte) (para.length / 256);					//参数长度
		cmdbuf[index2++] = (byte) (para.length % 256);
		System.arraycopy(para, 0, cmdbuf, index2, para.length);
		return SendPakWithOutConfirm(cmdbuf, index2+para.length);
	}
	
	/**
	 * Polls DataReceived every 10 ms and returns true only when a reply arrived within timeout ms;
	 * headPhonePluged turning false or BigBufStop end the wait with false. Senders reset the
	 * receive state first, which SendPakWithOutConfirm does.
	 */
	private static boolean waitRecv(int timeout){
		boolean result = false;
		long t1, t2;
		t1 = System.currentTimeMillis();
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
	
	/**
	 * Frames a text command as 0, 0x31 (CMD_SAVE_BIG_DATA), text, and returns SendRawCmd's result,
	 * which callers compare with getRecvSeqNo.
	 */
	private static int sendVCmd(byte[] cmd){
		int result = -1;
		byte[] cmdbuf = new byte[cmd.length + 2];
		cmdbuf[1] = 0x31;
		System.arraycopy(cmd, 0, cmdbuf, 2, cmd.length);
		result = getObj().SendRawCmd(cmdbuf);
		return result;
	}
	
	/**
	 * Reports the big-data outcome to mbigDataEvent through MSG_BIG_DATA_FINSIH on the handler's
	 * thread.
	 */
	private static void sendFinish(int result){
		Message msg = new Message();
		msg.what = MSG_BIG_DATA_FINSIH;
		msg.arg1 = result;
		getObj();
		mHnd.sendMessage(msg);
	}
	/**
	 * Reports the PBOC commit outcome to mUpdatePBOCCertListener through MSG_UPDATE_PBOC_CERT.
	 */
	private static void pbocSendMsg(int result){
		Message msg = new Message();
		msg.what = MSG_UPDATE_PBOC_CERT;
		msg.arg1 = result;
		getObj();
		mHnd.sendMessage(msg);
	}

	/**
	 * Empties the item list that both UploadPBOCPara and UpdatePBOCPara read.
	 */
	public void UpdatePBOCClear(){
		PBOCCertOrAIDList.clear();
	}
	
	/**
	 * Items keep their insertion order, which is the order UploadPBOCPara packs them in.
	 */
	public void UpdatePBOCAddPara(byte[] ele){
		PBOCCertOrAIDList.add(ele);
	}
	
	/**
	 * Sends the commit command up to twice and waits item count × 300 + 3000 ms for each reply,
	 * e.g. 6000 ms for 10 items. Only the list size is used here; the item bytes reach the device
	 * through UploadPBOCPara, and the result arrives as MSG_UPDATE_PBOC_CERT.
	 */
	public void UpdatePBOCPara(byte type, final OnUpdatePBOCParaListener evt){
		mUpdatePBOCCertListener = evt;
		
		// An empty list reports 32 (ERR_NO_CERT_DATA) without sending anything.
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
					dlog("BIGDATA", "发送保存证书指令，等待" + (PBOCCertOrAIDList.size() * 300 + 3000) + "毫秒");
					int sno = 0;
					if(updatePBOCParaType == (byte) 0x1F)//更新证书
						sno = sendVCmd("4".getBytes());
					else
						sno = sendVCmd("5".getBytes());
					
					if(waitRecv(PBOCCertOrAIDList.size() * 300 + 3000)){
						byte[] rdata = getObj().getReceivedData();
						PosData res = Parse(rdata);
						// A reply counts only if it parses, carries command 0x31 and its sequence
						// number equals sno; anything else lets the loop send again.
						if(res != null && res.cmdType == 0x31)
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
				// Neither attempt got a matching reply: reports 5 (ERR_TIME_OUT).
				dlog("BIGDATA", "更新证书超时失败");
				pbocSendMsg(5);
			}
		}.start();
	}
	
	/**
	 * Packs each list item as a two-byte big-endian length and its bytes and uploads the result as
	 * type 2: items of 3 and 5 bytes give 2 + 3 + 2 + 5 = 12 bytes.
	 */
	public void UploadPBOCPara(final BigDataListener evt){
		mbigDataEvent = evt;
		byte[] buf;
		int index = 0;
		int len = 0;
		
		for(byte[] cert : PBOCCertOrAIDList){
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
	
	/**
	 * Stored with a leading byte 2, so a 10-byte bank parameter becomes 11 bytes in the list.
	 */
	public void UpdatePBOCAddBankPara(byte[] ele){
		byte[] temp = new byte[ele.length + 1];//首字节为2
		temp[0] = 2;
		System.arraycopy(ele, 0, temp, 1, ele.length);
		PBOCCertOrAIDList.add(temp);
	}

	//==========大数据发送处理=============
	public int BigBufGetTotaoPakCnt()
	{
		// Packet count of the current big-data transfer, set by BigBufSend.
		return bigBufPakCnt;
	}
	public int BigBufGetProgress()
	{
		return bigBufPakSeq;
	}
	/**
	 * 0 success, 1 busy, 2 failed, as set by BigBufSend and its thread.
	 */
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
		// The transfer thread and waitRecv poll this flag; the thread then returns without posting
		// a finish message, leaving the status at 1.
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
		// Runs in three phases on a new thread: announce the transfer and wait for acceptance,
		// send every 304-byte packet, then ask which packets arrived and resend the ones the
		// device lacks until it confirms with a matching checksum. A second call during a transfer
		// overwrites the fields the running thread reads.
		bigBuf = inbuf;
		bigBufType = Operation;
		
		// Rounds up: 1000 bytes give 3 full packets plus one of 88 bytes, so 4.
		if((bigBuf.length % 304) == 0)
			bigBufPakCnt = bigBuf.length / 304;
		else
			bigBufPakCnt = (bigBuf.length / 304) + 1;

		stopSendBigBuf = false;
		// Busy until the thread ends with success (0) or failure (2).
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
				// Announce example: 1000 bytes, id 123 and type 2 give "1001000000001233042" (1,
				// 001000, 00000123, 304, 2) after the 0, 0x31 prefix; up to three tries, 5000 ms
				// each.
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
						if(res != null && res.cmdType == 0x31){

							if(sno == getObj().getRecvSeqNo()){
								// Result 1 means accepted; any other result in a matching reply
								// aborts with 4 and status 2, without retrying.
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
					// The checksum restarts at zero and is built in the first pass only, so resent
					// packets are not counted twice.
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
					// Confirmation phase: up to three rounds of command "3", each waiting 5000 ms;
					// a round that resent packets moves on to the next round to ask again.
					int errCnt = 3;
					timeout = 5000;
					for(int j = 0;  j < errCnt; j++) {
						if(!getObj().headPhonePluged){
							return;
						}
						sno = sendVCmd(Util.HexToBin("33"));
						if(waitRecv(timeout)){
							if(stopSendBigBuf){
								return;
							}
							byte[] rdata = getObj().getReceivedData();
							PosData res = Parse(rdata);
							int rsno = getObj().getRecvSeqNo();
							if(res != null && res.cmdType == 0x31){
								if(sno == rsno){
									result = res.result;
									
									if(result == 0){
										//处理数据
										if(Arrays.equals(res.bigDataId, id)){
											result = res.result;
											if(result == 0){
												// A reply without field 34 uses up the round without
												// any resend.
												if(res.MissPakNo == null){
													continue;
												}
												int needCFCnt = 0;
												//位为0的包需要重发
												for(int i = 0; i < totalPak; i++) {
													if(!getObj().headPhonePluged){
														return;
													}
													// Packet i is bit 7 - i%8 of byte i/8, counted from
													// the top: packet 10 is byte 1, shift 5 (mask 0x20),
													// and 0 means not received. The bitmap must hold at
													// least ceil(totalPak / 8) bytes.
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
												// Success needs no packet to resend and the device's
												// field 36 equal to the local checksum: 201 and
												// status 0, otherwise 33 and status 2.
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
					// Three rounds passed without a clean confirmation; reports 5.
					Log3("BIGDATA", "重发3次失败");
					sendFinish(5);

				}else{
					// No matching reply accepted the announce in three tries; reports 5.
					Log3("BIGDATA", "没有收到发送确认");
					sendFinish(5);
					bigBufSendSucc = 2;
				}
			}
			
			// Same framing as the static sendVCmd, kept inside the thread.
			int sendVCmd(byte[] cmd){
				byte[] cmdbuf = new byte[cmd.length + 2];
				cmdbuf[1] = 0x31;
				System.arraycopy(cmd, 0, cmdbuf, 2, cmd.length);
				return getObj().SendRawCmd(cmdbuf);
			}
			
			// XORs the data into crc eight bytes at a time, byte i of each group into crc[i];
			// bytes past inlen leave crc unchanged. Because 304 is a multiple of 8, byte k of
			// bigBuf always lands in crc[k % 8], so packet-by-packet calls match one pass over the
			// whole buffer.
			void calBigDataCRC(byte[] crc, byte[] inbuf, int inoffset, int inlen ){
				int len;
				if(inlen % 8 == 0)
					len = inlen / 8;
				else
					len = inlen / 8 + 1;
				
				//按8字节分组异或
				for(int j = 0; j < len; j++){
					for(int i = 0; i < 8; i++){
						if(j * 8 + inoffset + i >= inoffset + inlen){
							crc[i] = crc[i];
						}else{
							crc[i] = (byte) (crc[i] ^ inbuf[j * 8 + inoffset + i]);
						}
					}
				}
			}
			
			// Layout: '2', packet number (2 bytes big-endian), length (2 bytes big-endian), data;
			// packet 3 of a 1000-byte buffer starts at 912 and carries 88 bytes. It then sleeps
			// the frame time plus 1000 ms in voice mode or 600 ms on Bluetooth, with no reply
			// expected per packet.
			void sendPak(int pakSeq, boolean resend){
				int maxPakLen = 304;
				int offset;
				int len;
				offset = pakSeq * maxPakLen;
				len = maxPakLen;
				if((pakSeq + 1) * maxPakLen > bigBuf.length){
					len = bigBuf.length - pakSeq * maxPakLen;
				}
				
				//发送数据包
				byte[] tosendbuf = new byte[len + 5];//发送5字节参数
				tosendbuf[0] = '2';
				tosendbuf[1] = (byte) (pakSeq / 256);
				tosendbuf[2] = (byte) (pakSeq % 256);
				tosendbuf[3] = (byte) (len / 256);
				tosendbuf[4] = (byte) (len % 256);
				System.arraycopy(bigBuf, offset, tosendbuf, 5, len);
				
				//计算CRC
				if(!resend){
					calBigDataCRC(bigDataCRC, bigBuf, offset, len);
				}
				
				sendVCmd(tosendbuf);
				try {
					long sendTime = getObj().getSendVocMSecDur();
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
				msg.what = MSG_BIG_DATA_PROGRESS;
				msg.arg1 = curno;
				msg.arg2 = total;
				getObj();
				mHnd.sendMessage(msg);
			
			}
		}.start();

		return 0;
	}
		

	/**
	 * Header byte 2 of every voice frame, refreshed from fskPara.makeOneByt before each send.
	 */
	public static byte PHZ = (byte) 0x02;



	/**
	 * 控制流程调用的数据处理
	 */
	public static PosData Parse(byte[] data) {
		// Reply layout: byte 1 command, byte 2 result, byte 3 field count, then fields of type,
		// length and value. Returns null for null or short input, any field running past the end,
		// or an unknown type; a frame of exactly 3 bytes gives a PosData with only cmdType and
		// result.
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

		// Result 0x16 carries an error text instead of fields: a length byte at offset 3 and that
		// many bytes, which are also written to the log file.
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
		// data[3] is a signed byte, so a count of 128 or more reads as negative and no fields are
		// parsed.
		int fieldCount = data[3];

		int recvPos = 4;
		int fieldType = 0;
		int fieldLen = 0;

		for (int i = 0; i < fieldCount; ++i) {
			// The type byte and at least one more byte must remain.
			if (recvPos + 1 >= data.length) {
				return null;
			}

			fieldType = data[recvPos++];

			// 字段27的长度占两个字节，其余字段占一个字节
			if (fieldType == 27) {

				// Field 27 has a two-byte big-endian length, so values over 255 bytes fit: 01 2C
				// means 300.
				if (recvPos + 2 >= data.length) {
					return null;
				}

				fieldLen = Util.UnB(data[recvPos++]) * 256;
				fieldLen = fieldLen + Util.UnB(data[recvPos++]);
			} else {
				// The length byte must be followed by at least one byte, so a field whose length
				// byte is the last byte of the frame is refused even when its length is 0.
				if (recvPos + 1 >= data.length) {
					return null;
				}

				fieldLen = Util.UnB(data[recvPos++]);
			}

			if (recvPos + fieldLen > data.length) {
				return null;
			}

			// Types 50 to 79 are stored as strings in the map under type minus 50, so type 53
			// becomes key 3, and skip the switch.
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
					dlog("voc", "PosData.cardMingWen len:"+fieldLen);
					break;
				case 2:
					if(fieldLen>0) {
						ResultData.pin = new byte[fieldLen];
						System.arraycopy(data, recvPos, ResultData.pin, 0, fieldLen);
						dlog("voc", "PosData.pin len:" + fieldLen);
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
					dlog("voc", "PosData.cd2 len:"+fieldLen);
					break;
				case 5:
					ResultData.cd3=new byte[fieldLen];
					System.arraycopy(data, recvPos, ResultData.cd3, 0, fieldLen);
					dlog("voc", "PosData.cd3 len:"+fieldLen);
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
				// Types 9, 14 and 29 always copy 8 bytes and 15 and 30 always 15, whatever the
				// length byte says; the position still advances by the length byte.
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
				// Always one byte, and fieldLen is forced to 1, so the position advances by one
				// whatever the length byte said.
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
				// Field 19 is also handed to PBOC and field55 is rebuilt from PBOC's state; a
				// later field 20 in the same frame would overwrite that field55.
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
				// Types 23 and 24 keep only their first byte but skip the full length.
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
						// Bytes 00 00 01 00 give 65536.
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
				// An unknown type rejects the whole frame, not just the field.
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
		// sendPakSeq is post-incremented by makeBlueToothPak, so minus 1 is the last number used;
		// it is -1 before any Bluetooth send.
		return sendPakSeq - 1;
	}

	/**
	 * 获取已接收到最大的包序号
	 */
	public int getRecvSeqNo() {
		return (commMode == 0) ? mFskDecode.getRecvSeqNo() : BlueConn.getObj()
				.getRecvSeqNo();
	}

	/**
	 * Layout: head (2), length low then high (len + 6), command (2), data, sequence (4,
	 * big-endian), BCC, then 31 and 69; len 3 gives 16 bytes and a length field of 9. The BCC XORs
	 * everything from the length bytes through the sequence, not the head.
	 */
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
			// Payload byte 1 is the command code after the leading 0; code 0x01 reuses the current
			// number instead of consuming it.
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

	/**
	 * Single send path for the Send* commands. Voice adds the 5-byte header, resets the receive
	 * state so the next DataReceived belongs to this command, and plays after 300 ms, returning
	 * the sample count or a negative error. Bluetooth returns -8 when not connected, otherwise
	 * wraps the payload with head 0x1F 0x53 and command PD, writes it, clears the received flag
	 * and returns 0.
	 */
	public int SendPakWithOutConfirm(byte[] data, int datalen) {
		int SendRet;
		if (getCommMode() == 0) {
			if (mDevTrk == null) {
				openPlayDev();
			}

			// Example header with posQDMLen 800 and posWMLen 100: 0x50, segment, PHZ, 16, 2.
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

	/**
	 * Logs through logcat and also posts FSK_SEND_RECV_LOG for fskSendEvt.
	 */
	public static void sendFskSendRecvLog(String errinfo) {
		Message msg = new Message();
		msg.what = FSK_SEND_RECV_LOG;
		msg.obj = errinfo;
		logcat(errinfo);

		mHnd.sendMessage(msg);
	}

	/**
	 * Posts a text under any code; used here for MSG_READ_KSN_FAIL (24) and MSG_START_REC_FAIL
	 * (25).
	 */
	private void SendMsgWithStr(int msgType, String smsg) {
		Message msg = new Message();
		msg.what = msgType;
		msg.obj = smsg;
		mHnd.sendMessage(msg);
	}



    /**
     * Checks the data and plug state, makes sure the recording thread runs so the reply can be
     * heard, encodes the frame into mFskEncode and plays it on a max-priority thread after
     * delayms. Returns the sample count, -2 when unplugged, and -1 for null data, a recorder or
     * encoding failure or a null player.
     */
    int SendF2FRawDataWithOutConfirm(byte[] tmp, int delayms) {
        if (tmp == null) {
            sendFskSendRecvLog("\u5931\u8d25:\u6570\u636e\u4e3a\u7a7a\uff0c\u53d1\u9001\u5931\u8d25");
            return -1;
        } else if (!getObj().headPhonePluged) {
            sendFskSendRecvLog("\u5931\u8d25:\u8033\u673a\u672a\u63d2\u5165\uff0c\u53d1\u9001\u5931\u8d25");
            return -2;
        }

        if (!Start(0)) {
            logcat("\u542f\u52a8\u5f55\u97f3\u9519\u8bef");
            return -1;
        }

        // The encoder's sdata and bufpos are shared, so a second send before this one finishes
        // playing replaces the buffer under the running thread.
        int buflen = mFskEncode.MakeFskBufSampleBuf(tmp);

        if (buflen < 0) {
            sendFskSendRecvLog("\u5931\u8d25:\u7ec4\u53d1\u9001\u91c7\u6837\u6570\u7ec4\u5931\u8d25");
            dlog("voc", "MakeFskBufSampleBuf error");
            return -1;
        }

        // Cleared so that an earlier close() does not stop this playback at once.
        closeCalled = false;
        try {
            HXPos.this.ds = delayms;
            if (mDevTrk == null) {
                logcat("mDevTrk is null,play failed");
                sendFskSendRecvLog("\u5931\u8d25:mDevTrk\u6307\u9488\u7a7a\u5931\u8d25");
                return -1;
            }
            if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                sendFskSendRecvLog("\u8b66\u544a:mDevTrk\u672a\u505c\u6b62,\u505c\u6b62");
                mDevTrk.stop();
            }
            mDevTrk.play();
            // Reads byte 6 of the frame when it exists; a frame shorter than 7 bytes is not a
            // resend request.
            if (tmp.length < 7 || tmp[6] != 'j') {
                askForResend = true;
            } else askForResend = false;

            Thread pt = new Thread() {

                @Override
                public void run() {
                    // While false, the recording thread reads but does not decode; the normal end
                    // of playback sets it true again after the play-time wait.
                    startDecode = false;
                    try {
                        Thread.sleep(ds);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    sendFskSendRecvLog("\u5f00\u59cb\u653e\u97f3" + String.format("D%d,P%d,QDM%d,PQDM%d",
                            fskPara.DevSendBit0Cnt,
                            fskPara.PhoneSendBit0Cnt,
                            fskPara.QdmLen,
                            fskPara.posQDMLen));
                    int bufpos = 0, len = 0;
                    long start = System.currentTimeMillis();
                    // Writes in chunks of mOutBufSize samples and stops early if the track leaves
                    // the playing state.
                    while (bufpos < mFskEncode.bufpos) {
                        if (bufpos + mOutBufSize >= mFskEncode.bufpos)
                            len = mFskEncode.bufpos - bufpos;
                        else
                            len = mOutBufSize;

                        if (mDevTrk == null
                                || mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                            sendFskSendRecvLog("\u8b66\u544a:mDevTrk\u72b6\u6001\u4e0d\u662fPLAYSTATE_PLAYING");
                            break; //failed
                        }
                        mDevTrk.write(mFskEncode.sdata, bufpos, len);
                        bufpos += len;
                        if (closeCalled) {
                            sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed1");
                            logcat("close called,play terminate");
                            if (mDevTrk != null) {
                                if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                    mDevTrk.flush();
                                }
                            }
                            return;
                        }
                    }
                    if (mDevTrk != null) {
                        if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                            mDevTrk.flush(); //使之停止送数据
                        }
                        if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                            mDevTrk.stop();
                    }
                    // FSK_SEND_OK is skipped when byte 1 of the encoded frame is 'C'.
                    if (mFskEncode.senddata != null && mFskEncode.senddata[1] != 'C') {
                        Message msg = new Message();
                        msg.what = FSK_SEND_OK;
                        mHnd.sendMessage(msg);
                    }
                    long end = System.currentTimeMillis();

                    // Waits out the expected play time at 44100 samples per second plus 200 ms,
                    // counted from the start of writing: 88200 samples give 2200 ms.
                    int timeEnd = (mFskEncode.bufpos * 1000) / 44100 + 200;
                    while (end - start < timeEnd) { //等待放音结束
                        end = System.currentTimeMillis();
                        try {
                            Thread.sleep(100);

                            if (closeCalled) {
                                sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed2");
                                logcat("close called,play terminate2");
                                if (mDevTrk != null) {
                                    if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                        mDevTrk.flush();
                                    }
                                    if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                                        mDevTrk.stop();
                                }
                                return;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (closeCalled) {
                        sendFskSendRecvLog("\u8b66\u544a:\u653e\u97f3\u8fc7\u7a0b\u4e2dsdk \u5173\u95ed3");
                        logcat("close called,play terminate3");

                        if (mDevTrk != null) {
                            if (mDevTrk.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                                mDevTrk.flush();
                            }
                            if (mDevTrk.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                                mDevTrk.stop();
                        }
                        return;
                    }
                    dlog("VCOMM", "\u653e\u97f3\u7ed3\u675f\uff0c\u7528\u65f6" + (end - start) + "\u6beb\u79d2");
                    if (mDevTrk != null) {
                        if (mDevTrk.getState() == AudioTrack.STATE_INITIALIZED) {
                            mDevTrk.stop();
                        }
                    }
                    startDecode = true;
                }
            };
            pt.setPriority(Thread.MAX_PRIORITY);
            pt.start();

        } catch (Exception te) {
        }
        // Returned before playback ends; a positive value only means the frame was encoded and the
        // thread started.
        return buflen;
    }

    public void singIn(String merchNo, String termNo) {
        TPos.getObj().SingIn();
    }

    /**
     * Stores both numbers in the static PosPara fields used for later transactions.
     */
    public void setTermAndMerchNo(String term, String merch) {
        PosPara.MerchNo = merch;
        PosPara.TermNo = term;
    }

    /**
     * Stores the host and port in static PosPara fields.
     */
    public void setPosP(String ip, int port) {
        PosPara.BankIP = ip;
        PosPara.BankPort = port;
    }

    public void setTPDU(String tpdu) {
        ISO8583.setHead(tpdu);

    }


    public String getCardNo() {
        return TradeCardNo;
    }

    public String getMoney() {
        return TradeMoney;
    }

    public void setBlockRecv(boolean block) {
        blockRecv = block;
    }

    /**
     * Voice: true once the decoder sets recvData to 0 after the last ResetRecvStatus. Bluetooth:
     * BlueConn's dataReceived flag.
     */
    public boolean DataReceived() {
        if (commMode == 1) {
            BlueConn conn = BlueConn.getObj();
            return conn.dataReceived;
        } else {
            if (mFskDecode.recvData == 0) {
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Voice returns curRecvedVocData, which ResetRecvStatus sets to null.
     */
    public byte[] getReceivedData() {
        if (commMode == 1) {
            BlueConn conn = BlueConn.getObj();
            return conn.getRecvData();
        } else {
            return curRecvedVocData;
        }
    }

    public int getCommMode() {
        return commMode;
    }

    /**
     * Changes the transport for every later send and receive check without opening or closing any
     * device.
     */
    public static void setCommMode(int commMode) {
        HXPos.commMode = commMode;
    }

    public boolean isVocOrBlueRecvThreadStillRun() {
        if (commMode == 0) {
            return mMainThreadRunning;
        } else {
            BlueConn conn = BlueConn.getObj();
            return conn.mainThreadRun == 1 ? true : false;
        }
    }

    /**
     * The Context must implement PosEvent; in voice mode the previous volume is saved again and
     * the link volume applied.
     */
    public void onStart(Context context) {
        this.mCurActivity = context;
        mFskEvent = (PosEvent) context;
        if (getObj().getCommMode() == 0) {
            getObj().MaxVolumn(context);
        }
    }


    /**
     * close2 runs first, then restoreVolum, which needs mCurActivity.
     */
    public void onStop() {
        getObj().close2();
        getObj().restoreVolum();
    }



    /**
     * mHnd calls this for MSG_SHOW_TEST_VOC_DLG; the dialog is built from mCurActivity and cannot
     * be dismissed with the back key.
     */
    public void showAutoTestHintDlg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCurActivity);
        builder.setTitle("IC\u5237\u5361\u5668\u901a\u4fe1\u6d4b\u8bd5");
        builder.setMessage("\u60a8\u7684\u624b\u673a\u5c06\u8981\u8fdb\u884c\u81ea\u52a8\u901a\u4fe1\u6d4b\u8bd5,\u53ef\u80fd\u9700\u89811-2\u5206\u949f\u65f6\u95f4,\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002\n" +
                "\u8bf7\u68c0\u67e5:\n" +
                "1.\u62d4\u51fa\u5145\u7535\u7ebf\u4ee5\u907f\u514d\u5e72\u6270\u3002\n" +
                "2.\u5982\u679c\u60a8\u7684\u624b\u673a\u6709\u97f3\u6548\u8bbe\u5b9a\uff0c\u8bf7\u70b9\u51fb<\u97f3\u6548>\u6309\u94ae\uff0c\u5173\u95ed\u7c7b\u4f3cDTS\u3001\u73af\u7ed5\u7acb\u4f53\u58f0\u3001\u91cd\u4f4e\u97f3\u3001\u7c73\u97f3\u4e4b\u7c7b\u7684\u97f3\u6548\u8bbe\u5b9a\u3002\n" +
                "3.\u8bf7\u4e0d\u8981\u62d4\u4e0b\u5237\u5361\u5668\u3002\n" +
                "\u8bf7\u6309 <\u786e\u5b9a>\u8fdb\u884c\u81ea\u52a8\u9002\u914d\u3002");
        builder.setCancelable(false); //不可以拿返回键取消

        //确定
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            // The confirm button starts StartAutoTest, not StartAutoTest2.
            public void onClick(DialogInterface dialog, int which) {
                HXPos.this.StartAutoTest();
                dialog.cancel();
            }
        });
        //取消
        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setNeutralButton("\u97f3\u6548", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Opens the system sound settings through the standard intent action so audio
                // effects can be changed before the test.
                Intent intent = new Intent("android.settings.SOUND_SETTINGS");
                mCurActivity.startActivity(intent);
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * A broader search than StartAutoTest, driven by fskPara's lists: send stage over volume,
     * phone lead length, phone bit count and boxing 0 or 1; receive stage over filter count,
     * device lead length and device bit count; then three rounds of 1- and 300-byte exchanges. The
     * outcome is 0 (saved), 1 (saved, unstable) or 2 (restored), and "close" or "fail" dismiss the
     * dialog.
     */
    public void StartAutoTest2() {

        mpDialog = new ProgressDialog(mCurActivity);
        mpDialog.setTitle("\u97f3\u9891\u901a\u4fe1\u6d4b\u8bd5");
        mpDialog.setMessage("");
        mpDialog.setCancelable(false);

        mpDialog.setButton(DialogInterface.BUTTON_POSITIVE, "\u9000\u51fa", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    getObj().restorVocPara(vpBak);
                    getObj();
                    testFlag = false;
                }
                getObj().mpDialog.dismiss();
                quitAutoTest = true;
            }
        });
        mpDialog.show();

        Thread pt = new Thread() {

            HXPos fsk;
            fskPara para;

            PosEvent oldvalue;

            public boolean testSend(int len) throws InterruptedException {
                int i, wait;
                boolean showwaiterecv;
                F2fde7.findHead = false;
                logAutoTest("\u53d1\u9001\u6570\u636eP" + fskPara.PhoneSendBit0Cnt + "," +
                        fskPara.QdmLen + ","
                        + fskPara.volumn + "bx:" + fskPara.boxing);
                long start, end;
                getObj().SendTestData(len, 'T', true); //只发一次数据
                getObj().ResetRecvStatus();
                start = System.currentTimeMillis();
                showwaiterecv = false;
                // Twice the frame time plus 1500 ms; a send combination passes only with two
                // 1-byte successes in a row.
                wait = getObj().getSendVocMSecDur() * 2 + 500 + 1000;//两倍的时间加上收发休息的时间
                for (i = 0; !quitAutoTest; i++) {
                    end = System.currentTimeMillis();
                    Thread.sleep(100);
                    if (F2fde7.findHead) {
                        logAutoTest("\u63a5\u6536\u6210\u529f");
                        Thread.sleep(500);
                        return true;
                    }
                    if (end - start > wait) {
                        logAutoTest("\u63a5\u6536\u8d85\u65f6\u5931\u8d25");

                        Thread.sleep(500);
                        return false;
                    }
                    if (!showwaiterecv && end - start > wait / 2) {
                        logAutoTest("\u7b49\u5f85\u63a5\u6536");
                        showwaiterecv = true;
                    }
                }
                return false;
            }

            public boolean RecvSendData(int datalen) throws Exception {

                int i, wait;
                boolean showwaiterecv;
                logAutoTest("\u53d1\u9001\u6570\u636eP" + fskPara.PhoneSendBit0Cnt + ",D" +
                        fskPara.DevSendBit0Cnt + "," +
                        fskPara.QdmLen + ","
                        + fskPara.posQDMLen + "," + fskPara.volumn + "bx:" + fskPara.boxing
                        + "\n\u957f\u5ea6" + datalen + "\u5b57\u8282");

                long start, end;
                getObj().SendTestData(datalen, 'T', true); //只发一次数据
                getObj().ResetRecvStatus();

                start = System.currentTimeMillis();
                showwaiterecv = false;
                // Twice the frame time plus 1000 ms for any length; this wait ends only on a reply
                // or the timeout.
                wait = getObj().getSendVocMSecDur() * 2 + 500 + 500;//两倍的时间加上收发休息的时间
                for (i = 0; ; i++) {
                    end = System.currentTimeMillis();
                    Thread.sleep(100);

                    if (getObj().DataReceived()) {
                        logAutoTest("\u63a5\u6536\u6210\u529f");
                        Thread.sleep(500);
                        return true;
                    }
                    if (end - start > wait) {
                        logAutoTest("\u63a5\u6536\u8d85\u65f6\u5931\u8d25");
                        Thread.sleep(500);
                        return false;
                    }
                    if (!showwaiterecv && end - start > wait / 2) {
                        logAutoTest("\u7b49\u5f85\u63a5\u6536");
                        showwaiterecv = true;
                    }
                }
            }

            // Stability rounds: 3 of 3 on both sizes is a pass and exactly 2 of 3 on both is the
            // unstable grade.
            static final int TESTCNT = 3;
            int short_succ = 0;
            int long_succ = 0;

            private void testSL() throws Exception {

                short_succ = 0; //短信
                long_succ = 0; //长信
                int j;
                for (j = 0; j < TESTCNT; j++) {
                    if (RecvSendData(1)) {
                        short_succ++;
                    }
                    if (RecvSendData(300)) {
                        long_succ++;
                    }
                }
            }

            @Override
            public void run() {
                try {
                    int i, j, k, m;
                    int testRes = 2;
                    boolean sendok = false;
                    boolean recvok = false;
                    getObj().backUpVocPara(vpBak);
                    quitAutoTest = false;
                    testFlag = true;

                    if (!sendok) {
                        // The loops end as soon as sendok is set, keeping the first passing
                        // combination; each volume step is applied to the stream through
                        // AdjustVolumn.
                        for (i = 0; i < fskPara.volList.length && !sendok; i++) {//先固定接收信号

                            fskPara.volumn = fskPara.volList[i];
                            getObj().AdjustVolumn();

                            for (m = 0; m < fskPara.qdmTestList.length && !sendok; m++) {
                                fskPara.QdmLen = fskPara.qdmTestList[m];

                                for (j = 0; j < fskPara.pbitTestList.length && !sendok; j++) {
                                    fskPara.PhoneSendBit0Cnt = fskPara.pbitTestList[j];
                                    // The boxing loop has no sendok check; the break leaves it and
                                    // the outer loop headers stop the rest.
                                    for (k = 0; k <= 1; k++) {
                                        fskPara.boxing = k;
                                        if (quitAutoTest) {//quit
                                            return;
                                        }
                                        if (testSend(1)) { //只发一次数据
                                            if (testSend(1)) {
                                                sendok = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (quitAutoTest) {//quit
                                        return;
                                    }
                                }

                            }
                        }
                        if (sendok) {
                            for (i = 0; i < fskPara.FilterCnt.length && !recvok; i++) {
                                fskPara.LBCnt = fskPara.FilterCnt[i];
                                for (j = 0; j < fskPara.DqdmTestList.length && !recvok; j++) {
                                    fskPara.posQDMLen = fskPara.DqdmTestList[j];
                                    for (m = 0; m < fskPara.dbitTestList.length && !recvok; m++) {
                                        fskPara.DevSendBit0Cnt = fskPara.dbitTestList[m];
                                        if (RecvSendData(1)) { //只发一次数据
                                            if (RecvSendData(1)) {
                                                Thread.sleep(500);
                                                logAutoTest("\u6d4b\u8bd5\u7a33\u5b9a\u6027");
                                                recvok = true;
                                                break;
                                            }
                                        }
                                        if (quitAutoTest) {//quit
                                            return;
                                        }
                                    }
                                    //最小的发送去试一下看能否接收
                                    fskPara.QdmLen = 1600;
                                    // Tried after each device lead length whose bit counts all
                                    // failed; this fixed set overwrites the lead length and phone
                                    // bit count found in the send stage, and a pass keeps it.
                                    fskPara.posQDMLen = 50;
                                    fskPara.PhoneSendBit0Cnt = 24;
                                    fskPara.DevSendBit0Cnt = 8;
                                    fskPara.LBCnt = 0;
                                    fskPara.GuDingZero = 1;
                                    fskPara.ZeroValue = 0;
                                    fskPara.bit0_five_bit1_ten = 1;

                                    if (RecvSendData(1)) { //只发一次数据
                                        if (RecvSendData(1)) {
                                            Thread.sleep(500);
                                            logAutoTest("\u6d4b\u8bd5\u7a33\u5b9a\u6027");
                                            recvok = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (sendok && recvok && !quitAutoTest) { //放到上次的测试才能测稳定性
                        Thread.sleep(1000);
                        if (quitAutoTest) {//quit
                            return;
                        }
                        testSL();
                        if (short_succ == TESTCNT && long_succ == TESTCNT) {
                            testRes = 0;
                        } else {
                            // Second chance with longer bits: DevSendBit0Cnt grows by 4 (12 to
                            // 16), PhoneSendBit0Cnt by 4 only while below 16 (12 to 16, but 16
                            // stays 16).
                            fskPara.DevSendBit0Cnt += 4;
                            if (fskPara.PhoneSendBit0Cnt < 16) fskPara.PhoneSendBit0Cnt += 4;
                            if (quitAutoTest) {//quit
                                return;
                            }
                            testSL();
                            if (short_succ == TESTCNT && long_succ == TESTCNT) {
                                testRes = 0;
                            } else {
                                // Exactly 2 of 3 on both sizes is graded unstable but still saved;
                                // anything else fails and restores the backup.
                                if (short_succ == TESTCNT - 1 && long_succ == TESTCNT - 1) {
                                    testRes = 1;
                                } else {
                                    testRes = 2;
                                }
                            }
                        }
                    }
                    if (quitAutoTest) {
                        logAutoTest("close");
                    } else {
                        if (testRes == 0) {
                            fskPara.saveCfgFile();
                            logAutoTest("\u901a\u4fe1\u6210\u529f\n" + fskPara.PhoneSendBit0Cnt + ",D" +
                                    fskPara.DevSendBit0Cnt + "," +
                                    fskPara.QdmLen + "," + fskPara.posQDMLen + ","
                                    + fskPara.volumn + "\u53c2\u6570\u5df2\u4fdd\u5b58" + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + TESTCNT + "\u4e2a");
                        } else if (testRes == 1) {
                            fskPara.saveCfgFile();
                            logAutoTest("\u901a\u4fe1\u4e0d\u7a33\u5b9a\n" + "\u53c2\u6570\u5df2\u4fdd\u5b58" + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + TESTCNT + "\u4e2a");
                        } else {
                            logAutoTest("\u901a\u4fe1\u4e0d\u6210\u529f\n" + fskPara.PhoneSendBit0Cnt + ",D" +
                                    fskPara.DevSendBit0Cnt + "," +
                                    fskPara.QdmLen + "," + fskPara.posQDMLen + ","
                                    + fskPara.volumn + "\n\u6570\u636e\u6536\u5230:" + short_succ + "/" + (TESTCNT + 2) + "\u4e2a"
                                    + "\n\u60a8\u7684\u624b\u673a\u5382\u5bb6\u662f:" + mPhoneCmp
                                    + "\n\u60a8\u7684\u624b\u673a\u578b\u53f7\u662f:" + mPhoneMod
                            );
                            getObj().restorVocPara(vpBak);
                            logAutoTest("fail");
                        }
                        testFlag = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        pt.start();
    }



    /**
     * Upper-cased maker and model, filled by getPhoneType and setTestedPhoneVocPara; null until
     * one of them runs.
     */
    public static String mPhoneCmp = null;
    public static String mPhoneMod = null;
    // delay before playback starts, in milliseconds


	/**
	 * 此类采用单例模式
	 * 事先已调用setWnd函数,否则程序崩溃
	 * */
	
	
    
    
    
	
	public boolean isMusicPlaying(){
		// False while mCurActivity is null.
		boolean ret = false;
		if (mCurActivity != null){
			AudioManager mAudioManager = (AudioManager)getObj().mCurActivity.getSystemService(android.content.Context.AUDIO_SERVICE);		
			ret = mAudioManager.isMusicActive();	
		}
		return ret;
	}
	
	/**
	 * With autoRecClose on, decides after each reply whether recording can stop. Swipe card (3):
	 * result 0 closes and sets recvedICData, results 1, 22 and 100 keep listening, anything else
	 * closes. Commands 5, 6 and 7 keep listening only on result 1; every other command closes.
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
	
	/**
	 * When true, replies run RecControl and the read-number threads stop recording when they
	 * finish.
	 */
	public void setAutoRecClose(boolean s){
		autoRecClose = s;
	}
	
	// 0: audio jack, 1: bluetooth, 3: start the bluetooth connection service
	public boolean Start(int recmodeorBlue) {
		// 0 opens the recorder and starts one decode thread; 1 switches to Bluetooth, stops
		// recording and connects through BlueConn; 3 starts BlueConnService and returns true
		// without changing commMode. Any other value keeps commMode and still opens the recorder
		// as 0 does.
		closeCalled = false;
		boolean ret = false;
		if (recmodeorBlue == 0){
			 setCommMode(0);
			 m_cmd_start_time = System.currentTimeMillis();
		} else {
			if (recmodeorBlue == 1){
				setCommMode(1);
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
		// A second Start while a recording thread exists returns true without starting another;
		// the thread sets the flag back to false on exit.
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
					// Scheduled only while retryOpenRecCnt is below 6, so a recorder that never
					// delivers samples is restarted at most six times.
					if (retryOpenRecCnt < 6){
					     HndDelayThread.postDelayed(CheckRecordingDead, 500);
					}
					while (mMainThreadRunning) {
						if (mDevRec == null)
							break;
						// the first 20 samples of the buffer are left free before the recorded data
						int reclen = mDevRec.read(mRecvFskBuf, 20,
								mRecBufSize);
						if (reclen <= 0) {
							logcat("rec read error");
							break;
						} else {
							recordingBytes += reclen;
							// During playback samples are read and counted but not decoded.
							if (!startDecode){
								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								continue;
							}
							// Logs the read size at most once every 20 seconds when debugRec is
							// on.
							if ((System.currentTimeMillis() - start) >    10000 * 2 && debugRec) {
								
								HXPos.logcat("record data len:" + reclen);
								start = System.currentTimeMillis();
							}
							mFskDecode.findDataWave(mRecvFskBuf, 20, reclen);
						}

					}
				} else {
					// The recorder refused to start: MSG_START_REC_FAIL (25) is posted and the
					// cleanup below still runs.
					HXPos.getObj().SendMsgWithStr(25, "");
					logcat("startRecording state!=AudioRecord.RECORDSTATE_RECORDING ERROR");
					logcat("启动录音失败");
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Cleanup runs on every exit path, so the next Start(0) can open a new recorder
				// and thread.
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
	

	
	
	/**
	 * One parsed reply; Parse fills only the fields present in the frame and leaves the rest null,
	 * so readers must check each one.
	 */
	public static class PosData{
		/**
		 * Byte 2 of the reply frame.
		 */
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
		
		/**
		 * One bit per big-data packet from the top bit of byte 0; 0 marks a packet the device
		 * lacks.
		 */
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
		/**
		 * String values of field types 50 to 79, keyed by type minus 50; non-null in any PosData
		 * that Parse returns.
		 */
		public Map<Integer, String> yeepayData;
		public byte[] batLeft;
		public byte[] memory;
		public byte[] fkey;
		/**
		 * Byte 1 of the reply frame; the big-data and PBOC threads accept only 0x31.
		 */
		public byte cmdType;
		public byte[] posPara;
		public byte[] bigDataCRC;
		public byte[] desData;
		public byte dataType;
		
		
		public byte[] aids;
		public byte[] errinfo;
		/**
		 * The frame array itself as received, not a copy.
		 */
		public byte[] rawData;

		/**
		 * Builds a multi-line summary of the non-null fields: text fields decoded as GBK, binary
		 * ones as hex; only some fields are included.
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
				// The key value is appended like the other fields.
				res += "快捷键:"+Util.toHex(fkey[0]) + "\n";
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
				 
				// Bytes 00 00 10 00 give 1048576.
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
	 * Voice relies on headPhonePluged, which only reflects the headset receiver or the value
	 * forced by initWithOutDectectMicPlugIn.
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
	 * Also switches the transport to Bluetooth.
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
	 * Switches to Bluetooth and stops recording before the scan starts.
	 */
	public boolean StartScanBlue(){
		setCommMode(1);
	    closeRec();
	    BlueConn.getObj().setWnd(mCurActivity);
	    return BlueConn.getObj().ScanPos();
	}
}
