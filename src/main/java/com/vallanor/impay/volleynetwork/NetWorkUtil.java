/*
 * Checks connectivity and asks the user to act when the network is missing or unsuitable.
 * checkNetwork first calls isNetWorkStatus, which offers wireless settings or quitting when no
 * network is available. If a network exists but is not Wi-Fi, isCMWAP inspects the access point
 * name, and for a WAP one checkNetwork shows a warning and reports failure. Both dialogs are kept
 * in dlg1 and dlg2 so that a CLOSEDIALOG message to mNetWorkHandler can dismiss whichever is
 * showing.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.vallanor.impay.ui.rennemex.R;

public class NetWorkUtil{

	private Context mContext;
	private Dialog dlg1 = null;
	private  Dialog dlg2 = null;
	 public static final int CLOSEDIALOG = 0X8631;
	 /**
	  * Created with the no-argument constructor, so it is bound to the looper of the thread that
	  * constructs this object.
	  */
	 public Handler mNetWorkHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CLOSEDIALOG:

					if (dlg1.isShowing()) {
						dlg1.dismiss();
					}
					if (dlg2.isShowing()) {
						dlg2.dismiss();
					}
					break;
				}
			}
		};
	
	/**
	 * 初始化Dlg对象
	 */
	public NetWorkUtil(Context context) {
		this.mContext = context;
		 // Placeholder dialogs let the handler call isShowing before any real dialog exists; each
		 // show() call later replaces one of them.
		 dlg1 = new Dialog(mContext);
		 dlg2 = new Dialog(mContext);
	}
	/**
	 * 判断网络连接状态
	 */
	public boolean checkNetwork() {
		boolean result = false;
		// 获取并判断可用的网络连接
		result = isNetWorkStatus();
		if (result) {
			// 手机已经连接...
			// 获取当前网络信息
			boolean wapStatus = isWIFI();
			// A Wi-Fi connection skips the WAP check, so result stays true.
			if (!wapStatus) {
				// 判断联网方式，这里判断是否以wap联网
				if (isCMWAP()) {
					result = false;
					AlertDialog.Builder b1 = new AlertDialog.Builder(mContext)
							.setTitle(R.string.hint_info)
							.setMessage(R.string.msg_error_wap_used)
							.setPositiveButton(
									R.string.button_confirm_btc,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									});
					dlg1 =  b1.show();
				}
			}
		}
		return result;
	}

	/**
	 * 判断是否连接了网络
	 * 
	 * @return true网路连接OK，false网络无连接
	 */
	private boolean isNetWorkStatus() {
		// 检查可用的网络
		boolean NetWorkIsOk = false;
		// 获取网络连接管理的对象
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		cwjManager.getActiveNetworkInfo();

		if (cwjManager.getActiveNetworkInfo() != null) {
			// 判断当前网络是否已经连接
			NetWorkIsOk = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		if (!NetWorkIsOk) {
			final AlertDialog.Builder b2 = new AlertDialog.Builder(mContext).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
			// Choosing yes opens wireless settings through startActivityForResult with request
			// code 0; choosing no finishes the Activity and ends the whole process with
			// System.exit, so mContext must be an Activity.
			b2.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					Intent mIntent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					((Activity) mContext).startActivityForResult(mIntent, 0);

				}
			}).setNeutralButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					((Activity) mContext).finish();
					System.exit(0);
				}
			});
			dlg2 = b2.show();
		}
		return NetWorkIsOk;
	}

	private boolean isCMWAP() {
		boolean flag = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = conManager.getActiveNetworkInfo();
		// The access point name is lower-cased before matching, so "CMWAP" or "CTWAP" anywhere in
		// it counts as WAP.
		if (netWrokInfo != null && netWrokInfo.isAvailable()) {
			// 获取当前网络信息
			NetworkInfo info = conManager.getNetworkInfo(0);
			// 获取当前网络接入点
			String currentAPN = info.getExtraInfo();
			if (currentAPN != null) {
				if (currentAPN != "") {
					// 使用wap上网
					if (currentAPN.toLowerCase().indexOf("cmwap") != -1 || currentAPN.toLowerCase().indexOf("ctwap") != -1)
						flag = true;
				}
			}

		}

		return flag;
	}

	private boolean isWIFI() {
		// Returns true only when the active network is available and of type TYPE_WIFI; a missing
		// manager, no active network or any other type gives false.
		boolean flag = true;
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				int netType = info.getType();

				if (netType != ConnectivityManager.TYPE_WIFI) {
					flag = false;
				}
			} else {
				flag = false;
			}

		} else {
			flag = false;
		}

		return flag;
	}

}
