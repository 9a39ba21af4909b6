/*
 * Keeps the running Application in two static fields and exposes it through three getters. It also
 * sets up the image loader with default settings and registers with the push service when the
 * process starts.
 */
package com.quarivio.client.shaishufang.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The application: one instance that helpers reach under each name they use, the image loader
 * set up before any screen displays an image, and the push registration whose result
 * XMPushMessageReceiver binds at the server.
 */
public class SSFApplication extends Application {
    public static SSFApplication instance;
    public static SSFApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields and all getters stay null until this runs, so static helpers called earlier
        // get null.
        instance = this;
        application = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    public static SSFApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context a() {
        return instance;
    }
}
