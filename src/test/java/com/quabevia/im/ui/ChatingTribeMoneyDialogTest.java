/*
 * Checks input rules of the tribe and P2P money dialogs. An amount typed before any count is kept,
 * and submit is enabled only when both values are valid. A point typed into an empty amount gets a
 * leading 0, and more than two decimals are cut.
 */
package com.quabevia.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.jalderix.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatingTribeMoneyDialogTest {

	@Test
	public void amountTypedBeforeCountStaysAndSubmitWaitsForBothValid() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChatingTribeMoneyDialog dialog = new ChatingTribeMoneyDialog(activity, null);
		dialog.show();
		EditText amount = (EditText) dialog.findViewById(R.id.et_amount);
		EditText count = (EditText) dialog.findViewById(R.id.et_num);

		amount.setText("10");
		assertEquals("10", amount.getText().toString());
		assertFalse(dialog.findViewById(R.id.btn_submit).isEnabled());

		// 10 with count 5 is accepted; below, 0 with count 4 must disable submit again, so a zero
		// amount counts as invalid.
		count.setText("5");
		assertTrue(dialog.findViewById(R.id.btn_submit).isEnabled());

		amount.setText("0");
		count.setText("4");
		assertFalse(dialog.findViewById(R.id.btn_submit).isEnabled());
	}

	@Test
	public void digitsAfterALeadingPointFollowItInEitherDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog[] dialogs = { new ChatingTribeMoneyDialog(activity, null), new ChatingP2PMoneyDialog(activity, null) };
		for (Dialog dialog : dialogs) {
			dialog.show();
			EditText amount = (EditText) dialog.findViewById(R.id.et_amount);
			// Inserting at the cursor follows the same path as typing; the point into an empty
			// field must become 0. so the following 5 gives 0.5.
			amount.getText().insert(amount.getSelectionStart(), ".");
			amount.getText().insert(amount.getSelectionStart(), "5");
			assertEquals("0.5", amount.getText().toString());
		}
		EditText amount = (EditText) dialogs[1].findViewById(R.id.et_amount);
		// .125 must get the leading 0 and be cut to two decimals: 0.12, not rounded to 0.13.
		amount.setText(".125");
		assertEquals("0.12", amount.getText().toString());
	}
}
