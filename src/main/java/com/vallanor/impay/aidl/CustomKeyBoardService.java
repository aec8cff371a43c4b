/*
 * Replaces the system soft keyboard with a UICustomKeyBoard popup for one EditText. The
 * constructor makes this object the field's focus and touch listener. A touch release hides the
 * system input method and shows the custom keyboard, and losing focus clears it. The keyboard's
 * isShowing flag is set on show and cleared on focus loss; it is checked together with the popup's
 * own state so that a keyboard already on screen is not rebuilt.
 */
package com.vallanor.impay.aidl;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vallanor.impay.view.UICustomKeyBoard;
import com.vallanor.impay.view.UICustomKeyBoard.UIKeyBoardStyle;

public class CustomKeyBoardService implements OnFocusChangeListener,
		OnTouchListener, TextWatcher {

	Context context;
	UICustomKeyBoard customKeyBoard;
	EditText editText;
	private int strLength = 0;
	private boolean isShowBottomLayout = true;

	public CustomKeyBoardService(Context context, EditText editText,
								 boolean... showBottomLayout) {
		this.context = context;

		// Only the first flag is read; if none is given, the bottom layout is shown.
		if (showBottomLayout.length == 0) {
			isShowBottomLayout = true;
		} else {
			isShowBottomLayout = showBottomLayout[0];
		}
		customKeyBoard = new UICustomKeyBoard(context);
		this.editText = editText;
		editText.setOnFocusChangeListener(this);
		editText.setOnTouchListener(this);
	}

	public CustomKeyBoardService setShowType(UIKeyBoardStyle... style) {
		customKeyBoard.setShowType(style);
		return this;
	}
	
	public CustomKeyBoardService setEditLength(int length) {
		// Negative lengths become 0 before they reach the keyboard, e.g. -5 is stored and passed
		// on as 0.
		if (length < 0)
			this.strLength = 0;
		else
			this.strLength = length;
		customKeyBoard.setMaxLength(this.strLength);
		return this;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// The field stays unfocusable until onTouch makes it focusable again on the next touch
			// release.
			editText.setFocusable(false);
			customKeyBoard.clearViews();
			customKeyBoard.isShowing = false;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The context must be an Activity for these casts to work. If there is no decor view or
		// window token yet, the hide call is skipped and only the soft-input mode is set.
		View view = ((Activity) context).getWindow().peekDecorView();
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager inputmanger = (InputMethodManager) ((Activity) context)
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		((Activity) context).getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Only ACTION_UP shows the keyboard; other actions return false, so the field handles them
		// normally.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			v.setFocusableInTouchMode(true); 
			v.setFocusable(true); 
			v.requestFocus();
			if (customKeyBoard.popup != null && customKeyBoard.popup.isShowing()
					&& customKeyBoard.isShowing) {
				return true;
			} else {
				// 从新弹出软键盘触摸生成
				customKeyBoard.clearViews();
				customKeyBoard.isCapital = false;
				customKeyBoard.isShowing = true;

				// The touch is replayed into the field while its input type is TYPE_NULL, so it
				// can place the cursor without opening the system keyboard; the saved type is
				// restored right after.
				int inputback = ((EditText) v).getInputType();
				((EditText) v).setInputType(InputType.TYPE_NULL);
				customKeyBoard.showKeyboard(editText, isShowBottomLayout);
				((EditText) v).onTouchEvent(event);
				((EditText) v).setInputType(inputback);
				
				// Whatever position the replayed touch chose, the cursor is then moved to the end
				// of the text.
				String oldStr = editText.getText().toString();
				editText.setSelection(oldStr.length());
				

				return true;
			}
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		String oldStr = editText.getText().toString();
		if(oldStr.length() < strLength){
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
