/*
 * Turns on static transformations so the Gallery asks for a matrix for each child when it draws.
 * The matrix is built with a Camera from the child's distance to the gallery's centre.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover-flow gallery: the centred cover faces the viewer, covers to each side turn away and
 * recede.
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {
    private static final int MAX_ROTATION = 50;
    private static final int MAX_ZOOM = -120;
    private final Camera camera = new Camera();

    public GalleryFlow(Context context) {
        this(context, null);
    }

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int center = getWidth() / 2;
        int childCenter = child.getLeft() + child.getWidth() / 2;
        // Offset is measured in child widths. A child one width left of centre gets offset 1 and
        // rotation 50 degrees; one two widths away is clamped to 50 as well.
        float offset = child.getWidth() == 0 ? 0 : (float) (center - childCenter) / child.getWidth();
        float rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, offset * MAX_ROTATION));
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        camera.save();
        // Pushes the cover back by up to 120 units in proportion to its turn, so at 25 degrees it
        // moves 60 back.
        camera.translate(0, 0, Math.abs(rotation) / MAX_ROTATION * -MAX_ZOOM);
        camera.rotateY(rotation);
        Matrix matrix = t.getMatrix();
        camera.getMatrix(matrix);
        camera.restore();
        // These translations move the pivot to the child's centre, so the child turns and recedes
        // about its middle rather than its top-left corner.
        matrix.preTranslate(-child.getWidth() / 2f, -child.getHeight() / 2f);
        matrix.postTranslate(child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
