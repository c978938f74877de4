/*
 * Checked exception that holds a message and an optional extra string; getExtra returns null when
 * the one-argument constructor was used.
 */
package com.bradador.net;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private String mExtra;
	public HttpException(String detailMessage) {
		super(detailMessage);
	}
	
	public HttpException(String errMsg, String extra) {
		super(errMsg);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}
}
