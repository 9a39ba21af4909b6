// Stand-in for the client calls of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no
// registry serves. It registers with no push service, so there is no registration id;
// unregisterPush only notes that it was called (`unregistered`), for tests to read.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /** Whether the app has unregistered push. */
    public static boolean unregistered;

    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
        unregistered = true;
    }
}
