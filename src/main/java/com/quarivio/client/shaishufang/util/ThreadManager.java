/*
 * Hands out one Handler on the main looper, made on first use; synchronized so two threads cannot
 * create two.
 */
package com.quarivio.client.shaishufang.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
