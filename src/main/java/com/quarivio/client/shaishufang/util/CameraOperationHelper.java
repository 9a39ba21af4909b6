/*
 * Keeps one Camera in a static field shared by every caller. getCameraInstance opens it on first
 * use and returns the same object afterwards. releaseCamera is the only way to free it and allow a
 * fresh open. Each setter reads the current Parameters, changes one value, writes them back, and
 * returns early when no camera is open. Preview and picture sizes are chosen by nearest, which
 * compares aspect ratios only and ignores resolution.
 */
package com.quarivio.client.shaishufang.util;

import android.content.Context;
import android.hardware.Camera;

import java.util.List;

/**
 * Holds the one open camera of the scan screens and sizes its preview and pictures to the screen.
 */
public class CameraOperationHelper {
    /**
     * Static, so it outlives any one screen. A screen that leaves without calling releaseCamera
     * keeps the device camera held.
     */
    private static Camera camera;

    public static Camera getCameraInstance() {
        if (camera == null) {
            try {
                // The no-argument open takes the first back-facing camera. If it fails, the error
                // is logged, the field stays null and null is returned, so callers must check the
                // result.
                camera = Camera.open();
            } catch (Exception e) {
                SSFLog.e("CameraOperationHelper", "camera unavailable: " + e.getMessage());
            }
        }
        return camera;
    }

    public static void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed and the preview stopped before release. The field is
            // then cleared so the next getCameraInstance opens the camera again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static void openFlash(boolean on) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // Torch keeps the light on continuously. Passing false turns the flash mode off entirely.
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public static void setAutoFocus() {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        // Only continuous-picture focus is ever set, and only when the camera lists it. Otherwise
        // the focus mode is left as it was.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
    }

    /** The preview size whose shape is nearest to the screen's, in landscape terms. */
    public static void setFullScreenPreviewSize(Context context) {
        // Does exactly what setBestPreviewSize does.
        setBestPreviewSize(context);
    }

    public static void setBestPreviewSize(Context context) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = nearest(parameters.getSupportedPreviewSizes(), context);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
        }
    }

    public static void setBestPictureSize(Context context) {
        if (camera == null) return;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = nearest(parameters.getSupportedPictureSizes(), context);
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
            camera.setParameters(parameters);
        }
    }

    /** The height that shows the preview at the screen's width without distortion. */
    public static int getScaledHeight(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        if (camera == null) return width;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Treats the preview's width as its long side. Multiplying before dividing keeps integer
        // precision. Example: a screen width of 1080 with a 1920x1080 preview gives 1080*1920/1080
        // = 1920. With no camera open, the width itself is returned.
        return width * size.width / size.height;
    }

    /** The width of the camera's preview frames, 0 while no camera is open. */
    public static int getCameraWidth(Context context) {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().width;
    }

    /** The height of the camera's preview frames, 0 while no camera is open. */
    public static int getCameraHeight(Context context) {
        return camera == null ? 0 : camera.getParameters().getPreviewSize().height;
    }

    private static Camera.Size nearest(List<Camera.Size> sizes, Context context) {
        // With no sizes it returns null, and the callers then keep the current size.
        if (sizes == null || sizes.isEmpty()) return null;
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // Long side over short side, so portrait and landscape give the same ratio. Example:
        // 1080x1920 gives about 1.78.
        float screen = (float) Math.max(w, h) / Math.min(w, h);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Compared against the screen ratio as width over height, which matches only when the
            // camera lists its sizes landscape.
            float ratio = (float) size.width / size.height;
            // The strict less-than keeps the earlier of two equally close sizes, so list order
            // breaks ties. Example at a screen ratio of 1.78: 1280x720 (1.78) beats 640x480
            // (1.33).
            if (best == null || Math.abs(ratio - screen) < Math.abs((float) best.width / best.height - screen)) {
                best = size;
            }
        }
        return best;
    }
}
