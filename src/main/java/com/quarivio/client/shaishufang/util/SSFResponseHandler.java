/*
 * Base for async-http text callbacks. onStart shows a cancelable progress dialog and onFinish
 * removes it. The default onSuccess and onFailure log the reply, and onFailure also shows a toast.
 * Subclasses override the result methods and call super to keep the logging and the toast.
 */
package com.quarivio.client.shaishufang.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Text handler of the async-http calls. With a context it shows a progress dialog while the
 * request runs and a toast when it fails; with null it stays silent.
 */
public abstract class SSFResponseHandler extends TextHttpResponseHandler {
	private static final String TAG = "SSFResponseHandler";

	protected Context context;
	private String loadingText;
	private ProgressDialog dialog;

	public SSFResponseHandler(Context context) {
		this(context, "加载中...");
	}

	public SSFResponseHandler(Context context, String loadingText) {
		this.context = context;
		this.loadingText = loadingText;
	}

	@Override
	public void onStart() {
		// A dialog needs a live activity window, so a plain context or a finishing activity gets
		// none.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, loadingText, true, true);
		}
	}

	@Override
	public void onFinish() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window is gone with its activity
			}
		}
		// Cleared so that a handler reused for another request starts without a stale dialog.
		dialog = null;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		SSFLog.i(TAG, statusCode + " " + responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		SSFLog.i(TAG, "failure " + statusCode + " " + throwable);
		// Any non-null context shows the toast, even one that is not an activity.
		if (context != null) {
			Toast.makeText(context, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
