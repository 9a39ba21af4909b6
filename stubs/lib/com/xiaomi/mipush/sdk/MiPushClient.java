// Stand-in for the client calls of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no
// registry serves. It registers with no push service, so there is no registration id.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static String getRegId(Context context) {
        return null;
    }

    public static void unregisterPush(Context context) {
    }
}
