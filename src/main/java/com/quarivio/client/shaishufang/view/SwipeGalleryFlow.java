/*
 * Draws a Gallery whose children shrink with their horizontal distance from the centre, and lets
 * the selected child be dragged vertically while reporting that drag to an IUpglideListener.
 * onSizeChanged caches the centre that getChildStaticTransformation compares each child against,
 * and the resulting depth goes through transformImageBitmap and the shared Camera.
 * dispatchTouchEvent passes every event to onTouchEvent itself, records the selected view's top
 * and bottom on ACTION_DOWN and puts the view back on ACTION_UP. onTouchEvent moves the view on
 * vertical-dominant moves, and the two methods share top, bottom, dVertical and the last touch
 * point.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.quarivio.client.shaishufang.util.SSFLog;

public class SwipeGalleryFlow extends Gallery {

    /**
     * Receives 0 as the second argument on ACTION_DOWN and ACTION_UP, and the Y change since the
     * previous step during a vertical drag; dVertical is the view's current top minus its top at
     * ACTION_DOWN.
     */
    public interface IUpglideListener {
        public void onUpglideListener(View view, int deltax, MotionEvent event,
                                      int dVertical);
    }

    private Camera mCamera = new Camera();
    /**
     * Horizontal centre of the padded content area, set only in onSizeChanged, so it is 0 until
     * the view is first sized.
     */
    private int mCoveflowCenter;
    private int mMaxRotationAngle = 90;
    /**
     * Depth added while the rotation is below mMaxRotationAngle; the default -60 cancels the fixed
     * +60 in transformImageBitmap, so a centred child draws at depth 0.
     */
    private int mMaxZoom = -60;
    private boolean isAnimation = false;

    int lastX;
    int lastY;
    private static final String TAG = SwipeGalleryFlow.class.getSimpleName();
    private float xDistance, yDistance, xLast, yLast;

    public SwipeGalleryFlow(Context context) {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    public SwipeGalleryFlow(Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }

    public SwipeGalleryFlow(Context context, final AttributeSet attrs,
                            final int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }

    IUpglideListener listener;
    int top = 0, bottom = 0;
    /**
     * Nonzero while the selected view sits away from its ACTION_DOWN top, which marks the gesture
     * as a vertical drag for the ACTION_UP handling.
     */
    private int dVertical = 0;

    public void setOnupglideListener(IUpglideListener listener) {
        this.listener = listener;
    }

    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }

    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            child.invalidate();// 为了使变换生效
        }

        int childCenter = getCenterOfView(child);
        int childWidth = child.getWidth();
        int rotationAngle = 0;

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == mCoveflowCenter) {
            transformImageBitmap(child, t, 0, 0);
        } else
        {
            // The angle is not used as a rotation: its magnitude becomes the depth offset.
            // Example: childWidth 200 and a child 100 px right of centre give (-100/200)*90 = -45,
            // so depth 45 and the child is pushed back and drawn smaller.
            rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
            transformImageBitmap(child, t, 0, 1 * Math.abs(rotationAngle));
        }

        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Transform the Image Bitmap by the Angle passed
     *
     * @param child         the view to transform
     * @param t             the transformation to fill
     * @param rotationAngle the rotation angle
     * @param zomm          the extra depth offset
     */
    private void transformImageBitmap(View child, Transformation t,
                                      int rotationAngle, int zomm) {
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = child.getLayoutParams().height;
        final int imageWidth = child.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);

        // Because getChildStaticTransformation always passes rotationAngle 0, the defaults give
        // depth zomm + 60 - 60 = zomm; if mMaxRotationAngle is set to 0 or below, the zoom step is
        // skipped and depth stays zomm + 60.
        mCamera.translate(0.0f, 0.0f, zomm + 60);
        // As the angle of the view gets less, zoom in
        if (rotation < mMaxRotationAngle) {
            float zoomAmount = (float) (mMaxZoom + (rotation * 2));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }
        mCamera.getMatrix(imageMatrix);
        // Scales about the point (width/2, height/1.7) of the declared layout size; pre- and
        // post-translate move that point to the origin and back.
        imageMatrix.preTranslate(-(imageWidth / 2), -imageHeight / 1.7f);
        imageMatrix.postTranslate(imageWidth / 2, imageHeight / 1.7f);
        mCamera.restore();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SSFLog.i(TAG, "onTouchEvent");
        View view = getSelectedView();

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels - 50;
        int t = view.getTop();
        int b = view.getBottom();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getChildAt(pointToPosition((int) event.getX(), (int) event.getY()));
                SSFLog.i(TAG, "ACTION_DOWN");
                xDistance = yDistance = 0f;
                xLast = event.getX();
                yLast = event.getY();
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                SSFLog.i(TAG, "ACTION_MOVE");
                final float curX = event.getX();
                final float curY = event.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                SSFLog.i(TAG, "x-y=" + (xDistance - yDistance));
                // Summed Y travel must exceed summed X travel by more than 10 px, e.g. 30 against
                // 15 starts a drag but 20 against 15 does not.
                if (yDistance - xDistance > 10) {//竖向优先
                    dispatchSetSelected(false);
                    SSFLog.i(TAG, "2---x-y=" + (xDistance - yDistance));
                    int deltaX = (int) event.getX() - lastX;
                    int deltaY = (int) event.getY() - lastY;
                    int left = view.getLeft();
                    // The view follows one sixth of the finger's movement, e.g. 60 px moves it 10
                    // px; integer division makes any step under 6 px move it by 0.
                    int newTop = view.getTop() + deltaY / 6;
                    int right = view.getRight();
                    int newBottom = view.getBottom() + deltaY / 6;
                    // 不允许移出顶部
                    if (newTop < 0) {
                        newTop = 0;
                        newBottom = view.getHeight();
                    }
                    view.layout(left, newTop, right, newBottom);
                    if (listener != null) {
                        dVertical = view.getTop() - top;
                        listener.onUpglideListener(view, deltaY, event, dVertical);
                    }
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();
                    // Returning without calling super keeps Gallery from also scrolling
                    // horizontally during a vertical drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dVertical != 0) {//当非0时，是上下移动的时候，不释放事件
                    // Only ACTION_CANCEL clears dVertical here; on ACTION_UP dispatchTouchEvent
                    // still needs the value to notify the listener.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        dVertical = 0;
                    }
                    return false;
                }
                // 复位
                view.layout(view.getLeft(), t, view.getRight(), b);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimation(boolean animation) {
        isAnimation = animation;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Calling onTouchEvent directly instead of super.dispatchTouchEvent means child views
        // never receive these events, and every event counts as handled apart from the early false
        // returns.
        if (!isAnimation) {
            View view = getSelectedView();
            if (view == null) {
                return false;
            }
            // Runs before the switch, so on ACTION_DOWN its tracking is reset before top, bottom
            // and dVertical are recorded, and on ACTION_UP it sees the drag's dVertical before it
            // is cleared below.
            onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    top = view.getTop();
                    bottom = view.getBottom();
                    dVertical = 0;
                    if (listener != null) {
                        listener.onUpglideListener(view, 0, ev, dVertical);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // Snaps the view back to its ACTION_DOWN bounds whether or not it was dragged.
                    view.layout(view.getLeft(), top, view.getRight(), bottom);
                    if (listener != null) {
                        listener.onUpglideListener(view, 0, ev, dVertical);
                        if (dVertical != 0) {//当非0时，是上下移动的时候，不释放事件
                            dVertical = 0;
                            return false;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Check if we're scrolling left
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        int kEvent;
        if (isScrollingLeft(e1, e2)) {
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        // Each fling moves the selection by exactly one item whatever its velocity; a finger
        // moving right maps to the previous item.
        onKeyDown(kEvent, null);
        return true;
    }
}
