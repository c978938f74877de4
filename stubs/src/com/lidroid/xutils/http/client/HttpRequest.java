// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	/**
	 * Only GET and POST exist in this stub; xUtils' HttpMethod also lists PUT, DELETE, HEAD and
	 * other verbs.
	 */
	public enum HttpMethod {
		GET, POST
	}
}
