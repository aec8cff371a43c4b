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

public class HXPos 
{
	//特殊手机型号的录音参数
	private static HashMap<String,fskPara> Mobiles = new HashMap<String,fskPara>();

	public static OnWarnAndHint fskSendEvt = null;

	//录音线程遇不到数据流退出时,回调的事件
	public static OnReadNoFail onRecrodThreadQuit = null;
	
	//录音失败回调的事件
	public static OnStartRecordFail evt_startRecordFail = null;

	//读卡号失败回调的事件
	private static OnReadNoFail evt_onReadNoFail = null;
		
	/**
	 * The MSG_* values share the Handler's "what" space with FSK_LOG, FSK_SEND_OK,
	 * FSK_SEND_RECV_LOG and F2F_AUTOTEST_MSG. All case labels in one switch must differ, so a new
	 * code must not reuse any of them.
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
	 * These are also Handler message codes (2, 7, 8). They must stay distinct from every MSG_*
	 * value handled in the same switch.
	 */
	public static final int FSK_LOG                 = 2;
	public static final int FSK_SEND_OK             = 7;
	public static final int FSK_SEND_RECV_LOG       = 8;
	
	public static final int ERR_IC_RETURN_DATA      = 21;
	public static final int ERR_CONFIRM             = 1;   //不认可
	public static final int ERR_ZUHE_RETDATA_OVERFLOW=11;  //组合指令命令返回值太大
	public static final int ERR_RPINT_LEN_OVER_FLOW = 9;   //打印长度溢出
	public static final int ERR_CMD_NOT_SURPPORT_IN_ZUHE=10; //在组合指令中含有不允许的指令
	public static final int ERR_BUSY                 =12; //忙
	public static final int ERR_NO_PAPER             =2;   //没纸
	public static final int ERR_SWIPE_CARD           =22;  //刷卡未成功
	
	
	public static final int COMM_VOC       = 0;  //通讯方式:语音方式
	public static final int COMM_BLUE              = 1;     //通讯方式:蓝牙智能设备
	
	/**
	 * The card types are bit values (1 and 2), so both can be combined in one byte.
	 */
	public static final int CARD_TYPE_IC                            = 0x01;
	public static final int CARD_TYPE_MAG                           = 0x02;

	/**
	 * These values are not contiguous (3 is skipped), so they must not be treated as a range.
	 */
	public static final int IC_SRC_LKT  = 0;
	public static final int IC_SRC_IC   = 1;
	public static final int IC_SRC_PSAM = 2;
	public static final int IC_SRC_CPU  = 4;
	
	public static final int MODE_VOC = 0;		//语音方式 
	public static final int MODE_BLUE   =1;
	public static final int MODE_BLUE_CLEARCONNECITON_THEN_CONNECT = 2;
	public static final int MODE_BLUE_RUN_IN_SERVICE =  3;
	
	public static boolean ContPlay55Flag=false;

	public static boolean isDataWaveReceived=false;
	
	/**
	 * Declared final without an initializer, so every constructor must assign both values exactly
	 * once.
	 */
	public  final byte USER_INPUT_CELLPHONE;
	public  final byte USER_INPUT_BANKCARD;
	public static byte[] curRecvedVocData=null;
	
	//语音数据MAC密钥
	public static final byte[] gVocDataMacKey = {0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
	
	//用于记录手机类型和操作系统
	public static String mPhoneMod;
	public static String mPhoneCmp;
	public static String mAndroidVer;
	
	
	//注册事件，在本类中，检查到刷卡结果后都会向上报
	public static PosEvent mFskEvent = null;
	
	
	private  long   m_cmd_start_time;
	private  int    m_cmd_timeout_ssec;
	
	//BIGDATA有关定义
	public static final  byte FIELD_BIGDATA_CRC     =36;
	
	/**
	 * Money is passed as a numeric value, not as a tagged field, so its number can share range
	 * with field numbers.
	 */
	public static final  int FIELD_MONEY           =3;  //金额是数值定义,不是域定义
	public static final  int FIELD_PASS_ENCRYPT    =2;
	public static final  int FIELD_CARD_MINGWEN    =1;
	
	public static final  byte TRADE_YUE             =1;
	public static final  byte TRADE_XIAOFEI         =0x22;
	
	/**
	 * These values are not contiguous (3 is skipped), so they must not be treated as a range.
	 */
	public static final  byte DES_TRACK_NONE               = 0;
	public static final  byte DES_TRACK23_IC_LAST8_BYTES   = 1;
	public static final  byte DES_TRACK23_ALL              = 2;
	public static final  byte DES_TRACK23_IC_ALL           = 4;
	public static final  byte DES_TRACK23_LAST8_BYTES      = 5;
	
	private boolean mMainThreadRunning;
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
	public static final int ERR_NO_CERT_DATA    =32; 
	public static final int ERR_TIME_OUT        =5;
	public static final int ERR_TMK_INDEX       =28;
	public static final int ERR_WRONG_RANDOM_LEN=27;
	public static final int ERR_KEY_INDEX_OVER_FLOW=26;
	public static final int ERR_KEY_CNT         =29 ;
	public static final int ERR_FLASH_LOW_ON_SPACE =30 ;
	public static final int ERR_POS_PULL_OUT    =34 ;
	public static final int ERR_WRONG_FLASH_DATA_TYPE=25; //按指定类型写FLASH失败
	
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
	
	public static final  int BIGBUF_PROG= 0;
	public static final  int BIGBUF_CERT= 1;
	public static final  int BIGBUF_BANKPARA= 2;
	
	public static final  int SUCC_SAVE_CERT_PARA=200;
	public static final  int SUCC_SAVE_BIG_DATA = 201;
	public static final  int SUCC_SAVE_BANK_PARA = 202;
	
	public static final  int BIG_DATA_SENDOK	= 0;
	public static final  int BIG_DATA_SENDING	=1;
	public static final  int BIG_DATA_SENDFAIL	= 2;
	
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
	/**
	 * The alive probe is command 1, and its reply arrives as CMD_TEST_BLUETOOTH_ALIVE_ACK (0x20).
	 */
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
	/**
	 * CMD_STOP_SWIPER has the same byte value as CMD_TEST_PAK. A received command byte alone
	 * cannot tell the two apart.
	 */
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
	
	public static final  byte  CMD_RESEND                 = 0x6A;  //将当前的数据再送出去


	public static final  byte  CMD_BEEP                 = 0x69;
	
	public static final  byte CMD_CHECK_PROG_CODE = 0x36;
	
	public static final byte CMD_UPDATE_PBOC_PARA = 0x35;
	
	public static final  byte CMD_YEEPAY_SAVE_DATA        = 0x38;
	public static final  byte CMD_YEEPAY_READ_DATA        = 0x39;
	public static final  byte CMD_YEEPAY_DESPIN           = 0x37;
	public static final  byte CMD_YEEPAY_SAVE_TMK        = 0x3a;
	public static final  byte CMD_YEEPAY_INC_FLOWNO       = 0x3b;
	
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
	
	public static final  byte FIELD_MISS_PAK               =34;  //上次的命令包
	public static final  byte FIELD_BAT_LEFT               =37;  //电池电量信息
	
	public static final  byte FIELD_8583_PAK               =25;
	public static final  byte FIELD_8583_MAC               =26;
	/**
	 * Unlike the neighbouring byte fields, this field number is an int.
	 */
	public static final  int  FIELD_8583_55                =20;
	
	
	/**
	 * These local errors are negative, so they never overlap the positive device error codes
	 * above.
	 */
	public static final int CMD_ERR_PARAM_ERROR              = (-1);
	public static final int CMD_ERR_SWIPER_NOT_PLUGEED       = (-2);
	public static final int CMD_ERR_READ_NO_THREAD_ALREADY_RUNNING = (-3);
	
	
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
	
	public static final int NO_INTERNET            = 1; 
	/**
	 * F2F_AUTOTEST_MSG (4) is handled in the message switch alongside MSG_* codes, so it must not
	 * collide with them. The other F2F values are not handled there.
	 */
	public static final int F2F_AUTOTEST_MSG = 4;  
	public static final int F2F_ERROR = 5;  
	public static final int F2F_AUTOTEST_OK = 1;  
	public static final int F2F_AUTOTEST_FAIL = 3;  
		
		
	//commMode 0-走音频线通信，1-走蓝牙通信
	private static int commMode = 0;    

	
	
	public Context mCurActivity = null;
	/**
	 * The single instance reached by the static handler for dialogs. It stays null until one is
	 * assigned.
	 */
	private static HXPos _self  =  null;

	/**
	 * Obtained during class initialisation, so the PBOC object exists before any HXPos method
	 * runs.
	 */
	public static PBOC pboc = PBOC.getObj();

	static HeadPhoneService mHeadPhoneService = null;

	//读卡号返回的数据先暂存,收到MSG_READ_NO后再回调出去
	private static byte[] cmd_read_no_ret_data;
	private static int mOutBufSize;
	static int recvSeqNo2;

	private int mLastVol;
	
	/**
	 * Created with the no-argument constructor, so this Handler binds to the Looper of whichever
	 * thread first loads HXPos. Every callback below runs on that thread, so the class should
	 * first be touched from the UI thread.
	 */
	public static final  Handler mHnd=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{    
			switch (msg.what)
			{
				
			case MSG_CLOSE_VOC_DEVICE:
				//--- pos拨出,自关闭
				getObj().CloseDev();
				break;
				
			case MSG_SHOW_TEST_VOC_DLG:
				// _self may still be null if no instance exists yet. Any failure while showing the
				// dialog is swallowed so the handler keeps running.
				try{
					if(_self!=null)
						_self.showAutoTestHintDlg();
				}catch(Exception e){};
				break;
				
			case 	MSG_START_REC_FAIL:
				  //通知用户录音启动失败！
				  if(evt_startRecordFail!=null)
					  evt_startRecordFail.onStartRecordFail();
				  break;
				 
			case MSG_RECV_STATUS_OK:
				// Incoming frames are dropped while testFlag is set or after close has been
				// requested. Listeners therefore never see data during a test or while shutting
				// down.
				if(mFskEvent!=null && !testFlag && !closeCalled )
				{
					
					byte[] buf =(byte[])msg.obj;
					// With autoRecClose on, the command byte (buf[1]) and the following byte
					// (buf[2]) are passed to RecControl before the frame is dispatched. The length
					// check keeps index 2 in range.
					if(autoRecClose)
					{
						if(buf.length>2)
						{
					    	getObj().RecControl(buf[1], buf[2]);
					    }
					}
					
					// A read-number response is held back instead of being delivered here. Only a
					// later MSG_READ_NO hands it to the listener, so the two messages must arrive
					// in that order.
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
				// A duration of 0 is Toast.LENGTH_SHORT. mCurActivity must be set, or the toast
				// has no context.
				Toast.makeText(getObj().mCurActivity, "保存录音完成", 0).show();
				
				break;
				
			case MSG_POS_UNPLUGGED:
				if(mFskEvent!=null)
					mFskEvent.OnPosConnect(false);
				break;
				
			case MSG_RECV_FSK_ERROR:
				// A decode error is reported as result 1 with no data. Listeners must check the
				// result code before touching the buffer.
				if(mFskEvent!=null)
					mFskEvent.onRecvData(1,null);
				break;
			case MSG_UPDATE_PBOC_CERT:
				//--- 表示证书更新完成
				if(mUpdatePBOCCertListener!=null)
					mUpdatePBOCCertListener.onFinish(msg.arg1);
				break;
			case MSG_BIG_DATA_FINSIH:
				
				//--- 表示大数据发送完成
				if(mbigDataEvent!=null)
					mbigDataEvent.OnFinish(msg.arg1);
				break;
				
			case MSG_BIG_DATA_PROGRESS:
				
				if(mbigDataEvent!=null)
					mbigDataEvent.OnProgress(msg.arg1,msg.arg2);
			
				break;
				
			case MSG_READ_KSN_FAIL:
				if(evt_onReadNoFail!=null)
				{
					 // For this message, msg.obj must be a String, or the cast throws on the
					 // handler thread.
					 String obj = (String)msg.obj;
					 evt_onReadNoFail.onFail(obj);
				}
			    break;	
				
			case MSG_READ_NO:
				// This delivers whatever was last cached by MSG_RECV_STATUS_OK. If no read-number
				// frame has arrived since class load, the listener receives null with RESULT_OK.
				if(mFskEvent!=null && !testFlag && !closeCalled) {
					//将原来暂存的数据回调出去
					mFskEvent.onRecvData(RESULT_OK, cmd_read_no_ret_data);
				}
			break;

			case FSK_SEND_OK:
				if(fskSendEvt!=null)
				{
					  fskSendEvt.onSendFinish();
				
				}
				
				break;
				
			case 	FSK_LOG:	
				if(mFskEvent!=null)
				{
					//写日志
					  String obj = (String)msg.obj;
					  mFskEvent.OnLogInfo(obj);
				}
				 
				break;
			case 	FSK_SEND_RECV_LOG:
				if(fskSendEvt!=null)
				{
					String errInfo= (String)msg.obj;
					fskSendEvt.onLog(errInfo);
				}
					 
				break;
			// "close" and "fail" both just dismiss the dialog. Any other text replaces the dialog
			// message, so the sender must have created mpDialog on _self before posting.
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

	public static boolean debug = true;
	public static boolean debugRec = true;
	public static boolean testFlag = false;
	public static boolean EnableReSend = false;
	public static int PRE_BUF_SIZE = 20;
	public static boolean askForResend = true;
	public static int askForReSendCnt = 0;
	public static RecordPCM rpcm = new RecordPCM();
	static boolean startDecode = true;
	/**
	 * Checked by the handler on every received frame. Once set, data and read-number callbacks
	 * stop.
	 */
	private static boolean closeCalled = false;
	public static byte PHZ = 2;
	public static boolean quitAutoTest = false;
	public static boolean snNoRecved = false;
	public static boolean resendFlag = false;
	public static Thread thread_sendreadno = null;
	public static String errMsg = "";
	public static boolean recvedSwipeCardAck = false;
	private static boolean stopSendBigBuf = false;
	static int sendPakSeq = 0;
	public static boolean blockRecv = false;
	private static boolean autoRecClose = false;
	public static int recordingBytes = 0;

	public String TradeCardNo;
	public String TradeMoney;
	private byte[] bigBuf;
	private int bigBufPakCnt;
	private int bigBufPakSeq;
	private int bigBufSendSucc;
	int bigBufType;
	int ds;
	private int mRecBufSize;
	public ProgressDialog mpDialog;
	public ISO8583 req;
	public ISO8583 ret;
	private byte updatePBOCParaType;
	public boolean testSpeedFlag = true;
	/**
	 * Final and unset here, so the constructor fixes the command buffer limit once per instance.
	 */
	private final int MAX_CMD_BUF_LEN;
	private AudioRecord mDevRec;
	private AudioTrack mDevTrk;
	/**
	 * Atomic so the recording thread and the caller can test and flip it without a lock.
	 */
	AtomicBoolean notStartRecording;
	public F2fen2 mFskEncode;
	public F2fde7 mFskDecode;
	public boolean headPhonePluged;
	/**
	 * OK and FAIL are per-instance finals and must be set in the constructor, unlike the static
	 * result constants.
	 */
	public final int OK;
	public final int FAIL;
	public boolean showHintDlg;
	public boolean swithCloseBlue;
	private Thread thread_rec;
	public int ThreadSendReadNoRunning;
	private int WAIT_READNO_TIMER;
	
	byte[] reSendSwipeCardCmd=null;
	int   reSendSwipeCardCmdPos=0;
	

	private static OnUpdatePBOCParaListener mUpdatePBOCCertListener;
	private static BigDataListener mbigDataEvent=null;
	

	public static final int UNTESTED=2;
	public static final int TESTED=0;
	
}
