/*
 * Builds an on-screen keyboard from rows of equal-width buttons in a PopupWindow shown at the
 * bottom of the given Activity's window. Keys edit the EditText passed to showKeyboard directly:
 * character keys insert at the cursor, and delete removes the character before it. Toggling
 * capitals rebuilds the whole keyboard for the same EditText. The style has to be set before
 * showKeyboard because it is only read while the rows are built, whereas maxLength is read on each
 * key press.
 */
package com.vallanor.impay.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 自定义安全键盘：在屏幕底部弹出，按键直接写入输入框，不经过系统输入法
 */
public class UICustomKeyBoard {

	/** 键盘样式：DIGITAL 只有数字键，未设置时为字母数字全键盘 */
	public enum UIKeyBoardStyle {
		DIGITAL
	}

	/**
	 * The rows hold 10, 10, 9 and 7 keys; with weight 1 per key, a 7-key row gets wider keys than
	 * a 10-key row.
	 */
	private static final String[] LETTER_ROWS = { "1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm" };

	private Context context;
	private EditText editText;
	private boolean isDigital = false;
	private int maxLength = 0;
	/** 弹出的键盘窗口 */
	public PopupWindow popup;
	/** 键盘是否正在显示 */
	public boolean isShowing = false;
	/** 字母键是否为大写 */
	public boolean isCapital = false;

	public UICustomKeyBoard(Context context) {
		this.context = context;
	}

	/**
	 * Any DIGITAL argument switches to the digit layout; a call without one leaves the current
	 * style as it is.
	 */
	public void setShowType(UIKeyBoardStyle... style) {
		for (UIKeyBoardStyle s : style) {
			if (s == UIKeyBoardStyle.DIGITAL) {
				isDigital = true;
			}
		}
	}

	/** 最大输入长度，0 为不限 */
	public void setMaxLength(int length) {
		maxLength = length;
	}

	/** 收起键盘 */
	public void clearViews() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}

	/** 为输入框弹出键盘，showBottomLayout 为 true 时底部显示“完成”按钮 */
	public void showKeyboard(EditText editText, boolean showBottomLayout) {
		this.editText = editText;
		// Any keyboard already open is dismissed first, so each instance has only one popup at a
		// time.
		clearViews();
		LinearLayout board = new LinearLayout(context);
		board.setOrientation(LinearLayout.VERTICAL);
		board.setBackgroundColor(Color.parseColor("#FFD1D5DB"));
		if (isDigital) {
			addRow(board, "123");
			addRow(board, "456");
			addRow(board, "789");
			LinearLayout last = newRow(board);
			// The blank key has no input and no listener; it only fills the slot to the left of 0.
			addKey(last, "", null);
			addKey(last, "0", "0");
			addKey(last, context.getString(R.string.keyboard_delete), null).setOnClickListener(deleteListener);
		} else {
			for (String row : LETTER_ROWS) {
				addRow(board, row);
			}
			LinearLayout last = newRow(board);
			addKey(last, context.getString(R.string.keyboard_capital), null).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isCapital = !isCapital;
					// popupShowsBottom is read when the key is clicked, so it holds the choice
					// from the latest showKeyboard call.
					UICustomKeyBoard.this.showKeyboard(UICustomKeyBoard.this.editText, popupShowsBottom);
				}
			});
			addKey(last, context.getString(R.string.keyboard_delete), null).setOnClickListener(deleteListener);
		}
		popupShowsBottom = showBottomLayout;
		if (showBottomLayout) {
			Button done = new Button(context);
			done.setText(R.string.keyboard_done);
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearViews();
					isShowing = false;
				}
			});
			board.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		popup = new PopupWindow(board, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View root = ((Activity) context).getWindow().getDecorView();
		popup.showAtLocation(root, Gravity.BOTTOM, 0, 0);
		isShowing = true;
	}

	private boolean popupShowsBottom = true;

	private final View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Editable text = editText.getText();
			int start = editText.getSelectionStart();
			// At position 0, or with no cursor, nothing is deleted.
			if (start > 0) {
				text.delete(start - 1, start);
			}
		}
	};

	private LinearLayout newRow(LinearLayout board) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		board.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void addRow(LinearLayout board, String keys) {
		LinearLayout row = newRow(board);
		for (int i = 0; i < keys.length(); i++) {
			String key = String.valueOf(keys.charAt(i));
			if (isCapital) {
				key = key.toUpperCase();
			}
			addKey(row, key, key);
		}
	}

	/** 加一个键；input 不为空时按下即把它写入输入框的光标处 */
	private Button addKey(LinearLayout row, String label, final String input) {
		Button key = new Button(context);
		key.setText(label);
		if (input != null) {
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Editable text = editText.getText();
					// With maxLength 6 and six characters already typed, further key presses are
					// ignored; 0 turns the check off.
					if (maxLength > 0 && text.length() >= maxLength) {
						return;
					}
					// getSelectionStart is -1 when the field has no cursor, and the text then goes
					// to the start.
					int start = Math.max(editText.getSelectionStart(), 0);
					text.insert(start, input);
				}
			});
		}
		row.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return key;
	}
}
