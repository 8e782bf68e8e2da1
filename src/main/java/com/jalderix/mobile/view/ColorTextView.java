/*
 * setShortText finds the first case-insensitive occurrence of the key and colours that many
 * characters. With no text, no key or no match, the plain text is set.
 */
package com.jalderix.mobile.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalderix.mobile.R;

/**
 * TextView that shows a text with the part matching a search key in the highlight colour.
 */
public class ColorTextView extends TextView {

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShortText(String text, String searchKey) {
		if (text == null || TextUtils.isEmpty(searchKey)) {
			setText(text);
			return;
		}
		// Only the first match is coloured. For example, the key "an" in "Anna and Dan" colours
		// "An" at indices 0 to 2.
		int start = text.toLowerCase().indexOf(searchKey.toLowerCase());
		if (start < 0) {
			setText(text);
			return;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.view_highlight)),
				start, start + searchKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(span);
	}
}
