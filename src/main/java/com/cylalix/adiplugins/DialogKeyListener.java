/*
 * Returning true consumes back and search key events, so they cannot dismiss the dialog. Other
 * keys pass through.
 */
package com.cylalix.adiplugins;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 提示框只能用按钮关闭：吞掉返回键和搜索键
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
