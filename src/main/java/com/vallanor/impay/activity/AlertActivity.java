/*
 * Shows a single alert dialog built from the launch extras and closes itself when a button is
 * pressed. The Negative flag is checked first and gives an OK/Cancel dialog. Otherwise UpdateNeed
 * gives an OK-only dialog. In both of these, OK opens UpdateUrl with a VIEW intent. With neither
 * flag set, OK only closes the activity.
 */
package com.vallanor.impay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.vallanor.impay.ui.rennemex.R;

public class AlertActivity extends Activity {
	private String strUrl = "";
	private String strMsg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert);

		// The activity must be started with extras: getString and getBoolean are called on this
		// bundle without a null check.
		Bundle bundle = this.getIntent().getExtras();
		strMsg = bundle.getString("Message");

		// Negative takes precedence, so when both flags are true the user still gets the Cancel
		// choice.
		if (bundle.getBoolean("Negative")) {
			strUrl = bundle.getString("UpdateUrl");
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(strMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The URL is parsed only when the button is pressed, from the
									// strUrl field set just above.
									Uri uri = Uri.parse(strUrl);
									Intent intent = new Intent(
											"android.intent.action.VIEW", uri);
									// 启动一个新的Activity
									startActivity(intent);
									// 关闭当前的Activity
									AlertActivity.this.finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertActivity.this.finish();
								}
							}).show();
		}

		else if (bundle.getBoolean("UpdateNeed")) {
			// Unlike the Negative branch, this dialog has no Cancel button.
			strUrl = bundle.getString("UpdateUrl");
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(strMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Uri uri = Uri.parse(strUrl);
									Intent intent = new Intent(
											"android.intent.action.VIEW", uri);
									// 启动一个新的Activity
									startActivity(intent);
									// 关闭当前的Activity
									AlertActivity.this.finish();
								}
							}).show();
		} else {
			// With neither flag set, strUrl stays as the empty string and is never opened.
			new AlertDialog.Builder(this)
					.setTitle("提示信息")
					.setMessage(strMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									AlertActivity.this.finish();
								}
							}).show();
		}
	}

}
