/*
 * Runs an animation without the Android animator by polling a single-thread scheduled executor at
 * about 30 frames per second. startAnimation records the start uptime and schedules updateTask.
 * Each tick turns elapsed time into an interpolated fraction for the listener; once the duration
 * has passed, the tick reports the end and shuts the executor down. onStart runs on the caller's
 * thread, while onUpdate and the normal onEnd run on the executor's thread. The listener starts as
 * a do-nothing placeholder, so callbacks made before setAnimationListener never meet a null.
 */
package com.quarivio.client.shaishufang.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledAnimationController implements AnimationController {

    /**
     * 1000 / 30 = 33.33 ms, which rounds to 33 ms between ticks.
     */
    private static final int FRAME_INTERVAL_MS = Math.round(1000 / 30f);

    ScheduledExecutorService executor;

    /**
     * Uptime in milliseconds taken at the last start; every tick measures elapsed time from it.
     */
    long startTime;

    long duration;
    /**
     * Set by startAnimation, cleared when a tick passes the duration or when cancel runs.
     */
    boolean running = false;
    /**
     * Do-nothing default, so start, update and end calls need no null check before a real listener
     * is set.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onUpdate(float animatedFraction) {
        }

        @Override
        public void onEnd() {
        }
    };

    private Interpolator interpolator;

    public ScheduledAnimationController(Interpolator interpolator){
        this.interpolator = interpolator;
    }

    @Override
    public void startAnimation(long duration) {
        // A negative duration falls back to 150 ms; zero and positive values are kept as given.
        if(duration >= 0){
            this.duration = duration;
        } else {
            this.duration = 150;
        }
        running = true;
        // onStart is reported before the start time is taken and before the first frame is
        // scheduled.
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // A new executor is made on every start, because end, cancel and a restart all shut down
        // the previous one.
        if(executor != null){
            executor.shutdownNow();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        // With an initial delay of 0 the first tick fires at once, with elapsed near zero.
        executor.scheduleAtFixedRate(updateTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Uptime is used rather than wall-clock time, so changes to the device clock do not
            // shift the fraction.
            long elapsed = SystemClock.uptimeMillis() - startTime;
            // A tick exactly at the duration still updates; only a later tick ends the animation.
            // For example, with 150 ms and 33 ms ticks, the ticks near 0, 33, 66, 99 and 132
            // update, and the tick near 165 ends it.
            if(elapsed > duration){
                running = false;
                listener.onEnd();
                executor.shutdown();
            } else {
                // elapsed / duration stays within 0..1 here, but an interpolator may overshoot
                // past 1, so the result is capped at 1; values below 0 pass through unchanged.
                float animatedFraction = Math.min(
                        interpolator.getInterpolation((float) elapsed / duration), 1f);
                listener.onUpdate(animatedFraction);
            }
        }
    };


    /**
     * Stops further ticks and reports the end on the caller's thread, whether or not the duration
     * has passed.
     */
    @Override
    public void cancel() {
        running = false;
        executor.shutdown();
        listener.onEnd();
    }


    /**
     * A null listener is ignored and the current one is kept.
     */
    @Override
    public void setAnimationListener(AnimationListener listener) {
        if(listener != null){
            this.listener = listener;
        }
    }
}
