/*
 * Thin static pass-through to HttpUtils that keeps no state of its own. Responses arrive
 * asynchronously at the given handler.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * The async-http calls of the old adapters, sent through HttpUtils: request is a GET with
 * parameters.
 */
public class ApiClient {

	public static void get(Context context, String url, AsyncHttpResponseHandler handler) {
		HttpUtils.get(context, url, handler);
	}

	/**
	 * post and request take the same arguments and differ only in which HttpUtils method they
	 * call.
	 */
	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		HttpUtils.post(context, url, params, handler);
	}

	public static void request(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		HttpUtils.get(context, url, params, handler);
	}
}
