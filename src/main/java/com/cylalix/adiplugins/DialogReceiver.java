/*
 * Each broadcast this receiver gets makes ADIPlugin show the retry dialog, using the receiving
 * context.
 */
package com.cylalix.adiplugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 收到"Dialog"广播时弹出重试连接提示框
 */
final class DialogReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ADIPlugin.showRetryDialog(context);
	}
}
