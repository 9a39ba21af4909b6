/*
 * Plays a sequence of bitmaps by requesting one at a time through a request builder, each time
 * under a new FrameKey. Each result lands in a DelayTarget, which holds the bitmap and posts
 * message 1 to the handler at a precomputed uptime. When that message arrives, onFrameReady makes
 * the target the current frame, reports its index to the callback, sends the previous target with
 * message 2 to com.bumptech.glide.i.a, and starts the next request. isRunning, isLoadPending and
 * isCleared keep at most one request outstanding and stop the loop after stop or clear.
 */
package com.bumptech.glide.load.resource.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.UUID;

class FrameLoader {
    private final FrameCallback callback;
    private final Handler handler;
    private final com.bumptech.glide.b.a_2 decoder;
    private boolean isRunning = false;
    private e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder;
    private boolean isLoadPending = false;
    private DelayTarget currentFrame;
    private boolean isCleared;

    /**
     * With a null handler, a main-looper handler wired to FrameHandlerCallback is created; a
     * handler passed in is used as given, so messages 1 and 2 go to whatever callback it carries.
     */
    FrameLoader(FrameCallback callback, com.bumptech.glide.b.a_2 decoder, Handler handler,
                e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> requestBuilder) {
        if (handler == null) {
            handler =
                    new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        }
        this.callback = callback;
        this.decoder = decoder;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    public FrameLoader(Context context, FrameCallback callback, com.bumptech.glide.b.a_2 decoder, int width,
                       int height) {
        this(callback, decoder, null,
                createRequestBuilder(context, decoder, width, height,
                        com.bumptech.glide.i.b(context).a()));
    }

    /**
     * The builder is fixed once: this decoder, Bitmap output, the pool-backed h transformation,
     * DiskCacheStrategy.NONE and the given width and height. Each load then only adds a key and a
     * target.
     */
    private static e_2<com.bumptech.glide.b.a_2, com.bumptech.glide.b.a_2, Bitmap, Bitmap> createRequestBuilder(
            Context context, com.bumptech.glide.b.a_2 decoder, int width, int height,
            com.bumptech.glide.load.engine.a.c bitmapPool) {
        h poolTransformation = new h(bitmapPool);
        g frameModel =
                new g();
        com.bumptech.glide.load.a_2 options =
                com.bumptech.glide.load.resource.a_2.b();
        return com.bumptech.glide.i.c(context).a(frameModel, com.bumptech.glide.b.a_2.class).a(decoder)
                .a(Bitmap.class).b(options).b(poolTransformation).b(true)
                .b(DiskCacheStrategy.NONE).b(width, height);
    }

    /**
     * Sets a transformation that will be applied to every frame of the animation.
     *
     * @param transformation Any {@link com.bumptech.glide.load.f}.
     */
    public void transform(com.bumptech.glide.load.f<Bitmap> transformation) {
        if (transformation == null) {
            throw new NullPointerException("Transformation must not be null");
        }

        // Replaces the stored builder, so only loads started after this call use the
        // transformation; a request already running keeps the old builder.
        this.requestBuilder = requestBuilder
                .b(new com.bumptech.glide.load.f[]{transformation});
    }

    /**
     * Resets isCleared so frames that arrive later are shown again. isLoadPending is not reset, so
     * while an earlier request is still out, loadNextFrame returns at once and the loop resumes
     * when that frame arrives.
     */
    public void start() {
        if (isRunning) {
            return;
        }

        isRunning = true;
        isCleared = false;
        loadNextFrame();
    }

    /**
     * Only drops isRunning: a request already out still reaches onFrameReady and becomes the
     * current frame, but the loadNextFrame call there then returns without loading.
     */
    public void stop() {
        isRunning = false;
    }

    /**
     * Stops first so no further load starts, hands the shown frame's target to
     * com.bumptech.glide.i.a, and sets isCleared so a frame still in flight is passed on through
     * message 2 instead of being shown.
     */
    public void clear() {
        stop();
        if (currentFrame != null) {
            com.bumptech.glide.i.a(currentFrame);
            currentFrame = null;
        }
        isCleared = true;
    }

    public Bitmap getCurrentFrame() {
        return currentFrame != null ? currentFrame.getResource() : null;
    }

    /**
     * isLoadPending keeps at most one request out. The display time is fixed before the request
     * starts: with uptime 10000 and decoder.b() returning 100, targetTime is 10100. A bitmap ready
     * at 10040 waits 60 ms, and one ready at 10150 is posted for a time already past, so it is
     * handled at once.
     */
    private void loadNextFrame() {
        if (!isRunning || isLoadPending) {
            return;
        }
        isLoadPending = true;
        decoder.a();
        long targetTime = SystemClock.uptimeMillis() + decoder.b();

        DelayTarget delayTarget =
                new DelayTarget(handler, decoder.d(), targetTime);
        requestBuilder.b(new FrameKey()).a(delayTarget);
    }

    /**
     * The previous target is released only after currentFrame points at the new one and the
     * callback has run, so getCurrentFrame never returns a bitmap that has already been given up.
     */
    void onFrameReady(DelayTarget delayTarget) {
        if (isCleared) {
            handler.obtainMessage(2, delayTarget).sendToTarget();
        } else {
            DelayTarget previous = currentFrame;
            currentFrame = delayTarget;
            callback.onFrameReady(delayTarget.index);
            if (previous != null) {
                handler.obtainMessage(2, previous).sendToTarget();
            }
            isLoadPending = false;
            loadNextFrame();
        }
    }

    /**
     * Receives callbacks when a new frame is ready.
     */
    public interface FrameCallback {
        void onFrameReady(int index);
    }

    /**
     * Each key wraps a fresh random UUID, and equality and hash use only that UUID, so no two
     * frame requests share a key.
     */
    static class FrameKey implements b_2 {
        private final UUID uuid;

        public FrameKey() {
            this(UUID.randomUUID());
        }

        FrameKey(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FrameKey) {
                return ((FrameKey) o).uuid.equals(uuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }

        @Override
        public void a(MessageDigest digest) throws UnsupportedEncodingException {
            throw new UnsupportedOperationException("Not implemented");
        }
    }

    /**
     * Both the bitmap and the time it should be shown travel with the target to the handler. index
     * is the value of decoder.d() at request time, and it is what the callback receives.
     */
    static class DelayTarget extends com.bumptech.glide.f.b.g<Bitmap> {
        private final Handler handler;
        private final int index;
        private final long targetTime;
        private Bitmap resource;

        public DelayTarget(Handler handler, int index, long targetTime) {
            this.handler = handler;
            this.index = index;
            this.targetTime = targetTime;
        }

        public Bitmap getResource() {
            return resource;
        }

        /**
         * sendMessageAtTime counts on the uptimeMillis clock, the same clock loadNextFrame used
         * for targetTime, so the frame waits on the handler until its due time.
         */
        @Override
        public void a(Bitmap resource,
                      com.bumptech.glide.f.a.c<? super Bitmap> glideAnimation) {
            this.resource = resource;
            Message msg = handler.obtainMessage(1, this);
            handler.sendMessageAtTime(msg, targetTime);
        }
    }

    /**
     * Message 1 carries a loaded target to onFrameReady; message 2 carries a target to release.
     */
    private class FrameHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                final DelayTarget current = (DelayTarget) msg.obj;
                onFrameReady(current);
                return true;
            } else if (msg.what == 2) {
                // Returns false after releasing, the same as for unknown codes; only message 1
                // reports handled.
                com.bumptech.glide.i.a((DelayTarget) msg.obj);
            }
            return false;
        }
    }
}
