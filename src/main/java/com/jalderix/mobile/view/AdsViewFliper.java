package com.jalderix.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Ad banner slot. This build has no ad service, so the slot has nothing to show and hides its
 * container.
 */
public class AdsViewFliper extends ViewFlipper {

	public AdsViewFliper(Context context) {
		super(context);
	}

	public AdsViewFliper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initAd(String adId, Context context, View parent) {
		parent.setVisibility(View.GONE);
	}

	public void onDestroy() {
		stopFlipping();
		removeAllViews();
	}
}
