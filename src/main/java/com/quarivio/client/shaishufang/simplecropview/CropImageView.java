/*
 * Fits the image with a centre-scaling matrix and keeps two rectangles in view coordinates:
 * imageRect, where the image is drawn, and frameRect, the crop frame. Touch handling finds which
 * corner or the interior was pressed, then moves or resizes frameRect, keeping it inside imageRect
 * and no smaller than MIN_FRAME_SIZE. onDraw dims the image outside the frame and draws its border
 * and corner dots. getCroppedBitmap maps the frame back through the inverted matrix into bitmap
 * pixels.
 */
package com.quarivio.client.shaishufang.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.quarivio.client.shaishufang.simplecropview.animation.AnimationController;
import com.quarivio.client.shaishufang.simplecropview.animation.AnimationListener;
import com.quarivio.client.shaishufang.simplecropview.animation.ValueAnimatorController;

/**
 * Image with a crop frame over it. The image is fitted into the view; the frame starts on the
 * whole image (sliding there when a new image is set), a drag inside it moves it and a drag at a
 * corner resizes it, always within the image. getCroppedBitmap gives the part of the image inside
 * the frame, in the image's own pixels.
 */
public class CropImageView extends ImageView {
    /**
     * Smallest side of the frame, in view pixels rather than dp; every corner drag enforces it.
     */
    private static final float MIN_FRAME_SIZE = 50;
    /**
     * Touch radius around each corner, 24 dp; the drawn dots use a quarter of it.
     */
    private final float handleSize;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint overlayPaint = new Paint();
    /**
     * Maps bitmap pixels to view coordinates; fitImage sets it and getCroppedBitmap inverts it.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Where the fitted image lies in view coordinates; the frame is kept inside it.
     */
    private final RectF imageRect = new RectF();
    /**
     * Empty until the first fit; while it is empty nothing is drawn, and the next fit snaps into
     * place instead of animating.
     */
    private final RectF frameRect = new RectF();
    private final AnimationController animator = new ValueAnimatorController(new DecelerateInterpolator());
    private CropMode cropMode = CropMode.FREE;
    /**
     * Which part of the frame the current gesture holds; it is reset on up or cancel, so a stray
     * move does nothing.
     */
    private TouchArea touchArea = TouchArea.OUT_OF_BOUNDS;
    /**
     * Last touch position; each move applies the difference since the previous event, not since
     * the down.
     */
    private float lastX;
    private float lastY;

    public enum CropMode {
        FREE
    }

    private enum TouchArea {
        OUT_OF_BOUNDS, CENTER, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM
    }

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleSize = 24 * density;
        // MATRIX scale type makes the view draw through imageMatrix, which fitImage sets.
        setScaleType(ScaleType.MATRIX);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        // Translucent black that is laid over the image outside the frame.
        overlayPaint.setColor(0xAA000000);
    }

    public void setCropMode(CropMode mode) {
        this.cropMode = mode;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image fits with an animated frame; the very first image snaps, because the frame
        // is still empty.
        fitImage(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits and snaps the frame to the whole image, which drops any crop the
        // user had made.
        fitImage(false);
    }

    /**
     * Fits the image into the view and puts the frame on all of it.
     */
    private void fitImage(boolean animate) {
        Drawable drawable = getDrawable();
        // Before layout the size is zero; onSizeChanged calls this again once the size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // CENTER keeps the aspect ratio: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 to
        // 1000x500 and sits from y 250 to y 750, and that becomes imageRect.
        imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
        imageMatrix.mapRect(imageRect, src);
        if (!animate || frameRect.isEmpty()) {
            frameRect.set(imageRect);
            invalidate();
            return;
        }
        // A copy of the starting frame, because frameRect itself changes on every update.
        final RectF from = new RectF(frameRect);
        animator.setAnimationListener(new AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float fraction) {
                // Linear blend by fraction: halfway from a left edge of 100 to a left edge of 0
                // gives 50.
                frameRect.set(from.left + (imageRect.left - from.left) * fraction,
                        from.top + (imageRect.top - from.top) * fraction,
                        from.right + (imageRect.right - from.right) * fraction,
                        from.bottom + (imageRect.bottom - from.bottom) * fraction);
                invalidate();
            }

            @Override
            public void onEnd() {
                // The animation always ends exactly on imageRect, whatever the last fraction was.
                frameRect.set(imageRect);
                invalidate();
            }
        });
        animator.startAnimation(150);
    }

    /**
     * The part of the image inside the frame, or null without an image.
     */
    public Bitmap getCroppedBitmap() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || imageRect.isEmpty()) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        // The inverse of the fit maps the frame from view coordinates back to bitmap pixels: with
        // scale 0.5 and offset 250, a frame from (100,300) to (500,700) becomes (200,100) to
        // (1000,900).
        imageMatrix.invert(inverse);
        RectF crop = new RectF();
        inverse.mapRect(crop, frameRect);
        // Rounding and clamping keep the rectangle inside the bitmap; a non-positive size returns
        // null instead of letting createBitmap throw.
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(source.getWidth() - left, Math.round(crop.width()));
        int height = Math.min(source.getHeight() - top, Math.round(crop.height()));
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(source, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || frameRect.isEmpty()) {
            return;
        }
        Path overlay = new Path();
        // The two rectangles wind in opposite directions, so under the default non-zero fill the
        // frame area stays unfilled and only the image outside the frame is dimmed.
        overlay.addRect(imageRect, Path.Direction.CW);
        overlay.addRect(frameRect, Path.Direction.CCW);
        canvas.drawPath(overlay, overlayPaint);
        // One paint serves both the border and the dots, so its style is switched before each.
        framePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frameRect, framePaint);
        framePaint.setStyle(Paint.Style.FILL);
        float r = handleSize / 4;
        canvas.drawCircle(frameRect.left, frameRect.top, r, framePaint);
        canvas.drawCircle(frameRect.right, frameRect.top, r, framePaint);
        canvas.drawCircle(frameRect.left, frameRect.bottom, r, framePaint);
        canvas.drawCircle(frameRect.right, frameRect.bottom, r, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the frame returns false, so the rest of that gesture is not
                // delivered to this view.
                touchArea = findTouchArea(x, y);
                lastX = x;
                lastY = y;
                return touchArea != TouchArea.OUT_OF_BOUNDS;
            case MotionEvent.ACTION_MOVE:
                moveFrame(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchArea = TouchArea.OUT_OF_BOUNDS;
                return true;
        }
        return false;
    }

    private TouchArea findTouchArea(float x, float y) {
        // Corners are tested before the interior, so a touch near a corner resizes the frame even
        // when it falls inside it; each corner zone is a square of side 2×handleSize around the
        // corner.
        if (near(x, y, frameRect.left, frameRect.top)) return TouchArea.LEFT_TOP;
        if (near(x, y, frameRect.right, frameRect.top)) return TouchArea.RIGHT_TOP;
        if (near(x, y, frameRect.left, frameRect.bottom)) return TouchArea.LEFT_BOTTOM;
        if (near(x, y, frameRect.right, frameRect.bottom)) return TouchArea.RIGHT_BOTTOM;
        if (frameRect.contains(x, y)) return TouchArea.CENTER;
        return TouchArea.OUT_OF_BOUNDS;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= handleSize && Math.abs(y - py) <= handleSize;
    }

    private void moveFrame(float dx, float dy) {
        switch (touchArea) {
            case CENTER:
                // The move is clamped so the frame stops at the image edge without changing size:
                // with the frame's left edge 10 to the right of the image's, a dx of -25 becomes
                // -10.
                dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, dx));
                dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, dy));
                frameRect.offset(dx, dy);
                break;
            case LEFT_TOP:
                // Each edge is held inside imageRect and at least MIN_FRAME_SIZE from the opposite
                // edge: with right at 300, left may not pass 250.
                frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - MIN_FRAME_SIZE, frameRect.left + dx));
                frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - MIN_FRAME_SIZE, frameRect.top + dy));
                break;
            case RIGHT_TOP:
                frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + MIN_FRAME_SIZE, frameRect.right + dx));
                frameRect.top = Math.max(imageRect.top, Math.min(frameRect.bottom - MIN_FRAME_SIZE, frameRect.top + dy));
                break;
            case LEFT_BOTTOM:
                frameRect.left = Math.max(imageRect.left, Math.min(frameRect.right - MIN_FRAME_SIZE, frameRect.left + dx));
                frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + MIN_FRAME_SIZE, frameRect.bottom + dy));
                break;
            case RIGHT_BOTTOM:
                frameRect.right = Math.min(imageRect.right, Math.max(frameRect.left + MIN_FRAME_SIZE, frameRect.right + dx));
                frameRect.bottom = Math.min(imageRect.bottom, Math.max(frameRect.top + MIN_FRAME_SIZE, frameRect.bottom + dy));
                break;
            // OUT_OF_BOUNDS moves nothing.
            default:
                break;
        }
    }
}
