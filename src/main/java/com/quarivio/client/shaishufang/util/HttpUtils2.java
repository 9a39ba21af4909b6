/*
 * Offers the same request helpers as HttpUtils without a context argument, and keeps its own
 * separate static client, so the two classes share no settings or auth. Basic auth here comes from
 * BaseActivity.uid and the stored password, which defaults to empty. It is reapplied on every
 * getClient call. cancelAllRequest stops every request on this client, while cancelAllRequests
 * limits that to one context.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;

import java.util.Locale;

@SuppressWarnings("unused")
public class HttpUtils2 {
	private static HttpUtils2 instance = null;
	private static String TAG = "HttpUtils";
	private static AsyncHttpClient client = null;
	public static String kai_head = "shaishufang shaishufang shaishufang shaishufang shaishufang shaishufang -";

	private HttpUtils2() {
		;
	}

	private static HttpUtils2 getInstances() {
		return null != instance ? instance : new HttpUtils2();
	}

	private static void initAsyncHttpClient() {
		client = new AsyncHttpClient();
		// Uses the same one-time settings as HttpUtils: a 20 s connect timeout, five connections,
		// redirects followed, plus language and client headers.
		client.setConnectTimeout(20000);
		client.setMaxConnections(5);
		client.setEnableRedirects(true);
		Locale locale = Locale.getDefault();
		client.addHeader("Accept-Language", (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(locale));
		SSFLog.i(TAG, (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(locale));
		client.addHeader("X-Kai-Client", kai_head);
	}

	public static AsyncHttpClient getClient() {
		if (null == client) {
			initAsyncHttpClient();
		}

		String authPass = PreferenceUtils.getString2(PreferenceKey.PASSWORD, "");
		// Unlike HttpUtils, auth is set on every call with no check, so BaseActivity.uid should
		// hold the current user before any request.
		client.setBasicAuth(BaseActivity.uid, authPass);

		return client;
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getClient().get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void get(String url, AsyncHttpResponseHandler responseHandler) {
		getClient().get(getAbsoluteUrl(url), responseHandler);
	}

	public static void getWithGivenUrl(String url, AsyncHttpResponseHandler responseHandler) {
		getClient().get(ServerSetting.rewrite(url), responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		getClient().post(getAbsoluteUrl(url), params, responseHandler);
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		StringBuffer buffer = new StringBuffer();
		// Joins the URL the same way as HttpUtils: SCHEME, "://", HOST_IP, then the relative path.
		buffer.append(INFO.SCHEME).append("://").append(INFO.HOST_IP).append(relativeUrl);
		return buffer.toString();
	}

	public static void cancelAllRequests(Context context) {
		if (null != context) {
			getClient().cancelRequests(context, true);
		}
	}

	public static void cancelAllRequest() {
		// Cancels every request on this client regardless of context, interrupting any that are
		// already running.
		getClient().cancelAllRequests(true);
	}
}
