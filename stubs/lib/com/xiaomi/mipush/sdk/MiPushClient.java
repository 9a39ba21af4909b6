// Stand-in for the client calls of the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no
// registry serves. registerPush registers with no push service: it makes a registration id and
// answers, as the service does, with a register result to the app's PushMessageReceiver (a
// broadcast of ACTION_RECEIVE_MESSAGE); getRegId then returns that id. unregisterPush only notes
// that it was called (`unregistered`), for tests to read.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    /** Whether the app has unregistered push. */
    public static boolean unregistered;
    /**
     * Held only in memory, so after a restart getRegId gives null until registerPush runs again;
     * the Xiaomi SDK stores the id across launches.
     */
    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = UUID.randomUUID().toString();
        MiPushCommandMessage register = new MiPushCommandMessage();
        register.setCommand("register");
        register.setCommandArguments(Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.KEY_COMMAND, register));
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void unregisterPush(Context context) {
        unregistered = true;
    }
}
