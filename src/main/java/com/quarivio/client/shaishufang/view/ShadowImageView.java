/*
 * An ImageView that paints a grey blurred halo behind the bitmap it was given, then lets ImageView
 * draw the image itself on top.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {
	Bitmap mBitmap;

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only bitmaps passed through here get a shadow, and passing null removes it.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			Paint paint = new Paint();
			BlurMaskFilter blurMaskFilter = new BlurMaskFilter(10,
					BlurMaskFilter.Blur.OUTER); // 阴影参数，OUTER是图像外模糊
			paint.setColor(0xff555555); // 阴影的颜色
			paint.setMaskFilter(blurMaskFilter); // 绘制阴影笔

			// extractAlpha with the blur paint gives a mask that the 10-pixel outer blur grows
			// past the image edges. Drawing it at -10,-10 spreads the halo around the image, and
			// drawing it before super.draw keeps it underneath.
			Bitmap shadowBitmap = mBitmap.extractAlpha(paint, null);
			canvas.drawBitmap(shadowBitmap, -10, -10, paint); // 绘制阴影
		}
		super.draw(canvas);
	}
}
