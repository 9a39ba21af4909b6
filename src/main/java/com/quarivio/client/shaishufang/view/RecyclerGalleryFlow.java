/*
 * Gives each child of a RecyclerView a cover-flow look through static child transformations: a
 * child is rotated about its vertical axis in proportion to its distance from the horizontal
 * centre of the padded area and pushed back along the z axis. The centre is cached on size
 * changes, and one shared Camera builds every child's matrix, saved and restored around each use.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;

public class RecyclerGalleryFlow extends RecyclerView {

	public static final int MAX_ZOOM                    = -120;
	public static final int MIN_ZOOM                    = 120;
	public static final int MAX_ROTATION_ANGLE          = 60;
	public static final int MIN_ROTATION_ANGLE          = -60;

	/** Zoom */
	private int zoom;
	
	/** Max-Rotation */
	private int rotationAngle;
	
	private Camera mCamera = new Camera();
	
	/** X-Position of the Coverflow-Center */
	private int coveflowCenter;

	public RecyclerGalleryFlow(final Context context) {
		super(context);
		rotationAngle = MAX_ROTATION_ANGLE;
		zoom = -90;
		coveflowCenter = 0;
		init();
	}

	public RecyclerGalleryFlow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		rotationAngle = MAX_ROTATION_ANGLE;
		zoom = -90;
		coveflowCenter = 0;
		init();
	}

	public RecyclerGalleryFlow(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		rotationAngle = MAX_ROTATION_ANGLE;
		zoom = -90;
		coveflowCenter = 0;
		init();
	}

	public void init() {
		setStaticTransformationsEnabled(true);
	}
	
	public int getMaxRotationAngle() {
		return rotationAngle;
	}
	
	public void setMaxRotationAngle(int maxRotationAngle) {
		rotationAngle = maxRotationAngle;
	}
	
	public int getMaxZoom() {
		return zoom;
	}
	
	public void setMaxZoom(int maxZoom) {
		zoom = maxZoom;        
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		coveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int getCenterOfView(final View view) {        
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(final View child, final Transformation t) {
		super.getChildStaticTransformation(child, t);
		final int childCenter     = getCenterOfView(child);
		final int childWidth      = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		if (childCenter == coveflowCenter) {
			transformImageBitmap(child, t, 0);
		} else {
			// The angle scales with distance in child widths: with centre 540, a child 200 wide
			// centred at 440 gets (100 / 200) * 60 = 30 degrees, and one a full width or more away
			// is clamped to ±60 by the next check.
			rotationAngle = (int) (((float) (coveflowCenter - childCenter) / childWidth) *
				this.rotationAngle);                
			if (Math.abs(rotationAngle) > this.rotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -this.rotationAngle : this.rotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			child.invalidate();
		}
		return true;
	}
	
	private int getCenterOfCoverflow() {
		// For width 1080 with 20 px padding on each side the centre is (1080 - 40) / 2 + 20 = 540.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}
	
	private void transformImageBitmap(final View child, final Transformation t, final int rotationAngle) {
		mCamera.save();        
		final Matrix imageMatrix    = t.getMatrix();
		final int imageHeight       = child.getHeight();
		final int imageWidth        = child.getWidth();
		final int rotation          = Math.abs(rotationAngle);

		mCamera.translate(0.0f, 0.0f, zoom);

		//As the angle of the view gets less, zoom in
		if (rotation < this.rotationAngle) {
			final float zoomAmount = rotation * 1.5f + zoom;
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}

		mCamera.rotateY(rotationAngle);                
		mCamera.getMatrix(imageMatrix);
		// Pre- and post-translating by half the size makes the rotation pivot on the child's
		// centre instead of its top-left corner.
		imageMatrix.postTranslate(imageWidth / 2, imageHeight / 2);
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		mCamera.restore();
	}
}
