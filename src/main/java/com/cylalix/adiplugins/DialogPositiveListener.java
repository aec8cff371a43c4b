/*
 * Records a confirm: flag is set true before isChanged, so connectAudioDevice sees the answer when
 * its wait ends and retries; the shared receiver is unregistered.
 */
package com.cylalix.adiplugins;

import android.content.Context;
import android.content.DialogInterface;

final class DialogPositiveListener implements DialogInterface.OnClickListener {
	final Context context;
	DialogPositiveListener(Context context) {
		this.context = context;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ADIPlugin.flag = true;
		ADIPlugin.isChanged = true;
		// 反注册广播
		context.unregisterReceiver(ADIPlugin.dialogReceiver);
	}

}
