/*
 * Reacts to a server update status. Statuses 0 and -1 show a toast, 1 and 2 show an optional
 * update dialog (status 1 is skipped on the login screen), and 3 shows a forced dialog. Confirming
 * opens the download link in a viewer and finishes the current activity, except on the main menu
 * when the update is not forced.
 */
package com.vallanor.impay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.activity.MainMenuActivity;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.ui.rennemex.R;

public class UpdateHelper {

	private AlertDialog.Builder builder;
	private String version = "";
	private String updateUrl = "";
	private String updateInfo = "";
	/**
	 * Kept in a field so the confirm handler can see whether the latest status was forced; the
	 * initial -2 matches no case.
	 */
	private int updataStatus = -2;

	public UpdateHelper() {
		super();
	}

	public void upDateClient(Context context, UpdateInfo updateInfo) {
		if (null != updateInfo) {
			version = updateInfo.getVersion();
			updateUrl = updateInfo.getDownload_link();
			this.updateInfo = updateInfo.getMessage();
			updataStatus = updateInfo.getUpdate_status();

			// Any other status does nothing.
			switch (updataStatus) {

			case 0:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.text_more_update_version_info),
						Toast.LENGTH_SHORT).show();
				break;

			case -1:
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.text_more_update_version_info),
						Toast.LENGTH_SHORT).show();
				break;

			case 1:
				// 登录界面不提示更新弹窗
				if (!(context instanceof LoginActivity)) {
					showUpdateDialog(context, false, version, updateUrl,this.updateInfo);
				}
				break;

			case 2:
				showUpdateDialog(context, false, version, updateUrl,this.updateInfo);
				break;

			case 3: // 强制更新
				showUpdateDialog(context, true, version, updateUrl,this.updateInfo);
				break;
			}

		}
	}

	/**
	 * The context must be an Activity, because the confirm handler casts it in order to finish it.
	 */
	private void showUpdateDialog(final Context context,
			boolean isMustUpdate, final String version, final String updateUrl,String updateInfo) {

		builder = new AlertDialog.Builder(context);
		builder.setTitle("提示信息");
		builder.setMessage("检查到新版本:V" + version + "\n"+updateInfo+"\n\n是否立即更新？");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {					// 确定
					public void onClick(DialogInterface dialog, int whichButton) {
						Uri uri = Uri.parse(updateUrl);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
						if ((Activity) context instanceof MainMenuActivity) {	// 强制更新则关闭应用
							if (3 == updataStatus) {
								((Activity) context).finish();
							}
						} else {
							((Activity) context).finish();
						}
					}
		});
		builder.setCancelable(true);
		// A forced dialog gets no cancel button and cannot be dismissed with back.
		if (isMustUpdate) { // 强制更新
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		// 取消
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					});
		}
		builder.show();
	}

}
