/*
 * Measures as the base ImageView does, then replaces the height so the view keeps the drawable's
 * aspect ratio at the measured width.
 */
package com.jalderix.mobile.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the proportions of the image it shows.
 */
public class DynamicImageView extends ImageView {

	public DynamicImageView(Context context) {
		super(context);
	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		// With no drawable, or with a drawable that reports no positive size, the base measurement
		// stands.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = getMeasuredWidth();
			// Integer arithmetic: width 300 with a 400×200 drawable gives 300*200/400 = 150. The
			// height spec is ignored here.
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		}
	}
}
