// Replacement for the unavailable xUtils 2 library (com.lidroid.xutils): only what the app calls.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	/**
	 * Only the result is kept here; xUtils' ResponseInfo also carries the status code, headers and
	 * content details.
	 */
	public ResponseInfo(T result) {
		this.result = result;
	}
}
