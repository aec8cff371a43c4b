package com.vallanor.impay.pipe.licai;

import android.content.Context;

import com.dramevex.pipe.request.GeneralRequest;

/**
 * The qx-score server: form fields to baseUrl + sub url, the JSON reply as it comes.
 */
public class QxRequset extends GeneralRequest {

	public QxRequset(Context context, String baseUrl) {
		super(context, baseUrl);
	}
}
