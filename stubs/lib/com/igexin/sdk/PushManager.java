// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. It opens no push
// channel; a test delivers a message to the app's receiver itself.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
