/*
 * prepare only writes a log line and preform is empty, so this plugin never changes the PipeParam
 * or stops the flow.
 */
package com.dramevex.pipe.plugin;

import android.content.Context;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;

public class CheckNetPlugin extends PipePlugin {
	public CheckNetPlugin(Context context) {
		super(context);
	}

	@Override
	public void prepare(PipeParam mHttpParam) {
		Log.d("CheckNetPlugin", "执行了检查网络");
	}

	@Override
	public void preform(PipeParam mHttpParam) {

	}

}
