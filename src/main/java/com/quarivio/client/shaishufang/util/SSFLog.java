/*
 * Passes each call to android.util.Log at the matching level only while the INFO.openLog switch is
 * on, so turning it off silences every call.
 */
package com.quarivio.client.shaishufang.util;

import android.util.Log;

/**
 * The app's log: writes to the Android log while INFO.openLog is on.
 */
public class SSFLog {
    private static final String TAG = INFO.APPNAME;

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        if (INFO.openLog) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (INFO.openLog) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (INFO.openLog) Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (INFO.openLog) Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs under INFO.APPNAME as the tag.
     */
    public static void e(String msg) {
        e(TAG, msg);
    }
}
