/*
 * Drives a Camera's preview on this SurfaceView. startPreview runs only when a camera is set and
 * surfaceReady is true, so the owner may call it early and surfaceCreated will call it again. A
 * surface change restarts the preview, and destroying the surface stops it. init supplies the
 * frame and focus callbacks, and release drops them together with the camera.
 */
package com.quarivio.client.shaishufang.scan;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview on a SurfaceView. The preview runs while the surface exists and a camera is
 * set; frames go to the preview callback and each start asks for one autofocus.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;
    /**
     * True between surfaceCreated and surfaceDestroyed; it keeps setPreviewDisplay from running
     * against a surface that doesn't exist.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    /**
     * The XML constructor leaves camera null, so setCamera must be called before the preview can
     * start.
     */
    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The new callbacks take effect only on the next startPreview.
     */
    public void init(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            // When the display can't be attached, the preview is not started at all.
            return;
        }
        if (previewCallback != null) {
            camera.setPreviewCallback(previewCallback);
        }
        camera.startPreview();
        if (autoFocusCallback != null) {
            // Autofocus is requested once per start and is not repeated here.
            camera.autoFocus(autoFocusCallback);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            // The frame callback is cleared first, so no frame reaches it once the preview has
            // stopped.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    /** Stops the preview and lets go of the camera and the callbacks. */
    public void release() {
        stopPreview();
        // The camera object itself is not released here, only forgotten.
        camera = null;
        previewCallback = null;
        autoFocusCallback = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarting the preview picks up the surface's new size or format.
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }
}
