/*
 * Stores the frame and the image bounds in image pixels. It maps them to the screen through the
 * owning view's current image matrix each time it draws or tests a touch, so zooming or panning
 * the view needs no update here. CropImageView calls getHit on a down and then passes each
 * movement to handleMotion along with the flags getHit returned. getCropRect gives the result back
 * in whole image pixels.
 */
package com.quarivio.client.shaishufang.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * A crop frame over a CropImageView, kept in the image's own pixels. A drag inside it moves it, a
 * drag at an edge moves that edge (both edges of a corner); it stays inside the image and, when
 * asked, keeps its aspect ratio.
 */
public class HighlightView {
    /**
     * The edge values are bit flags combined with OR, so a corner hit carries two of them, for
     * example GROW_LEFT_EDGE and GROW_TOP_EDGE.
     */
    public static final int GROW_NONE = 1;
    public static final int GROW_LEFT_EDGE = 1 << 1;
    public static final int GROW_RIGHT_EDGE = 1 << 2;
    public static final int GROW_TOP_EDGE = 1 << 3;
    public static final int GROW_BOTTOM_EDGE = 1 << 4;
    public static final int MOVE = 1 << 5;
    private final ImageView view;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private RectF cropRect;
    private RectF imageRect;
    private boolean maintainAspectRatio;
    private float aspectRatio;
    /**
     * Touch tolerance around an edge in screen pixels; setup scales it to 20 times the density.
     */
    private float hysteresis = 20;
    private boolean focused;

    public HighlightView(ImageView view) {
        this.view = view;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        dimPaint.setColor(0x88000000);
    }

    /**
     * The frame starts at cropRect within imageRect (image pixels); the view's image matrix maps
     * them onto the screen.
     */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle,
                      boolean maintainAspectRatio, float density) {
        this.imageRect = new RectF(imageRect);
        this.cropRect = new RectF(cropRect);
        this.maintainAspectRatio = maintainAspectRatio;
        // Fixed from the starting frame: a 300 by 200 frame keeps width / height = 1.5 while it is
        // resized with maintainAspectRatio set.
        this.aspectRatio = cropRect.width() / cropRect.height();
        this.hysteresis = 20 * density;
        outlinePaint.setStrokeWidth(2 * density);
    }

    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * The frame in image pixels.
     */
    public Rect getCropRect() {
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right, (int) cropRect.bottom);
    }

    private RectF getScreenRect() {
        RectF rect = new RectF(cropRect);
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    void draw(Canvas canvas) {
        RectF rect = getScreenRect();
        if (focused) {
            Path outside = new Path();
            outside.addRect(0, 0, view.getWidth(), view.getHeight(), Path.Direction.CW);
            // The frame's rectangle is wound opposite to the full view rectangle, which cuts a
            // hole in the path under the default winding fill, so only the area outside the frame
            // is dimmed.
            outside.addRect(rect, Path.Direction.CCW);
            canvas.drawPath(outside, dimPaint);
        }
        canvas.drawRect(rect, outlinePaint);
    }

    /**
     * What a touch at the screen point grabs: edges (GROW_* flags), MOVE or GROW_NONE.
     */
    public int getHit(float x, float y) {
        RectF r = getScreenRect();
        // An edge counts only when the touch also lies within the frame's span on the other axis,
        // widened by the tolerance. A touch far above the frame on the line of its left edge
        // therefore grabs nothing.
        boolean verticalCheck = y >= r.top - hysteresis && y < r.bottom + hysteresis;
        boolean horizontalCheck = x >= r.left - hysteresis && x < r.right + hysteresis;
        int edge = GROW_NONE;
        if (Math.abs(r.left - x) < hysteresis && verticalCheck) edge |= GROW_LEFT_EDGE;
        if (Math.abs(r.right - x) < hysteresis && verticalCheck) edge |= GROW_RIGHT_EDGE;
        if (Math.abs(r.top - y) < hysteresis && horizontalCheck) edge |= GROW_TOP_EDGE;
        if (Math.abs(r.bottom - y) < hysteresis && horizontalCheck) edge |= GROW_BOTTOM_EDGE;
        if (edge == GROW_NONE && r.contains(x, y)) edge = MOVE;
        return edge;
    }

    /**
     * Applies a drag of (dx, dy) screen pixels to what getHit grabbed.
     */
    void handleMotion(int edge, float dx, float dy) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // Screen movement becomes image pixels by dividing by the matrix's x scale, so at scale 2
        // a 40-pixel drag moves the frame 20 image pixels.
        float scale = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
        dx /= scale;
        dy /= scale;
        if (edge == MOVE) {
            // Clamps the move so the frame stays inside the image: with 30 pixels left before the
            // right edge, a dx of 50 becomes 30.
            dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
            dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        // The smallest allowed side is 25 screen pixels, expressed in image pixels.
        float minSize = 25 / scale;
        RectF r = new RectF(cropRect);
        if ((edge & GROW_LEFT_EDGE) != 0) r.left = Math.min(r.left + dx, r.right - minSize);
        if ((edge & GROW_RIGHT_EDGE) != 0) r.right = Math.max(r.right + dx, r.left + minSize);
        if ((edge & GROW_TOP_EDGE) != 0) r.top = Math.min(r.top + dy, r.bottom - minSize);
        if ((edge & GROW_BOTTOM_EDGE) != 0) r.bottom = Math.max(r.bottom + dy, r.top + minSize);
        if (maintainAspectRatio) {
            // A side edge or a corner sets the width, and the height follows through bottom. A top
            // or bottom edge sets the height, and the width follows through right.
            if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) != 0) {
                r.bottom = r.top + r.width() / aspectRatio;
            } else {
                r.right = r.left + r.height() * aspectRatio;
            }
        }
        // A resize that would leave the image is dropped whole, so the frame stops short of the
        // border rather than sliding along it.
        if (imageRect.contains(r)) {
            cropRect.set(r);
        }
    }
}
