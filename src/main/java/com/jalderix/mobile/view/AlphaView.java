/*
 * current holds the pressed row index. onTouchEvent maps each y to a row through select, which
 * calls onTextChanged only when the row changes. onDraw uses current to paint the pressed
 * background, and every change of current calls invalidate so the background follows the finger.
 */
package com.jalderix.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalderix.mobile.R;

/**
 * Letter ruler beside a list: A to Z, then '#'. Touching or sliding over a letter reports it once;
 * onActionChanged(true) when the touch starts and (false) when it ends.
 */
public class AlphaView extends View {

	public interface OnRulerChangedListener {
		void onTextChanged(char letter);

		void onSearchPressed();

		void onActionChanged(boolean start);
	}

	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRulerChangedListener listener;
	/**
	 * -1 means no touch is in progress. Because no row has index -1, the first letter of each
	 * touch is always reported.
	 */
	private int current = -1;

	public AlphaView(Context context) {
		this(context, null);
	}

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.view_alpha_text));
		paint.setTextSize(getResources().getDimension(R.dimen.view_alpha_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnRulerChangedListener(OnRulerChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (current >= 0) {
			canvas.drawColor(getResources().getColor(R.color.view_alpha_pressed));
		}
		// The rows are 27 equal slices. Since ascent is negative, (row - ascent - descent) / 2
		// centres each glyph; for example, row 40, ascent -28 and descent 7 give a baseline of
		// 30.5.
		float row = getHeight() / (float) LETTERS.length;
		float baseline = (row - paint.ascent() - paint.descent()) / 2;
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, i * row + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onActionChanged(true);
			}
			// onActionChanged(true) always reaches the listener before the first onTextChanged of
			// a touch.
			select(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			select(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting removes the pressed background and lets the next touch report its letter
			// even on the same row.
			current = -1;
			invalidate();
			if (listener != null) {
				listener.onActionChanged(false);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void select(float y) {
		// Before layout the height is 0, which would give no usable row index, so nothing is
		// selected.
		if (getHeight() <= 0) {
			return;
		}
		// Example: with height 540 and y 100, 100*27/540 = 5, which is 'F'. Touches above or below
		// the view give out-of-range indices that are clamped to 'A' or '#'.
		int index = (int) (y * LETTERS.length / getHeight());
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (index != current) {
			current = index;
			invalidate();
			if (listener != null) {
				listener.onTextChanged(LETTERS[index]);
			}
		}
	}
}
