/*
 * Sends GET and POST requests to the configured server through one lazily created, shared
 * AsyncHttpClient. Every call goes through getClient, which builds the client on first use and
 * reapplies basic auth from the stored UID and password. getAbsoluteUrl turns relative paths into
 * full URLs, while getWithGivenUrl passes a full URL through ServerSetting.rewrite.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarivio.client.shaishufang.app.PreferenceKey;
import com.quarivio.client.shaishufang.app.PreferenceUtils;
import com.quarivio.client.shaishufang.myhttp.ServerSetting;

import java.util.Locale;

public class HttpUtils {
	private static HttpUtils instance = null;
	private static String TAG = "HttpUtils";
	private static AsyncHttpClient client = null;
	public static String kai_head = "shaishufang shaishufang shaishufang shaishufang shaishufang shaishufang -";

	private HttpUtils() {
		;
	}

	private static HttpUtils getInstances(Context context) {
		return null != instance ? instance : new HttpUtils();
	}

	private static void initAsyncHttpClient(Context context) {
		// These settings apply once for the client's lifetime: a 20 s connect timeout, five
		// connections, redirects followed and two fixed headers.
		client = new AsyncHttpClient();
		client.setConnectTimeout(20000);
		client.setMaxConnections(5);
		client.setEnableRedirects(true);
		Locale locale = Locale.getDefault();
		// Sends language and country in lower case, for example "zh-cn" for a Chinese/China
		// default locale.
		client.addHeader("Accept-Language", (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(locale));
		SSFLog.i(TAG, (locale.getLanguage() + "-" + locale.getCountry()).toLowerCase(locale));
		client.addHeader("X-Kai-Client", kai_head);
	}

	public static AsyncHttpClient getClient(Context context) {
		if (null == context && null == client) {
			return null;
		}

		if (null == client) {
			initAsyncHttpClient(context);
		}

		String authName = PreferenceUtils.getString2(PreferenceKey.UID, null);
		String authPass = PreferenceUtils.getString2(PreferenceKey.PASSWORD, null);
		// Auth is set only when both values are stored. Otherwise the client is returned without
		// calling setBasicAuth.
		if (null != authName && null != authPass) {
			client.setBasicAuth(authName, authPass);
		}

		return client;
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// Precondition: a non-null context or an already created client, because getClient returns
		// null otherwise.
		getClient(context).get(getAbsoluteUrl(url), params, responseHandler);
	}

	public static void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		if (null != context) {
			getClient(context).get(getAbsoluteUrl(url), responseHandler);
		}
	}

	public static void getWithGivenUrl(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		if (null != context) {
			getClient(context).get(ServerSetting.rewrite(url), responseHandler);
		}
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (null != context) {
			getClient(context).post(getAbsoluteUrl(url), params, responseHandler);
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		StringBuffer buffer = new StringBuffer();
		// For example, "/book/list" becomes SCHEME + "://" + HOST_IP + "/book/list", so
		// relativeUrl is expected to start with "/".
		buffer.append(INFO.SCHEME).append("://").append(INFO.HOST_IP).append(relativeUrl);
		return buffer.toString();
	}

	public static void cancelAllRequests(Context context) {
		if (null != context) {
			// Cancels only the requests started with this context, interrupting any that are
			// already running.
			getClient(context).cancelRequests(context, true);
		}
	}
}
