/*
 * Constructing the object attaches a CustomKeyBoardService to the EditText, and nothing more is
 * called afterwards. The two-argument form keeps the service's default keyboard, while isNumber
 * true sets the service's keyboard to the DIGITAL style directly.
 */
package com.vallanor.impay.customkeyboard;

import android.app.Activity;
import android.widget.EditText;

import com.vallanor.impay.view.UICustomKeyBoard;

/**
 * 给密码输入框装上自定义安全键盘（不弹系统输入法）
 */
public class KeyboardUtil {

	private CustomKeyBoardService keyBoardService;

	/** 字母数字全键盘 */
	public KeyboardUtil(Activity activity, EditText editText) {
		this(activity, editText, false);
	}

	/** isNumber 为 true 时只弹数字键盘（银行卡密码） */
	public KeyboardUtil(Activity activity, EditText editText, boolean isNumber) {
		keyBoardService = new CustomKeyBoardService(activity, editText);
		if (isNumber) {
			// 直接设键盘样式：CustomKeyBoardService.setShowType 的 DIGITAL 是金额模式，会按最大金额改写输入
			keyBoardService.customKeyBoard.setShowType(UICustomKeyBoard.UIKeyBoardStyle.DIGITAL);
		}
	}
}
