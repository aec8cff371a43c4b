/*
 * Base type for the request pipeline steps. Each step implements one hook called before the
 * request and one called after it, and both hooks receive the shared PipeParam.
 */
package com.dramevex.pipe.plugin;

import android.content.Context;

import com.dramevex.pipe.request.PipeParam;

public abstract class PipePlugin {
	protected Context context;

	/**
	 * Leaves context null. JsonToObject and XmlToJsonPlugin use this constructor and never read
	 * context.
	 */
	public PipePlugin() {}

	public PipePlugin(Context context) {
		this.context = context;
	}

	/*
	 * 请求前调用
	 */
	public abstract void prepare(PipeParam mHttpParam);

	/*
	 * 请求后调用
	 */
	public abstract void preform(PipeParam mHttpParam);

}
