/*
 * A DatePickerDialog with a fixed title; monthOfYear is zero-based as in DatePickerDialog, and the
 * title is set after super so it replaces the default one.
 */
package com.vallanor.impay.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.vallanor.impay.ui.rennemex.R;

/**
 * 选日期的对话框，标题为“请选择日期”
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(R.string.date_picker_title);
	}
}
