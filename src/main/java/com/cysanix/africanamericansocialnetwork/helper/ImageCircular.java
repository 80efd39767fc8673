/*
 * A Drawable that paints its bitmap through a shader into an oval that fills its bounds, so square
 * bounds give a circular crop.
 */
package com.cysanix.africanamericansocialnetwork.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** Draws a bitmap cropped to a circle, for the user's photo in the drawer. */
public class ImageCircular extends Drawable {

	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final RectF mRectF = new RectF();

	public ImageCircular(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// The shader is not scaled, so the bitmap sits at its own size from the canvas origin;
		// CLAMP repeats edge pixels beyond it.
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		// Bounds are reread on every draw, so resizing the drawable needs no extra call.
		mRectF.set(getBounds());
		canvas.drawOval(mRectF, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size equals the bitmap's, so at intrinsic bounds the oval spans the whole
		// picture.
		return mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent, because everything outside the oval stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
