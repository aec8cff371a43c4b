package com.vallanor.impay.pipe.licai;

import com.dramevex.pipe.request.PipeRequestParams;

/**
 * The params of a licai (financial) request: the api name beside the sub url and the fields.
 */
public class JfLicaiRequestParams extends PipeRequestParams {

	private String api;

	public void setApi(String api) {
		this.api = api;
	}

	public String getApi() {
		return api;
	}
}
