package com.syberex.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Message;
import android.util.Log;
import com.syberex.sdk.listener.PosEvent;

public class HXPos {
	private static HXPos _self = null;
	
	public static String mPhoneCmp; 
	public static String mPhoneMod;
	public static String mAndroidVer;
	private int mLastVol; 
	
	
	public static PosEvent mFskEvent;
	
	public boolean headPhonePluged;
	private static int commMode = 0;
	static HeadPhoneService mHeadPhoneService = null; 

	public static boolean debug = true;// 是否输出调试信息
	
	// Applies the audio link parameters known for this phone; returns false when the model is not listed
	public static boolean setTestedPhoneVocPara() {
		boolean isTested= false;
		
		mAndroidVer = android.os.Build.VERSION.RELEASE;
		dlog("voc", "android ver="+mAndroidVer);
		
		// Uppercasing both build strings lets every comparison below use uppercase literals,
		// whatever case the device reports.
		mPhoneCmp = android.os.Build.MANUFACTURER.toUpperCase();		
		mPhoneMod = android.os.Build.MODEL.toUpperCase();
		dlog("voc",mPhoneCmp+"_"+mPhoneMod);
		
		// These two checks run before any version test, so they apply on every Android release.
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
				// QdmLen and boxing are set for every SAMSUNG model before the model is tested.
				// They stay set even when no model matches and the method returns false.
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
				// This XIAOMI default stays in place for unmatched models, which then return
				// false.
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
					// YULONG models other than COOLPAD8720Q keep this value but do not return
					// here, so they fall through to the final checks.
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
		
		
		// On 5.0 this shared baseline is written first. The maker branches below then override
		// parts of it, so it must stay ahead of them.
		if (isAndroidVer50()) {
			fskPara.posQDMLen = 50;

			fskPara.QdmLen = 1600;
			fskPara.PhoneSendBit0Cnt = 24;
			fskPara.DevSendBit0Cnt = 8;
			fskPara.LBCnt = 0;
			fskPara.GuDingZero = 1;
			fskPara.ZeroValue = 0;
			fskPara.bit0_five_bit1_ten = 1;
			
			
			// GIONEE models other than GN9000 keep the 5.0 baseline plus these two overrides and
			// then reach the final checks. They return false unless matched there.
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

		
		// These models are checked after both blocks, so their setting adds to whatever a matching
		// branch above already wrote.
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

	public static void logcat(String log) {
		if (debug) {
			Log.i("hxpos", log);
		}
	}

	/**
	 * The timestamp is prefixed and its first six digits dropped. A 13-digit millisecond value
	 * keeps its last 7 digits, and the whole message is cut to 40 characters. The tag argument is
	 * never used; everything is logged under "hxpos".
	 */
	public static void dlog(String tag, String log) {
		if (debug) {
			Log.i("hxpos", log);
			String s = (new StringBuilder(String.valueOf(System
					.currentTimeMillis()))).append(log).toString();
			// This assumes the millisecond value has at least six digits, or substring throws.
			s = s.substring(6);
			Message msg = new Message();
			msg.what = 2;
			msg.obj = s.substring(0, s.length() <= 40 ? s.length() : 40);
			mHnd.sendMessage(msg);
		}

	}

	/**
	 * Unlike dlog, this uses the caller's tag and allows up to 80 characters.
	 */
	public static void Log3(String tag, String s) {
		if (debug) {
			Log.i(tag, s);

			Message msg = new Message();
			msg.what = 2;
			msg.obj = s.substring(0, s.length() <= 80 ? s.length() : 80);
			mHnd.sendMessage(msg); 
		}
	}

	/**
	 * This always sends, even when debug is off, and the text is not truncated.
	 */
	public static void info(String s) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = s;
		mHnd.sendMessage(msg);
	}


	/**
	 * This does nothing until setWnd has stored an activity. The (int) cast truncates: a maximum
	 * of 15 at volumn 0.666666667 gives 10.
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
	 * The previous music volume is stored in mLastVol before it is overwritten.
	 */
	public void MaxVolumn(Context ctx) {
		AudioManager am = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);
		mLastVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		int nMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) ( nMaxVol * fskPara.volumn), 0);
	}

	public void setListener(PosEvent event) {
		mFskEvent = event;
	}

	public void setWnd(Context ce) {
		// This requires an instance already created by initWithOutDectectMicPlugIn, since _self is
		// otherwise null. The cast below also requires ce to implement PosEvent, or it throws
		// ClassCastException.
		_self.mCurActivity = ce;
		mFskEvent = (PosEvent) ce;
		TPos.getObj().mCtx = ce;

		// Mode 0 uses headset-plug detection. Any other mode hands the context to BlueConn
		// instead.
		if (getCommMode()==0){
			hookMicPlugDetext(ce);}
		else{	 	
			BlueConn.getObj().setWnd(ce);		
		}
	}

	public static HXPos getObj() {
		return _self;
	}

	/**
	 * The static registed flag keeps the receiver from being registered twice. Registering on the
	 * application context ties it to the application rather than to the passed activity.
	 */
	public void hookMicPlugDetext(Context context) {

		if (mHeadPhoneService == null) {
			// The flag is cleared whenever a new receiver object is made, so that object does get
			// registered.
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
	 * The instance is created once and reused. Each call still replaces the listener, reapplies
	 * the parameters and overwrites the mode.
	 */
	public static HXPos initWithOutDectectMicPlugIn(
			PosEvent p, int mode) {
		if (_self == null) {
			_self = new HXPos();
		}

		mFskEvent = p;
		if (!HXPos.setTestedPhoneVocPara()) {

			// The config file is read only when no built-in entry matched. Built-in values take
			// precedence over the file.
			if (fskPara.isCfgFileExists()) {
				fskPara.readCfgFile();
				HXPos.logcat("vcommpara is read from cfgfile");
			}
		} else {
			HXPos.logcat("vcommpara is set in sdk");
		}
		HXPos.logcat("vcommpara:" + fskPara.getStrCommPara());
		
		getPhoneType();
		// commMode is set after getPhoneType, so anything called earlier in this method still sees
		// the previous mode.
		commMode = mode;
		
		// The headset is recorded as plugged without checking, which is what "WithOut" detection
		// in the method name refers to.
		getObj().headPhonePluged = true;
		return _self;
	}
}
