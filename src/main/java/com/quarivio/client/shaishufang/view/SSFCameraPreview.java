/*
 * A SurfaceView subclass whose constructors and overridden touch, draw and measure methods all
 * pass straight through to SurfaceView, so it behaves as a plain surface view.
 */
package com.quarivio.client.shaishufang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SSFCameraPreview extends SurfaceView {

	private int x = 50;
	private int y = 50;
	private int w = 210;
	private int h = 150;

	/**
	 * The three constructors mirror the standard View ones, so the view can be created in code or
	 * inflated from XML, with or without a default style.
	 */
	public SSFCameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SSFCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSFCameraPreview(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
