/*
 * Answers a request from the ACache store when it can and stores fresh responses. On a hit for the
 * request's cache key, prepare hands the cached text to the response handler and throws
 * PipePluginStopException. preform saves any non-empty response under that key.
 */
package com.dramevex.pipe.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;
import com.vallanor.impay.utils.ACache;

public class CachePlugin extends PipePlugin {
	public CachePlugin(Context context) {
		super(context);
	}

	@Override
	public void prepare(PipeParam mHttpParam) {
		Log.d("CachePlugin", "CachePlugin=====>>>>直接获取缓存数据");
		// A null or empty cached value counts as a miss, so the request goes ahead normally.
		String res = ACache.get(context).getAsString(mHttpParam.getCacheKey());
		if (!TextUtils.isEmpty(res)) {
			mHttpParam.setResponseStr(res);
			mHttpParam.getResHandler().sendCacheStr(mHttpParam);
			throw new PipePluginStopException();
		}
	}

	@Override
	public void preform(PipeParam mHttpParam) {
		Log.d("CachePlugin", "CachePlugin=====>>>>保存接口返回数据");
		String res = mHttpParam.getResponseStr();
		// Empty responses are not cached, so they never overwrite a value stored earlier.
		if (!TextUtils.isEmpty(res)) {
			ACache.get(context).put(mHttpParam.getCacheKey(), res);
		}
	}

}
