/*
 * Shows a bitmap through a matrix built from two parts. baseMatrix fits the bitmap into the view,
 * suppMatrix holds extra zoom and pan, and displayMatrix is their product, which is handed to the
 * ImageView. updateBaseMatrix rebuilds that product whenever the bitmap, the view size or
 * suppMatrix changes. Frames added with add are drawn over the image. A touch picks one frame on
 * ACTION_DOWN and feeds it the finger's movement until the gesture ends.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Image fitted into the view with crop frames (HighlightViews) over it; a drag moves or resizes
 * the frame it starts on.
 */
public class CropImageView extends ImageView {
    public ArrayList<HighlightView> mHighlightViews = new ArrayList<>();
    /**
     * baseMatrix is recomputed from scratch on every update, suppMatrix is applied after it, and
     * displayMatrix holds base followed by supp.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private Bitmap bitmap;
    private boolean touchEnable = true;
    private HighlightView motionHighlightView;
    private int motionEdge;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap fitted into the view; resetSupp also drops any zoom or pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (resetSupp) {
            suppMatrix.reset();
        }
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        // Before the first layout the view's size is 0, so the base stays identity. onLayout calls
        // back here once a size is known.
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // The fit depends on the view's size, so a new size needs a new base matrix.
            updateBaseMatrix();
        }
    }

    /**
     * Zoom over the fitted size (1 when not zoomed).
     */
    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads suppMatrix only, so the fitting scale is excluded: a bitmap fitted at half size
        // still reports 1 until it is zoomed.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Moves the image to the middle of the view, horizontally and/or vertically.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(rect);
        // Example: a view 1000 wide showing the image at left 100 and width 600 gives dx = (1000 -
        // 600) / 2 - 100 = 100, which moves the image to left 200.
        float dx = horizontal ? (getWidth() - rect.width()) / 2 - rect.left : 0;
        float dy = vertical ? (getHeight() - rect.height()) / 2 - rect.top : 0;
        suppMatrix.postTranslate(dx, dy);
        updateBaseMatrix();
    }

    public void clear() {
        bitmap = null;
        super.setImageBitmap(null);
    }

    public void add(HighlightView hv) {
        mHighlightViews.add(hv);
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (HighlightView hv : mHighlightViews) {
            hv.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first frame in list order that getHit reports as grabbed takes the gesture.
                // If none does, motionHighlightView stays null after the last UP or CANCEL, so the
                // following moves change nothing.
                for (HighlightView hv : mHighlightViews) {
                    int edge = hv.getHit(event.getX(), event.getY());
                    if (edge != HighlightView.GROW_NONE) {
                        motionEdge = edge;
                        motionHighlightView = hv;
                        lastX = event.getX();
                        lastY = event.getY();
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (motionHighlightView != null) {
                    // Passes the movement since the previous event, not since the down, which is
                    // why lastX and lastY are updated after each step.
                    motionHighlightView.handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionHighlightView = null;
                break;
        }
        // Returns true for every action while touch is enabled, so the view keeps getting the rest
        // of the gesture even when no frame was hit.
        return true;
    }
}
