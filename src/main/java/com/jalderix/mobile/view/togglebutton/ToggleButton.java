/*
 * Draws a rounded track in the on or off colour, with a knob at the right or left end. A single on
 * flag is changed by taps, toggle() and the explicit setters, all through setState, which redraws
 * and notifies the listener.
 */
package com.jalderix.mobile.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalderix.mobile.R;

/**
 * On/off switch. A tap toggles it; each setToggleOn/setToggleOff tells the listener the new state.
 */
public class ToggleButton extends View {

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean on;
	private OnToggleChanged listener;

	public ToggleButton(Context context) {
		this(context, null);
	}

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable, so that taps reach performClick, which flips the state.
		setClickable(true);
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public void toggle() {
		if (on) {
			setToggleOff();
		} else {
			setToggleOn();
		}
	}

	public void setToggleOn() {
		setState(true);
	}

	public void setToggleOff() {
		setState(false);
	}

	/**
	 * Notifies even when the state does not change, e.g. setToggleOn() while already on.
	 */
	private void setState(boolean on) {
		this.on = on;
		invalidate();
		if (listener != null) {
			listener.onToggle(on);
		}
	}

	@Override
	public boolean performClick() {
		toggle();
		// Toggling before calling super means click listeners already see the new state.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize(getResources().getDimensionPixelSize(R.dimen.view_toggle_width), widthMeasureSpec),
				resolveSize(getResources().getDimensionPixelSize(R.dimen.view_toggle_height), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		paint.setColor(getResources().getColor(on ? R.color.view_toggle_on : R.color.view_toggle_off));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(getResources().getColor(R.color.view_toggle_knob));
		// The knob's centre sits r from the active end. Its radius is 2 px less than half the
		// height, leaving a 2 px rim of track around it.
		canvas.drawCircle(on ? w - r : r, r, r - 2, paint);
	}
}
