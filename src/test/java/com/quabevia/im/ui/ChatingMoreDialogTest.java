/*
 * Checks the chat-page more dialog. The title and the fourth item come from the constructor, the
 * right title icon is hidden, and an item click reaches the single listener with the view id. A
 * touch-down outside the menu layout closes the dialog, while one inside keeps it open. The main
 * looper is idled after show() so that layout runs and the menu has a size and a screen position.
 */
package com.quabevia.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalderix.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatingMoreDialogTest {

	@Test
	public void showsTitleAndItemsAndCloseOnTouchOutsideTheMenu() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ChatingMoreDialog dialog = new ChatingMoreDialog(activity, "张三", "删除好友", R.layout.dialog_chating_more);
		final List<Integer> clicked = new ArrayList<Integer>();
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked.add(v.getId());
			}
		});
		dialog.show();
		ShadowLooper.idleMainLooper();

		assertEquals("张三", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		TextView item4 = (TextView) dialog.findViewById(R.id.tv_item4);
		assertEquals("删除好友", item4.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.iv_title_right1).getVisibility());
		item4.performClick();
		assertEquals(R.id.tv_item4, (int) clicked.get(0));

		View menu = dialog.findViewById(R.id.ll_pop_more);
		// The two points are 5 px right and 5 px left of the menu's left edge at the same height,
		// so only the horizontal side decides.
		int[] at = new int[2];
		menu.getLocationOnScreen(at);
		// A zero width would mean layout had not run, and the inside and outside points would
		// prove nothing.
		assertTrue(menu.getWidth() > 0);
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		assertTrue(dialog.isShowing());
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] - 5, at[1] + 5, 0));
		assertFalse(dialog.isShowing());
	}
}
