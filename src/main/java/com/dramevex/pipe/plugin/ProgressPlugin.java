/*
 * Shows a non-cancelable spinner dialog in prepare and dismisses it in preform. The dialog is
 * built on the first prepare and kept in pd, so later calls on the same instance only show it
 * again.
 */
package com.dramevex.pipe.plugin;

import android.app.ProgressDialog;
import android.content.Context;

import com.dramevex.pipe.request.PipeParam;

public class ProgressPlugin extends PipePlugin {
	private ProgressDialog pd;

	public ProgressPlugin(Context context) {
		super(context);
	}

	@Override
	public void prepare(PipeParam mHttpParam) {
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage("正在加载 ...");
			pd.setCancelable(false);
			pd.show();
		} else {
			pd.show();
		}
	}

	@Override
	public void preform(PipeParam mHttpParam) {
		// The null check covers preform running without an earlier prepare.
		if (pd != null) {
			pd.dismiss();
		}
	}

}
