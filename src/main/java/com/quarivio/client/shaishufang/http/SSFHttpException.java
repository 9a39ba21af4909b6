/*
 * SSFBaseException for a response status other than 200. sendRequest passes the response body as
 * the message, plus the HTTP status code, which getStatusCode returns.
 */
package com.quarivio.client.shaishufang.http;

import java.io.Serializable;

/**
 * HTTP Exception
 */
public class SSFHttpException extends SSFBaseException implements
		Serializable {

	private static final long serialVersionUID = 1L;

	private int mStatusCode;

	public SSFHttpException (String msg, int statusCode) {
		super(msg);
		this.mStatusCode = statusCode;
	}

	/**
	 * @param statusCode
	 *            the {@link SSFHttpException#mStatusCode} to set
	 */
	public void setmStatusCode(final int statusCode) {
		mStatusCode = statusCode;
	}

	/**
	 * @return the {@link SSFHttpException#mStatusCode}
	 */
	public int getStatusCode() {
		return this.mStatusCode;
	}
}
