/*
 * Each screen built on this class adds itself to one static list in onCreate and removes itself in
 * onDestroy, so the list holds the live screens in creation order and its last entry is the
 * newest. The static helpers use that list to return the newest screen or to finish several
 * screens at once. The instance helpers fill the shared title bar, open screens with a
 * right-to-left slide and show short toasts. Subclasses create and assign loadingDialog
 * themselves; this class only dismisses it when the screen is destroyed.
 */
package com.jalderix.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalderix.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: the title bar, toasts, navigation, the shared loading dialog and the
 * stack of open screens. onClick does nothing here; subclasses pass this as the listener.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Shared by every instance and changed only by the lifecycle calls and static helpers below;
	 * because entries keep creation order, index size() - 1 is the most recently created screen
	 * still alive.
	 */
	private static final List<Activity> activityStack = new ArrayList<Activity>();

	public Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStack.add(this);
	}

	@Override
	protected void onDestroy() {
		activityStack.remove(this);
		// A dialog still showing when the screen is destroyed is closed here, so it does not
		// outlive its window while a request is pending.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	public static Activity topActivity() {
		// An empty list gives null instead of an exception, so callers must check the result.
		return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
	}

	public static void finishActivityStack() {
		// The loop runs over a copy so that removals from the shared list, here or later from
		// onDestroy, cannot disturb it.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// The list is cleared at once, so topActivity returns null even before the finished
		// screens reach onDestroy.
		activityStack.clear();
	}

	public static void finishActivityStackExcept(Class<?> clazz) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			// Exact class comparison: screens of a subclass of clazz are finished as well, and
			// every open screen of clazz itself is kept.
			if (activity.getClass() != clazz) {
				activity.finish();
				activityStack.remove(activity);
			}
		}
	}

	/**
	 * A zero resource id hides that side icon with INVISIBLE, which keeps its layout space.
	 */
	protected void setTitle(int titleId, int leftRes, int rightRes, View.OnClickListener listener) {
		((TextView) findViewById(R.id.tv_title)).setText(titleId);
		setTitleLeft(leftRes, listener);
		ImageView ivRight = findViewById(R.id.iv_title_right);
		if (rightRes != 0) {
			ivRight.setImageResource(rightRes);
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setOnClickListener(listener);
		} else {
			ivRight.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The right side is the text button tv_title_right; the right icon is hidden.
	 */
	protected void setTitle(String title, int leftRes, String rightText, View.OnClickListener listener) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
		setTitleLeft(leftRes, listener);
		findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
		TextView tvRight = findViewById(R.id.tv_title_right);
		tvRight.setText(rightText);
		tvRight.setVisibility(TextUtils.isEmpty(rightText) ? View.INVISIBLE : View.VISIBLE);
		tvRight.setOnClickListener(listener);
	}

	/**
	 * Both setTitle overloads use this, so a zero leftRes hides the left icon in the same way in
	 * both.
	 */
	private void setTitleLeft(int leftRes, View.OnClickListener listener) {
		ImageView ivLeft = findViewById(R.id.iv_title_left);
		if (leftRes != 0) {
			ivLeft.setImageResource(leftRes);
			ivLeft.setVisibility(View.VISIBLE);
			ivLeft.setOnClickListener(listener);
		} else {
			ivLeft.setVisibility(View.INVISIBLE);
		}
	}

	protected void gotoActivity(Class<?> clazz) {
		gotoActivity(new Intent(this, clazz));
	}

	protected void gotoActivity(Intent intent) {
		startActivity(intent);
		// The slide animation is applied right after the start so that it replaces the default
		// transition; the request-code overload below does the same.
		overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	public void showToast(String text) {
		// Null or empty text shows no toast at all.
		if (!TextUtils.isEmpty(text))
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int textId) {
		if (textId != 0)
			Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
	}
}
