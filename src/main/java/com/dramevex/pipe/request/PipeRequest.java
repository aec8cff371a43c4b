/*
 * Contract shared by the request types: post or get typed params, and chain plugin registration.
 */
package com.dramevex.pipe.request;

import com.dramevex.pipe.plugin.PipePlugin;

public interface PipeRequest<T extends PipeRequestParams> {

		public void post(T t,PipeResponse resp);
		
		public void get(T t ,PipeResponse resp);
		
		public PipeRequest addPlugin(PipePlugin plugin) ;
}
