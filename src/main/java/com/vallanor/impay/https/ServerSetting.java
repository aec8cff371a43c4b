package com.vallanor.impay.https;

/**
 * The one server setting: where the system property {@code impay.server} is set (e.g.
 * {@code http://127.0.0.1:18080}), every http(s) URL the app sends to keeps its path and query and takes the
 * scheme, host and port of that setting; where it is unset, the app's own URLs stand.
 */
public class ServerSetting {

	public static final String PROPERTY = "impay.server";

	public static String apply(String url) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.length() == 0 || url == null || !url.startsWith("http")) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0) {
			return url;
		}
		int path = url.indexOf('/', scheme + 3);
		String rest = path < 0 ? "" : url.substring(path);
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}
}
