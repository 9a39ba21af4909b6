/*
 * Base for async-http text callbacks whose default result methods only log the status and the body
 * or the error through SSFLog; subclasses override them to act on the reply.
 */
package com.quarivio.client.shaishufang.util;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Text handler of the static async-http calls (HttpUtils2): no context, the caller shows its own
 * progress; only logs.
 */
public abstract class SSFResponseHandler2 extends TextHttpResponseHandler {
	private static final String TAG = "SSFResponseHandler2";

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		SSFLog.i(TAG, statusCode + " " + responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		SSFLog.i(TAG, "failure " + statusCode + " " + throwable);
	}
}
