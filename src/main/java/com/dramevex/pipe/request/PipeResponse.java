/*
 * Receives the outcome: success for status 200, error for every other code.
 */
package com.dramevex.pipe.request;

public interface PipeResponse {

	public void success(int code,Object response);
	
	public void error(int code,Object response);
}
