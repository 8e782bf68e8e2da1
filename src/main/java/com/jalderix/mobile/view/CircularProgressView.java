/*
 * A repeating one-second linear ValueAnimator sweeps angle from 0 to 360 and invalidates on each
 * frame. onDraw paints a 270-degree arc starting at that angle, so the gap appears to rotate.
 * animator is the only running state: startAnimation replaces it, and it is cancelled by setting
 * any visibility other than VISIBLE or by detaching from the window.
 */
package com.jalderix.mobile.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalderix.mobile.R;

/**
 * Spinning arc shown while something loads. startAnimation() starts the spin; hiding the view
 * stops it.
 */
public class CircularProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private ValueAnimator animator;
	private float angle;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.view_progress));
	}

	public void startAnimation() {
		// Any earlier animator is cancelled first, so repeated calls never leave two listeners
		// driving invalidate.
		stopAnimation();
		animator = ValueAnimator.ofFloat(0f, 360f);
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast is needed because ofFloat makes getAnimatedValue() return a boxed
				// Float.
				angle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Only hiding stops the spin. Making the view visible again does not restart it, so
		// another startAnimation call is needed.
		super.setVisibility(visibility);
		if (visibility != VISIBLE) {
			stopAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling here stops the animator from running on, and from holding this view through
		// its listener, after the view is detached.
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = getResources().getDimensionPixelSize(R.dimen.view_progress_size);
		// resolveSize keeps the dimension resource unless the parent imposes an exact size or a
		// smaller limit.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side, and the oval is inset by one full stroke
		// width; for example, 100x100 gives a stroke of 10 and an oval from 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		canvas.drawArc(oval, angle, 270, false, paint);
	}
}
