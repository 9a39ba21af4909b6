/*
 * Reuses one static Toast built on the application context, so it holds no activity; cancelToast
 * drops it, and the next call builds a fresh one.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.widget.Toast;

/** One short toast at a time: a new text replaces the one shown. */
public class SSFToast {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
