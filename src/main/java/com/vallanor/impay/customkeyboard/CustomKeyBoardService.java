/*
 * Binds one EditText to a custom on-screen keyboard in place of the system one. The constructors
 * attach focus, touch and text listeners to the field, and chainable setters pass style and length
 * settings to the keyboard and set a value ceiling. A touch release hides the system soft
 * keyboard, focuses the field, shows the custom keyboard and puts the cursor at the end. Losing
 * focus clears the keyboard and makes the field unfocusable until the next touch. Text changes
 * tell an optional listener whether the trimmed text is non-empty and, in digital mode, replace
 * values above the ceiling.
 */
package com.vallanor.impay.customkeyboard;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vallanor.impay.view.UICustomKeyBoard;

/**
 * 自定义键盘
 * 用户输入的监听类，监听输入框输入改变
 */
public class CustomKeyBoardService implements View.OnFocusChangeListener, View.OnTouchListener, TextWatcher {
    /**
     * Its isShowing, isCapital and popup fields are read and written directly here to track
     * whether the keyboard is already open.
     */
    public UICustomKeyBoard customKeyBoard;
    EditText editText;
    Context context;
    /**
     * 金额输入时的最大输入值
     */
    private long maxNumber = 0;
    /**
     * 是否为数字键盘
     **/
    private boolean isDIGITAL = false;
    private IKeyBoardLisenner keyBoardLisenner = null;

    /**
     * Only the first vararg is used; passing none shows the bottom layout.
     */
    public CustomKeyBoardService(Context context, EditText editText, IKeyBoardLisenner keyBoardLisenner,
                                 boolean... isShowBottomLayout) {
        this.context = context;
        this.keyBoardLisenner = keyBoardLisenner;
        if (isShowBottomLayout.length == 0) {
            //如果没有传递，默认为显示底部按钮
            this.isShowBottomLayout = true;
        } else {
            this.isShowBottomLayout = isShowBottomLayout[0];
        }
        customKeyBoard = new UICustomKeyBoard(context);
        this.editText = editText;
        editText.setOnFocusChangeListener(this);
        editText.setOnTouchListener(this);
        editText.addTextChangedListener(this);

    }

    /**
     * With no listener, hasMoney callbacks are skipped in onTextChanged.
     */
    public CustomKeyBoardService(Context context, EditText editText,
                                 boolean... isShowBottomLayout) {
        this.context = context;
        this.keyBoardLisenner = null;
        if (isShowBottomLayout.length == 0) {
            //如果没有传递，默认为显示底部按钮
            this.isShowBottomLayout = true;
        } else {
            this.isShowBottomLayout = isShowBottomLayout[0];
        }

        customKeyBoard = new UICustomKeyBoard(context);
        this.editText = editText;
        editText.setOnFocusChangeListener(this);
        editText.setOnTouchListener(this);
        editText.addTextChangedListener(this);
    }

    /**
     * At least one style is required because mode[0] is read; once DIGITAL has been seen, nothing
     * here sets isDIGITAL back to false.
     */
    public CustomKeyBoardService setShowType(UICustomKeyBoard.UIKeyBoardStyle... mode) {
        if (UICustomKeyBoard.UIKeyBoardStyle.DIGITAL.equals(mode[0])) {
            isDIGITAL = true;
        }

        customKeyBoard.setShowType(mode);
        return this;
    }

    public CustomKeyBoardService setMaxNumber(int max) {
        this.maxNumber = max;
        return this;
    }

    /**
     * A negative length is stored and forwarded as 0.
     */
    public CustomKeyBoardService setEditLength(int editLength) {
        if (editLength < 0) {
            strLength = 0;
        } else {
            strLength = editLength;
        }
        customKeyBoard.setMaxLength(strLength);
        return this;
    }

    private int strLength = 0;/* strLength;表示字符串的长度 */
    private boolean isShowBottomLayout = true;

    /**
     * 失去焦点时隐藏自定义键盘，输入框不可获取焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Making the field unfocusable keeps it from regaining focus by itself; onTouch makes it
        // focusable again.
        if (!hasFocus) {
            editText.setFocusable(false);
            customKeyBoard.clearViews();
            customKeyBoard.isShowing = false;
        }
    }

    /**
     * 点击输入框 隐藏/显示键盘弹出键盘
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 隐藏系统键盘
        View view = ((Activity) context).getWindow().peekDecorView();
        // peekDecorView can return null, and a view without a window token has nothing to hide the
        // keyboard from.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        boolean consumed = false;
        // Other actions return false, so the EditText still handles them normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setFocusableInTouchMode(true);
            v.setFocusable(true);
            v.requestFocus();
            // Consuming the release while the keyboard is already open stops it from being cleared
            // and re-shown on each tap.
            if (customKeyBoard.popup != null && customKeyBoard.popup.isShowing() && customKeyBoard.isShowing) {
                consumed = true;
                return consumed;
            }
            customKeyBoard.clearViews();
            customKeyBoard.isCapital = false;
            customKeyBoard.isShowing = true;
            int inputback = ((EditText) v).getInputType();
            // setInputType(InputType.TYPE_NULL)，重新光标复位
            ((EditText) v).setInputType(InputType.TYPE_NULL);
            // The keyboard is shown while the input type is TYPE_NULL; the saved type is put back
            // afterwards so the field keeps its original input type.
            customKeyBoard.showKeyboard(editText, isShowBottomLayout);
            ((EditText) v).onTouchEvent(event);
            consumed = true;
            // setInputType(inputback)，恢复正常
            ((EditText) v).setInputType(inputback);
            String string = editText.getText().toString();
            int len = string.length();
            // The touch may have put the cursor mid-text, so it is moved back to the end.
            editText.setSelection(len);
        }
        return consumed;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        String str = editText.getText().toString();
        if (str.length() < strLength) {
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String str = editText.getText().toString().trim();
        // The text is trimmed first, so whitespace-only input counts as empty and reports
        // hasMoney(false).
        if (str.equals("") || str.length() <= 0) {
            if (keyBoardLisenner != null) {
                keyBoardLisenner.hasMoney(false);
            }
        } else {
            //如果是金额输入
            if (isDIGITAL) {
                // With maxNumber 500, typing "600" sets the text to "500". That setText fires
                // onTextChanged again, and 500 > 500 is false, so it stops there.
                if (Integer.parseInt(str) > maxNumber) {
                    editText.setText("" + maxNumber);
                }
            }
            if (keyBoardLisenner != null) {
                keyBoardLisenner.hasMoney(true);
            }
        }

    }

    public interface IKeyBoardLisenner {
        void hasMoney(boolean hasMoney);
    }
}
