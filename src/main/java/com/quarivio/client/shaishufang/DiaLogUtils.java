/*
 * Builds and shows AlertDialogs at once. No button gets a listener, so every button only dismisses
 * its dialog.
 */
package com.quarivio.client.shaishufang;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

/** Plain message dialogs of the old screens. */
public class DiaLogUtils {

	/** A message with an OK button and, when cancelText is not empty, a cancel button. */
	public static void showDialog(Context context, String message, String okText, String cancelText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(okText, null);
		// A null or empty cancelText leaves out the negative button.
		if (!TextUtils.isEmpty(cancelText))
			builder.setNegativeButton(cancelText, null);
		builder.show();
	}

	/** The message of a failed request; title and okText fall back to the defaults when null. */
	public static void showError(Context context, Exception error, String title, String okText) {
		// A null title shows no title. A null exception message falls back to a fixed network
		// text, and a null okText falls back to the system OK label.
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(error.getMessage() != null ? error.getMessage() : "网络不给力，请稍后再试")
				.setPositiveButton(okText != null ? okText : context.getString(android.R.string.ok), null).show();
	}
}
