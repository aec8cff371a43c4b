/*
 * Reads the authFlag value from the private SETTINGINFOS preferences, defaulting to "0" when
 * absent. From it, the methods decide whether verification passed, whether the flag is B, what
 * status text to show, and which screen to open next. showRealNameAuthDialog asks the user first,
 * then hands off to certificationStep. Each method rereads the preference on every call.
 */
package com.vallanor.impay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.activity.UploadIDActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.rennemex.R;

public class AuthFlagUtil {
	
	/**
	 * Returns true only for flags 3 and D.
	 */
	public static boolean isPass111(Context con) {
		boolean pass = false;
		
		SharedPreferences sharedPreferences = con.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// If the stored value is not a String, getString throws and the empty string stays; it
		// matches no flag, so the result is false.
		String authFlag="";
		try {
			authFlag = sharedPreferences.getString("authFlag","0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (authFlag.equals("3") || authFlag.equals("D")) {
			pass = true;
		}
		
		return pass;
	}
	
	/**
	 * Returns true only for flag B.
	 */
	public static boolean isBackUser(Context con) {
		boolean back = false;
		
		SharedPreferences sharedPreferences = con.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		String authFlag="";
		try {
			authFlag = sharedPreferences.getString("authFlag","0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if ("B".equals(authFlag)) {
			back = true;
		}
		
		return back;
	}
	
	/**
	 * Flags 0 and 1 share one text, as do 2, 5 and 6; 3 and 8; and 4, 7 and C. Any other value,
	 * including B and the empty string, returns an empty string.
	 */
	public static String getStatus(Context con) {
		
		SharedPreferences sharedPreferences = con.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		String authFlag="";
		try {
			authFlag = sharedPreferences.getString("authFlag","0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String remark = "";
		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
		} else if (authFlag.equals("1")) {
			remark = "请完成实名认证";
		} else if (authFlag.equals("2") || authFlag.equals("5") || authFlag.equals("6")) {
			remark = "正在认证...";
		} else if (authFlag.equals("3") || authFlag.equals("8")) {
			remark = "认证通过";
		} else if (authFlag.equals("4") || authFlag.equals("7")) {
			remark = "认证失败";
		} else if (authFlag.equals("C")) {
			remark = "认证失败";
		} else if (authFlag.equals("D")) {
			remark = "信用卡认证通过";
		} else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
		}
		
		return remark;
	}
	
	/**
	 * Flags 0 and 1 open the ID upload screen. Flags 4 and E, and the status flags listed in the
	 * next branch, open the status screen with the flag as the authFlag extra. Flag B shows a
	 * dialog. Any other value, including the empty string left after a read failure, does nothing.
	 */
	public static void certificationStep(Activity  con) {
		SharedPreferences sharedPreferences = con.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		String authFlag="";
		try {
			authFlag = sharedPreferences.getString("authFlag","0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (authFlag.equals("0")) {

				Intent it = new Intent(con, UploadIDActivity.class);
				con.startActivity(it);

			
		} else if (authFlag.equals("1")) {
				Intent it = new Intent(con, UploadIDActivity.class);
				con.startActivity(it);
			
		} else if (authFlag.equals("4") || authFlag.equals("E")) {
			Intent it = new Intent(con, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			con.startActivity(it);
		} else if (authFlag.equals("2") || authFlag.equals("3")
				|| authFlag.equals("5") || authFlag.equals("6")
				|| authFlag.equals("7") || authFlag.equals("8")
				|| authFlag.equals("C") || authFlag.equals("D")) {
			
			Intent it = new Intent(con, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			con.startActivity(it);
			
		} else if (authFlag.equals("B")) {
			// The cancel button has no listener, so it only closes the dialog. The positive button
			// opens the dialer with Constants.SERVICE_TEL.
			new AlertDialog.Builder(con)
					.setTitle(cn.lansatec.libproject.R.string.app_name)
					.setIcon(R.drawable.icon)
					.setMessage("您的账户存在安全风险，暂时无法使用。请咨询客服。")
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() {
						@SuppressLint("InlinedApi")
						public void onClick(DialogInterface dialog, int whichButton) {
							Uri uri = Uri.parse("tel:"+Constants.SERVICE_TEL);
							Intent intent = new Intent(Intent.ACTION_DIAL,uri);
							con.startActivity(intent);
							// The calling activity closes once the dialer intent has been started.
							con.finish();
						}
			}).show();
		}
	}
	
	
	/**
	 * The dialog cannot be cancelled by back or an outside touch, so the user must choose a
	 * button. Only the positive one continues to certificationStep; the negative one just closes
	 * the dialog.
	 */
	public static void showRealNameAuthDialog(final Activity con, String message) {
		Dialog alertDialog = new AlertDialog.Builder(con)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_lijirenzheng,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								AuthFlagUtil.certificationStep(con);
							}
						})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		alertDialog.show();
	}
}
