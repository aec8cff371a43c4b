/*
 * preform ignores the received response. It builds a fixed JSON object, converts it with
 * JsonAdapter.getBaseBean into the request's target class, reports it to the callback with status
 * 200 and then throws PipePluginStopException. prepare does nothing.
 */
package com.dramevex.pipe.plugin;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.utils.JsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonToObject extends PipePlugin {

	@Override
	public void prepare(PipeParam mHttpParam) {

	}

	@Override
	public void preform(PipeParam mHttpParam) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("name", "demo_user");
			obj.put("password", "123456");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHttpParam.getCallBack().success(200, JsonAdapter.getBaseBean((obj.toString()), mHttpParam.getClaz()));
		// Thrown after the callback has already run, so the success result is delivered before the
		// flow stops.
		throw new PipePluginStopException();
	}

}
