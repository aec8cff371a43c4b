/*
 * Reacts to headset plug broadcasts by keeping HXPos's headPhonePluged flag up to date. When
 * HXPos's comm mode is 0, it also starts or stops the audio link and posts plugged or unplugged
 * messages to HXPos.mHnd. On plug-in, the start is deferred to a background thread so warm-up
 * playback can run first, and PosInsertTime then records when the plugged message was sent.
 */
package com.syberex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadPhoneService extends BroadcastReceiver {
	public static boolean  registed=false;
	public static long  PosInsertTime=0;
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			int headsetState = intent.getExtras().getInt("state");
			int microphone = intent.getExtras().getInt("microphone");
			HXPos.logcat("headsetState:" + headsetState + "   microphone:"
					+ microphone);
			if (headsetState == 0) {  //无耳机插入
				if (HXPos.getObj().getCommMode() == 0) {
					HXPos.getObj().closeRec();
					HXPos.mHnd.sendEmptyMessage(HXPos.MSG_POS_UNPLUGGED);
					HXPos.getObj().headPhonePluged = false;
				}
				HXPos.getObj().headPhonePluged = false;
			} else if (headsetState == 1) {
				if (microphone == 1) {// 有麦克风
					HXPos.getObj().headPhonePluged = true;
					if (HXPos.getObj().getCommMode() == 0) {
							HXPos.getObj().warmUpPlay();
							new Thread(){
								@Override
								public void run() {
									try {
										// Waits 50 ms plus the encoder's data duration before
										// Start(0) so the warm-up playback finishes first; an
										// interrupt only cuts the wait short.
										int wmsec=50+HXPos.getObj().mFskEncode.GetDataMSec();
										Thread.sleep(wmsec);
										HXPos.logcat("等待"+wmsec+"毫秒通知耳机插入");
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									HXPos.getObj().Start(0);
									HXPos.mHnd.sendEmptyMessage(HXPos.MSG_POS_PLUGGED);
									PosInsertTime=System.currentTimeMillis();
								}
							}.start();
					}
				}
			}
		}
	}
}
