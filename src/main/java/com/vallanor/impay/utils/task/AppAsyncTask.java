/*
 * Forwards each AsyncTask step to a listener set through setListener, which must happen before
 * execute because onPreExecute calls start at that moment; with no listener every step does
 * nothing.
 */
package com.vallanor.impay.utils.task;

import android.os.AsyncTask;

/**
 * 把 AsyncTask 的各步交给一个 AsyncTaskListener；后台只处理 execute 传入的第一个参数
 */
public class AppAsyncTask<P, Pr extends Integer, R> extends AsyncTask<P, Pr, R> {

	private AsyncTaskListener<P, R> listener;

	public void setListener(AsyncTaskListener<P, R> listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.start();
		}
	}

	@Override
	protected R doInBackground(P... params) {
		if (listener == null) {
			return null;
		}
		// Extra execute arguments are dropped, and none at all gives null.
		return listener.doInBackground(params.length > 0 ? params[0] : null);
	}

	@Override
	protected void onProgressUpdate(Pr... values) {
		if (listener != null && values.length > 0) {
			// Later progress values in the same publishProgress call are ignored.
			listener.update(values[0].intValue());
		}
	}

	@Override
	protected void onPostExecute(R result) {
		if (listener != null) {
			listener.result(result);
		}
	}
}
