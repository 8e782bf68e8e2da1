/*
 * Keeps a header TextView above the content, pushed out of view by a negative top margin equal to
 * its height. Dragging down shrinks that margin, bringing the header into view.
 * onInterceptTouchEvent takes the gesture from the content once a downward drag passes the touch
 * slop while the content is at its top. onTouchEvent then moves the header and decides on release.
 * While refreshing is set, both methods leave touches alone.
 */
package com.jalderix.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalderix.mobile.R;

/**
 * Vertical container whose content (its child in the layout) can be pulled down from the top.
 * Pulling the hidden header fully into view and letting go shows it as refreshing and calls
 * onRefresh; setRefreshing(false) hides it again.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView header;
	private final int headerHeight;
	private final int touchSlop;
	private OnRefreshListener listener;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = getResources().getDimensionPixelSize(R.dimen.view_pull_header_height);
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.view_pull_header, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// Starts fully hidden: a margin of minus its own height puts the header just above the top
		// edge.
		lp.topMargin = -headerHeight;
		addView(header, 0, lp);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		header.setText(refreshing ? R.string.view_pull_refreshing : R.string.view_pull_to_refresh);
		setHeaderOffset(refreshing ? headerHeight : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepts only a downward drag past the slop, and only when the content cannot
			// scroll up further. Ordinary scrolling stays with the content.
			pulling = ev.getY() - downY > touchSlop && contentAtTop();
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!pulling && dy > touchSlop && contentAtTop()) {
				pulling = true;
			}
			if (pulling) {
				// Half the finger distance, so the header follows at half speed: a 100 px drag
				// gives a 50 px offset.
				int offset = Math.max(0, (int) (dy / 2));
				header.setText(offset >= headerHeight ? R.string.view_pull_release : R.string.view_pull_to_refresh);
				setHeaderOffset(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Refreshes only on a real lift after dragging at least twice the header height. A
			// cancel or a short pull hides the header again.
			boolean release = pulling && ev.getActionMasked() == MotionEvent.ACTION_UP && dy / 2 >= headerHeight;
			pulling = false;
			setRefreshing(release);
			if (release && listener != null) {
				listener.onRefresh();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean contentAtTop() {
		// The constructor puts the header at index 0, so the content is the next child. No content
		// counts as being at the top.
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || !content.canScrollVertically(-1);
	}

	private void setHeaderOffset(int offset) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		// Clamped so the header stops once fully shown: offset 0 gives minus headerHeight, and
		// headerHeight or more gives 0.
		lp.topMargin = Math.min(offset, headerHeight) - headerHeight;
		header.setLayoutParams(lp);
	}
}
