/*
 * Entry point for the older XML API calls. It builds absolute URLs from INFO's scheme and host.
 * GET requests run on a new thread through Network, and POST requests go through XmlHttpLoader.
 * Both deliver their outcome to an HttpCallback on the main thread through one shared Handler. The
 * callback helpers adapt that HttpCallback to a ResponseCallback or a Listener, handing over the
 * response object captured when they were built. reset and clearSession clear the HTTP clients and
 * stored credentials when the user changes.
 */
package com.quarivio.client.shaishufang.http;

import android.os.Handler;
import android.os.Looper;

import com.quarivio.client.shaishufang.Listener;
import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.bean.RequestParams;
import com.quarivio.client.shaishufang.parse.ApiResponse;
import com.quarivio.client.shaishufang.parse.BaseParser;
import com.quarivio.client.shaishufang.util.INFO;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ErrorInfo;

/**
 * The session of the XML API: resets the clients when the user changes, and runs the wrappers'
 * XML calls through Network on a worker thread, reporting on the main thread.
 */
public class ApiClient {
	/**
	 * Bound to the main looper when the class loads, so report can run callbacks on the UI thread
	 * from any worker thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Drops the clients so the next request is built with the stored credentials. */
	public static void reset() {
		// Only the username is cleared here and the password is kept; clearSession also drops the
		// password.
		HttpClientHelper.reset();
		Network.setUsername(null);
	}

	/** Forgets the credentials of the user who logs out. */
	public static void clearSession() {
		reset();
		Network.setPassword(null);
	}

	/** The absolute URL of a server path, on the host the server setting gives. */
	public static String url(String path) {
		return INFO.SCHEME + "://" + INFO.HOST_IP + path;
	}

	/** Fills the parser from the path on a worker thread; the callback runs on the main thread. */
	public static void get(final String path, final BaseParser parser, final HttpCallback callback) {
		// One new thread per call, with no pool. done runs after httpGetUpdate returns and reads
		// the parser's error state from it.
		new Thread() {
			@Override
			public void run() {
				Network.getNetwork(SSFApplication.getContext()).httpGetUpdate(url(path), parser,
						SSFApplication.getContext());
				done(parser, callback);
			}
		}.start();
	}

	/** Posts the form (multipart when it holds a "file" path); the callback runs on the main thread. */
	public static void post(String path, RequestParams params, final BaseParser parser,
			final HttpCallback callback) {
		HttpClientHelper.setContext(SSFApplication.getContext());
		XmlHttpLoader.loadXmlAsync(url(path), params, "POST", new HttpCallback() {
			@Override
			public void onResult(BaseParser result) {
				// The result the loader passes in is ignored. The caller's own parser, which the
				// loader was given as its last argument, is what gets reported.
				report(callback, parser, null);
			}

			@Override
			public void onError(String message) {
				report(callback, parser, message);
			}
		}, parser);
	}

	/** The callback of a wrapper that reports to a ResponseCallback. */
	public static HttpCallback callback(final ApiResponse response, final ResponseCallback callback) {
		return new HttpCallback() {
			@Override
			public void onResult(BaseParser result) {
				// The parser argument is not used; the callback receives the response object
				// captured when this helper was called.
				callback.onResponse(response);
			}

			@Override
			public void onError(String message) {
				callback.onError(message);
			}
		};
	}

	/** The callback of a wrapper that reports to a Listener. */
	public static <T extends ApiResponse> HttpCallback callback(final T response,
			final Listener<T> listener) {
		return new HttpCallback() {
			@Override
			public void onResult(BaseParser result) {
				listener.onResult(response, true, null);
			}

			@Override
			public void onError(String message) {
				// A failure reaches the listener as false plus an Exception wrapping the message,
				// still alongside the response object.
				listener.onResult(response, false, new Exception(message));
			}
		};
	}

	/** Reports a filled parser (its error, if any) on the main thread. */
	public static void done(BaseParser parser, HttpCallback callback) {
		// A non-null ErrorInfo from getHash marks failure and its message becomes the error.
		// Otherwise the parser is reported as a result.
		ErrorInfo error = parser.getHash();
		report(callback, parser, error == null ? null : error.getMessage());
	}

	private static void report(final HttpCallback callback, final BaseParser parser, final String error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Only the string decides the outcome, so an ErrorInfo whose message is null is
				// still reported through onResult. Exactly one of the two methods runs per report.
				if (error != null)
					callback.onError(error);
				else
					callback.onResult(parser);
			}
		});
	}
}
