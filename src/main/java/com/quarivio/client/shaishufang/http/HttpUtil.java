/*
 * Thin wrapper that sends each request of the older adapters as a POST through HttpUtils, with the
 * loopj handler receiving the response.
 */
package com.quarivio.client.shaishufang.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.util.HttpUtils;

/**
 * Form requests of the old adapters, sent as a POST through HttpUtils.
 */
public class HttpUtil {

	public static void request(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		HttpUtils.post(context, url, params, handler);
	}
}
