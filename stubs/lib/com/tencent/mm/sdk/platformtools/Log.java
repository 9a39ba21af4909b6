// Stand-in for the old WeChat SDK's Log (com.tencent.mm.sdk.platformtools, libammsdk), which no
// registry serves: the SDK's logger, here handing on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
