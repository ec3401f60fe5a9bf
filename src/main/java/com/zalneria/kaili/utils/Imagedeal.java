package com.zalneria.kaili.utils;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drag and pinch zoom of the picture in an ImageView through its image matrix. The picture starts
 * fitted and centred in the view; when the fingers lift it springs back to between that size and
 * MAX_ZOOM times it, with no gap at the view's edges that it could fill.
 */
public class Imagedeal {

	private static final float MAX_ZOOM = 4f;
	private static final int SETTLE_MS = 200;
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	/** The one last handed out, stopped when the same view gets a new one. */
	private static Imagedeal last;

	private ImageView view;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;
	/** Scale of the fitted picture; 0 until the view has a size. */
	private float fitScale = 0;
	private ValueAnimator settle;

	/** Takes over the picture shown in view; the one handed out before for this view stops. */
	public static Imagedeal getdeal(ImageView view) {
		// Only a previous handler for this same view is stopped. One for another view is just
		// dropped from last and is not stopped.
		if (last != null && last.view == view)
			last.stop();
		last = new Imagedeal(view);
		return last;
	}

	private Imagedeal(ImageView view) {
		this.view = view;
		view.setScaleType(ImageView.ScaleType.MATRIX);
		// Before layout the view has no size, so fit is tried once more after layout. If that also
		// fails, set retries it on the next touch.
		if (!fit())
			view.post(new Runnable() {
				@Override
				public void run() {
					fit();
				}
			});
	}

	/** Fits and centres the picture; false while the view or the picture has no size. */
	private boolean fit() {
		if (view == null)
			return false;
		Drawable d = view.getDrawable();
		int vw = view.getWidth(), vh = view.getHeight();
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0
				|| d.getIntrinsicHeight() <= 0)
			return false;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		fitScale = Math.min(vw / dw, vh / dh);
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2, (vh - dh * fitScale) / 2);
		view.setImageMatrix(matrix);
		return true;
	}

	/** Feeds a touch on the view: one finger drags, two fingers zoom. */
	public void set(View v, MotionEvent event) {
		// fitScale of 0 means the picture was never fitted. Touches are ignored until fit
		// succeeds, so the limits in springBack always have a base.
		if (fitScale == 0 && !fit())
			return;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A spring-back still running would overwrite the matrix this gesture builds.
			if (settle != null)
				settle.cancel();
			// Each move applies its offset to this snapshot, not to the last frame, so rounding
			// does not build up.
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px the fingers are treated as one point: a ratio against a tiny start
			// distance would jump the scale. The gesture then stays a drag.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				view.setImageMatrix(matrix);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
					view.setImageMatrix(matrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the picture goes on dragging from where it is.
			int up = event.getActionIndex();
			// The other of the first two pointers.
			int stay = up == 0 ? 1 : 0;
			savedMatrix.set(matrix);
			// Restarting from the remaining finger keeps the picture from jumping when the drag
			// resumes.
			start.set(event.getX(stay), event.getY(stay));
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			springBack();
			break;
		}
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Animates the picture back within the zoom limits and the view's edges. */
	private void springBack() {
		Drawable d = view.getDrawable();
		float[] values = new float[9];
		matrix.getValues(values);
		// Only uniform scales and translations are ever applied, so MSCALE_X is the whole zoom.
		float scale = values[Matrix.MSCALE_X];
		float vw = view.getWidth(), vh = view.getHeight();
		Matrix target = new Matrix(matrix);
		// Example: fitScale 0.5 allows 0.5 to 2. A scale of 3 is rescaled by 2/3 about the view
		// centre.
		float wanted = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale));
		if (wanted != scale)
			target.postScale(wanted / scale, wanted / scale, vw / 2, vh / 2);

		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		target.mapRect(rect);
		float dx = 0, dy = 0;
		// A picture narrower than the view is centred. A wider one is moved just enough to close a
		// gap at one edge. Example: vw 1000, width 600, left 100 gives dx 100.
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		target.postTranslate(dx, dy);

		// Both ends are plain scale-and-translate matrices, so every value blended between them is
		// one too.
		final float[] from = values;
		final float[] to = new float[9];
		target.getValues(to);
		settle = ValueAnimator.ofFloat(0f, 1f);
		settle.setDuration(SETTLE_MS);
		settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				float f = (Float) a.getAnimatedValue();
				float[] now = new float[9];
				for (int i = 0; i < 9; i++)
					now[i] = from[i] + (to[i] - from[i]) * f;
				matrix.setValues(now);
				view.setImageMatrix(matrix);
			}
		});
		settle.start();
	}

	/** Ends any running spring-back and lets go of the view. */
	public void stop() {
		if (settle != null)
			settle.cancel();
		settle = null;
		mode = NONE;
		// With view null, a pending fit from the constructor does nothing.
		view = null;
		if (last == this)
			last = null;
	}
}
