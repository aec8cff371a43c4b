/*
 * Records a cancel on the retry prompt: flag goes false before isChanged goes true, so the polling
 * connectAudioDevice reads the answer and returns false; the shared receiver is unregistered.
 */
package com.cylalix.adiplugins;

import android.content.Context;
import android.content.DialogInterface;

final class DialogNegativeListener implements DialogInterface.OnClickListener {
	final Context context;
	DialogNegativeListener(Context context) {
		this.context = context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ADIPlugin.flag = false;
		ADIPlugin.isChanged = true;
		//反注册广播
		context.unregisterReceiver(ADIPlugin.dialogReceiver);
	}

}
