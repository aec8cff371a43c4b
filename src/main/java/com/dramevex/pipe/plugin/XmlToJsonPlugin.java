/*
 * After a request, replaces the XML response text in the PipeParam with its JSON form from
 * XML.toJSONObject; prepare does nothing.
 */
package com.dramevex.pipe.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.dramevex.pipe.request.PipeParam;
import com.dramevex.pipe.xml.XML;

import org.json.JSONException;

public class XmlToJsonPlugin extends PipePlugin {

	@Override
	public void prepare(PipeParam mHttpParam) {

	}

	@Override
	public void preform(PipeParam mHttpParam) {
		String response = mHttpParam.getResponseStr();
		Log.d("PIPETAG", "--->" + response);
		try {
			// Empty responses are skipped, and on a JSONException the original XML stays as the
			// response string.
			if (!TextUtils.isEmpty(response)) {
				mHttpParam.setResponseStr(XML.toJSONObject(response).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
