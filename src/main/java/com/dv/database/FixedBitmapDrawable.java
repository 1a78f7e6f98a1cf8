/*
 * Draws a bitmap at the canvas origin at its own size and ignores the drawable's bounds. The
 * intrinsic and minimum sizes all report the bitmap's dimensions, so layouts size themselves to
 * it. Alpha and color filter calls are ignored, and the opacity is always reported as translucent.
 */
package com.dv.database;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FixedBitmapDrawable extends Drawable {
	
	private Bitmap bitmap;

	public FixedBitmapDrawable(Bitmap bmp) {
		bitmap = bmp;
	}

	@Override
	public void draw(Canvas canvas) {
		// A null paint draws the bitmap with default settings, with no scaling to the bounds.
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
	
	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getMinimumHeight() {
		return bitmap.getHeight();
	}

	@Override
	public int getMinimumWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
