/*
 * Callbacks that AppAsyncTask forwards its start, background work, progress and result to.
 */
package com.vallanor.impay.utils.task;

/**
 * AppAsyncTask 的回调：start、result、update 在主线程，doInBackground 在后台线程
 */
public interface AsyncTaskListener<P, R> {

	void start();

	R doInBackground(P param);

	void update(int progress);

	void result(R result);
}
