/*
 * Pulls a 4 to 8 digit verification code out of an incoming SMS and hands it to the receiving
 * context when that context implements ISmsReceiver. The parts of a multi-part message are joined
 * before matching, so a code split across two parts is still found.
 */
package com.vallanor.impay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.vallanor.impay.minterface.ISmsReceiver;
import com.vallanor.impay.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码接收：从收到的短信中取出验证码，交给注册本广播的页面（实现 ISmsReceiver 的 Activity）
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Created lazily. getInstances is synchronized, so two threads calling it at once get the same
	 * object.
	 */
	private static SMSBroadcastReceiver instance = null;

	/** 验证码：短信中第一段4到8位数字 */
	private static final Pattern AUTH_CODE = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

	public static synchronized SMSBroadcastReceiver getInstances() {
		if (instance == null) {
			instance = new SMSBroadcastReceiver();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The code goes to the context passed to onReceive, so only a receiving component that
		// implements ISmsReceiver gets it. Any other context is ignored.
		if (bundle == null || !(context instanceof ISmsReceiver)) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// The format extra tells createFromPdu whether the PDU is 3GPP or 3GPP2.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, bundle.getString("format"));
			if (sms != null && sms.getMessageBody() != null) {
				body.append(sms.getMessageBody());
			}
		}
		// The lookarounds stop a longer digit run from matching in part. In "123456789 or 4321",
		// the 9 digits are skipped and 4321 is found.
		Matcher matcher = AUTH_CODE.matcher(body);
		if (matcher.find()) {
			LogUtil.printInfo("收到短信验证码");
			((ISmsReceiver) context).onAuthCodeResult(matcher.group(1));
		}
	}
}
