/*
 * Lazily builds one process-wide volley RequestQueue and starts it on first use. Later calls
 * return the same queue.
 */
package com.vallanor.impay.volleynetwork;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

/**
 * 全局唯一的volley请求队列，第一次使用时创建并启动（不缓存应答，因此不需要Context）
 */
public class VolleyUtil {

	private static RequestQueue requestQueue;

	/**
	 * Synchronized so that two threads calling first cannot both see null and create two queues.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// NoCache stores no responses, and BasicNetwork with HurlStack sends requests over
			// HttpURLConnection.
			requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}
}
