/*
 * An AppCompatImageView fixed to FIT_CENTER in its constructors, so the whole image is scaled to
 * fit with its aspect ratio kept.
 */
package com.quarivio.client.shaishufang.view.image;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Shows a photo whole, centred in the view.
 */
public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
