/*
 * Plain form-parameter requests: get and post hand PipeRequestParams straight to the base class's
 * doGet and doPost.
 */
package com.dramevex.pipe.request;

import android.content.Context;

public class GeneralRequest extends AsyncHttpRequest implements PipeRequest<PipeRequestParams>{

	public GeneralRequest(Context context, String baseUrl) {
		super(context,baseUrl);
	}

	@Override
	public void post(PipeRequestParams param,PipeResponse resp) {
		doPost(param,resp);
	}

	@Override
	public void get(PipeRequestParams param,PipeResponse resp) {
		doGet(param,resp);
	}
}
