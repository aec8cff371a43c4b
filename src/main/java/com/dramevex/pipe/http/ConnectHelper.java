package com.dramevex.pipe.http;

/**
 * The HTTP methods a PipeParam can be sent with.
 */
public class ConnectHelper {

	public enum REQUESTMETHOD {
		GET, POST, PUT
	}
}
