/*
 * Holds one raw body string for JsonRequest.post; put replaces any earlier value.
 */
package com.dramevex.pipe.request;

public class JsonRequestParams extends PipeRequestParams {

	private String params;
	
	public void put(String param)
	{
		params = param;
	}
	
	public String getParam(){
		return params;
	}

}
