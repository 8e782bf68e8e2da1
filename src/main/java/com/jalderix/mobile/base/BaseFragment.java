/*
 * Base fragment that subclasses extend to get shared screen behaviour: page analytics, a title bar
 * helper, animated activity launches and short toasts. onResume and onPause report page start and
 * end to MobclickAgent under the runtime subclass's simple name, so each concrete screen is
 * tracked separately and the two calls pair up. The launch and toast helpers call getActivity(),
 * so they are meant for use while the fragment is attached.
 */
package com.jalderix.mobile.base;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalderix.mobile.R;

public class BaseFragment extends Fragment implements View.OnClickListener {
	public Dialog loadingDialog;

	/**
	 * Empty so the class can act as its own click listener; subclasses override it to handle title
	 * bar and other clicks.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	/**
	 * Expects v to contain tv_title, iv_title_left and iv_title_right. A resource id of 0 hides
	 * that icon with INVISIBLE, which keeps its space so the title does not shift; otherwise the
	 * icon is set and wired to listener.
	 */
	protected void setTitle(View v, int titleId, int leftRes, int rightRes, View.OnClickListener listener) {
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setText(titleId);
		if (leftRes != 0) {
			ImageView ivLeft = (ImageView) v.findViewById(R.id.iv_title_left);
			ivLeft.setImageResource(leftRes);
			ivLeft.setOnClickListener(listener);
		} else {
			v.findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}
		if (rightRes != 0) {
			ImageView ivRight = (ImageView) v.findViewById(R.id.iv_title_right);
			ivRight.setImageResource(rightRes);
			ivRight.setOnClickListener(listener);
		} else
			v.findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
	}

	/**
	 * Every overload plays the same right-to-left slide right after starting the activity, so the
	 * transition applies to the screen being opened.
	 */
	protected void gotoActivity(Class<?> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Class<?> clazz, int requestCode) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Intent intent) {
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
	}

	public void showToast(String text) {
		if (!TextUtils.isEmpty(text))
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int textId) {
		// Only ids above 10000 are shown; 0 or any smaller value is silently ignored.
		if (textId > 10000)
			Toast.makeText(getActivity(), textId, Toast.LENGTH_SHORT).show();
	}
}
