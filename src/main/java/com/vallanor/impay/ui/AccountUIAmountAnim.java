/*
 * Animates a balance display by counting from zero up to a target in fixed steps, sending each
 * formatted value to the caller's handler. Each call to setBalanceAnim starts a new counting
 * handler. That handler re-posts a message to itself every 50 ms and finishes by sending the exact
 * target value.
 */
package com.vallanor.impay.ui;

import android.os.Handler;
import android.os.Message;

import com.vallanor.impay.activity.HomeActivity;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.encoder.MoneyEncoder;

public class AccountUIAmountAnim {
	public void setBalanceAnim(int textViewType, String balanceValue,
			Handler handler) {
		if (balanceValue != null) {
			LogUtil.printError(balanceValue);
			// Throws NumberFormatException if the text is not a whole number. The long travels in
			// msg.obj, while the original text is kept for the final exact value.
			long balance = Long.parseLong(balanceValue);
			// Built on the calling thread, which must have a Looper; arg1 starts at 30, equal to
			// TIMES, which marks the first step.
			Handler mBalanceHandler = new MybalanceHandler(30, balanceValue,
					handler);
			Message msg = new Message();
			msg.obj = balance;
			msg.arg1 = 30;

			// Type 1 updates HomeActivity.BALANCE; any other value updates
			// HomeActivity.TOTALAMOUNT.
			if (textViewType == 1) {
				msg.what = 1;
			} else {
				msg.what = 2;
			}
			mBalanceHandler.sendMessage(msg);
		}
	}

	// Counts the shown balance up in steps, posting each value to the outer handler
	class MybalanceHandler extends Handler {

		/**
		 * Separate running totals, one for each message type.
		 */
		long showBalance1 = 0;
		long showBalance2 = 0;

		int TIMES = 30;

		String balanceValue;

		Handler outHandler;

		public MybalanceHandler(int times, String balanceValue, Handler handler) {
			TIMES = times;
			this.balanceValue = balanceValue;
			this.outHandler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			long balance = (Long) msg.obj;
			if (msg.what == 1) {
				int count = msg.arg1;
				// The first message, where count equals TIMES, shows zero; each later one adds
				// balance / TIMES and drops any remainder.
				if (count == TIMES) {
					showBalance1 = 0;
				} else {
					showBalance1 += (balance / TIMES);
				}
				String strBalance2 = MoneyEncoder
						.decodeFormat(String.valueOf(showBalance1));
				Message msgUITop = outHandler.obtainMessage();
				msgUITop.what = HomeActivity.BALANCE;
				// Removes any fullwidth yen sign from the formatted text before sending it.
				msgUITop.obj = strBalance2.replace("\uffe5", "");
				outHandler.sendMessage(msgUITop);

				Message msg2 = new Message();
				msg2.obj = balance;
				msg2.what = 1;
				msg2.arg1 = --count;
				// For example, with balance 3000 and TIMES 30 it shows 0, then 100 up to 2800 over
				// counts 29 to 2. At count 2 the decrement reaches 1, so the exact 3000 from
				// balanceValue is sent instead of another step.
				if (count > 1) {
					sendMessageDelayed(msg2, 50);
				} else {
					strBalance2 = MoneyEncoder
							.decodeFormat(String.valueOf(balanceValue));
					Message msgUITop1 = outHandler.obtainMessage();
					msgUITop1.what = HomeActivity.BALANCE;
					msgUITop1.obj = strBalance2.replace("\uffe5", "");
					outHandler.sendMessage(msgUITop1);
				}
			} else if (msg.what == 2) {
				// Same counting as type 1, but with its own running total and the TOTALAMOUNT
				// target.
				int count = msg.arg1;
				if (count == TIMES) {
					showBalance2 = 0;
				} else {
					showBalance2 += (balance / TIMES);
				}
				String strBalance2 = MoneyEncoder
						.decodeFormat(String.valueOf(showBalance2));

				Message msgUIMiddle = outHandler.obtainMessage();
				msgUIMiddle.what = HomeActivity.TOTALAMOUNT;
				msgUIMiddle.obj = strBalance2.replace("\uffe5", "");
				outHandler.sendMessage(msgUIMiddle);

				Message msg2 = new Message();
				msg2.obj = balance;
				msg2.what = 2;
				msg2.arg1 = --count;
				if (count > 1) {
					sendMessageDelayed(msg2, 50);
				} else {
					strBalance2 = MoneyEncoder
							.decodeFormat(String.valueOf(balanceValue));
					Message msgUIMiddle1 = outHandler.obtainMessage();
					msgUIMiddle1.what = HomeActivity.TOTALAMOUNT;
					msgUIMiddle1.obj = strBalance2.replace("\uffe5", "");
					outHandler.sendMessage(msgUIMiddle1);
				}
			}
		}
	}
}
