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
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Drops the clients so the next request is built with the stored credentials. */
	public static void reset() {
		HttpClientHelper.reset();
		Network.setUsername(null);
	}

	/** Same as reset(). */
	public static void a() {
		reset();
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

	public static void get(final String path, final BaseParser parser, final HttpCallback callback) {
		run(path, parser, new Runnable() {
			@Override
			public void run() {
				ErrorInfo error = parser.getHash();
				if (error != null)
					callback.onError(error.getMessage());
				else
					callback.onResult(parser);
			}
		});
	}

	public static void get(final String path, final ApiResponse response, final ResponseCallback callback) {
		run(path, response, new Runnable() {
			@Override
			public void run() {
				ErrorInfo error = response.getHash();
				if (error != null)
					callback.onError(error.getMessage());
				else
					callback.onResponse(response);
			}
		});
	}

	public static <T extends ApiResponse> void get(String path, final T response,
			final Listener<T> listener) {
		run(path, response, new Runnable() {
			@Override
			public void run() {
				ErrorInfo error = response.getHash();
				listener.onResult(response, error == null,
						error == null ? null : new Exception(error.getMessage()));
			}
		});
	}

	/** Posts the form (multipart when it holds a "file" path) and reports on the main thread. */
	public static void post(String path, RequestParams params, final ApiResponse response,
			final ResponseCallback callback) {
		XmlHttpLoader.loadXmlAsync(url(path), params, "POST", new HttpCallback() {
			@Override
			public void onResult(BaseParser result) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ErrorInfo error = response.getHash();
						if (error != null)
							callback.onError(error.getMessage());
						else
							callback.onResponse(response);
					}
				});
			}

			@Override
			public void onError(final String message) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(message);
					}
				});
			}
		}, response);
	}

	/** Fills the parser from the path, then runs done on the main thread. */
	public static void run(final String path, final BaseParser parser, final Runnable done) {
		new Thread() {
			@Override
			public void run() {
				Network.getNetwork(SSFApplication.getContext()).httpGetUpdate(url(path), parser,
						SSFApplication.getContext());
				mainHandler.post(done);
			}
		}.start();
	}
}
