/*
 * A non-cancelable dialog obtained through Builder.get, so the back key cannot close it and only
 * the caller's button listeners decide when it goes away.
 */
package com.vallanor.impay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 用户协议提示对话框：同意、不同意两个按钮由调用者设置点击；不能点外面关闭
 */
public class UserAgreementDialog extends Dialog {

	private UserAgreementDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_user_agreement);
		setCancelable(false);
	}

	public void showDialog() {
		show();
	}

	public void setPositiveBtn(View.OnClickListener listener) {
		// The layout is already set in the constructor, so the buttons can be wired right after
		// get and before showDialog.
		findViewById(R.id.btn_agreement_agree).setOnClickListener(listener);
	}

	public void setNegativeBtn(View.OnClickListener listener) {
		findViewById(R.id.btn_agreement_disagree).setOnClickListener(listener);
	}

	public static class Builder {

		public UserAgreementDialog get(Context context) {
			return new UserAgreementDialog(context);
		}
	}
}
