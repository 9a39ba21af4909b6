/*
 * Shows short toasts through one reused Toast, changing its text when it already exists, so a new
 * message replaces the current one instead of queuing. The context is taken once, at class load,
 * from SSFApplication.a().
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.quarivio.client.shaishufang.app.SSFApplication;
import com.quarivio.client.shaishufang.myhttp.ApiException;

public class ToastUtils {
	private static Toast mToast = null;
	private static Context mContext = SSFApplication.a();

	public static void showToast(Object o) {
		// Only ApiException messages and Strings are shown, and any other object leaves msg empty
		// and returns. An argument whose static type is String reaches the String overload instead
		// of this one.
		String msg = "";
		if (o instanceof ApiException) {
			ApiException e = (ApiException) o;
			msg = e.getMessage();

		} else if (o instanceof String) {
			msg = o.toString();
		}
		if (msg.length() == 0) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			try {
				mToast.setText(msg);
				mToast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void showToast(String msg) {
		if (msg == null || msg.length() == 0) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			try {
				mToast.setText(msg);
				mToast.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * A RuntimeException from resolving ResId, such as a missing resource, is printed and no toast
	 * appears.
	 */
	public static void showToast(@StringRes int ResId) {
		if (mToast == null) {
			try {
				mToast = Toast.makeText(mContext, mContext.getText(ResId), Toast.LENGTH_SHORT);
				mToast.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			try {
				mToast.setText(mContext.getText(ResId));
				mToast.show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
