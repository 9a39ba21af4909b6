/*
 * Keeps one static ToneGenerator for the process: load creates it lazily, play uses it and release
 * frees it. A play call before load or after release does nothing.
 */
package com.quarivio.client.shaishufang.scan;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/** The beep that confirms a scanned code. */
public class SoundPlayer {
    private static ToneGenerator toneGenerator;

    public static void load(Context context) {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    public static void play() {
        if (toneGenerator != null) {
            // Plays a 150 ms beep on the music stream at full volume.
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public static void release() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
