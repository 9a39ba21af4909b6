/*
 * Ties a scan screen to the static SoundPlayer: start loads the tone, beep plays it and release
 * frees it, so all instances share the one tone generator.
 */
package com.quarivio.client.shaishufang.scan;

import android.app.Activity;

/** The sound side of a scan screen: the beep is loaded while scanning and played per code read. */
public class ScanController {
    private final Activity activity;

    public ScanController(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        SoundPlayer.load(activity);
    }

    public void beep() {
        SoundPlayer.play();
    }

    public void release() {
        SoundPlayer.release();
    }
}
