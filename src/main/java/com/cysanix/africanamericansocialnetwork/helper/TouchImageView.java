/*
 * An ImageView that starts as FIT_CENTER and switches to MATRIX on the first pinch, copying the
 * fitted matrix so zoom begins from the visible picture. The scale field tracks the total zoom,
 * which onScale clamps between MIN_SCALE and MAX_SCALE. One-finger drags pan only while zoomed in.
 * Lifting the last finger at 1x returns the view to FIT_CENTER.
 */
package com.cysanix.africanamericansocialnetwork.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/** An ImageView that zooms with two fingers (1x to 4x) and pans with one, for full-screen photos. */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f, MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	/**
	 * The product of all applied factors, kept within 1 to 4.
	 */
	private float scale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the total stays in range. At scale 3, a factor of 2 becomes
				// 4/3, giving 4; at scale 1, a factor of 0.5 becomes 1.
				float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				scale *= factor;
				startZoom();
				// Scaling about the focus keeps the point between the fingers fixed on screen.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	/** Leaves FIT_CENTER for a matrix that starts from the fitted picture. */
	private void startZoom() {
		if (getScaleType() != ScaleType.MATRIX) {
			// The current image matrix holds the FIT_CENTER mapping, so copying it keeps the
			// picture in place across the mode switch.
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so isInProgress is current when the switch below
		// reads it.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning is skipped during a pinch and at 1x, but last is still updated so the next
			// drag starts from here.
			if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When one of two fingers lifts, last moves to the finger that stays, so the next move
			// does not jump.
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		case MotionEvent.ACTION_UP:
			if (scale <= MIN_SCALE) {
				// Back to FIT_CENTER; the next pinch recopies the fitted matrix through startZoom.
				setScaleType(ScaleType.FIT_CENTER);
			}
			break;
		default:
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
