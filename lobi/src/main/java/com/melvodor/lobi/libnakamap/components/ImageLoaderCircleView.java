/*
 * Clips an ImageLoaderView's drawing to a circle centred in the view, with a radius of half its
 * shorter side.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An ImageLoaderView drawn inside a circle (user icons).
 */
public class ImageLoaderCircleView extends ImageLoaderView {
	private final Path mClip = new Path();

	public ImageLoaderCircleView(Context context) {
		super(context);
	}

	public ImageLoaderCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mClip.reset();
		// Example: a 100 by 60 view gives a circle at (50, 30) with radius 30; the one Path is
		// reset and reused on each draw.
		mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		canvas.clipPath(mClip);
		super.onDraw(canvas);
	}
}
