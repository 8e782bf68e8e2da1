/*
 * Checks the contact chooser adapter on three hand-built contacts. A letter header shows only on
 * the first contact of each letter run. getAlphaIndexed maps a letter to the first position of its
 * run, or -10 if no contact has that letter. changeState marks a contact selected by id, and
 * tapping the mark passes that contact, read from the view tag, to the listener given to
 * setCheckLis. A second onDataChanged with one contact shows the index is rebuilt from the new
 * list.
 */
package com.jalderix.mobile.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.data.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactChooseAdapterTest {

	@Test
	public void lettersHeadTheirRunsAndTheMarkSelectsAContact() {
		ListView list = new ListView(Robolectric.setupActivity(Activity.class));
		ContactChooseAdapter adapter = new ContactChooseAdapter();
		final List<ContactInfo> tapped = new ArrayList<ContactInfo>();
		adapter.setCheckLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapped.add((ContactInfo) v.getTag());
			}
		});
		adapter.onDataChanged(Arrays.asList(contact("1", "安小琪", 'A'), contact("2", "艾米", 'A'), contact("3", "白雪", 'B')));

		assertEquals(3, adapter.getCount());
		// The B run starts at position 2, after the two A contacts at 0 and 1.
		assertEquals(2, adapter.getAlphaIndexed("B"));
		assertEquals(-10, adapter.getAlphaIndexed("C"));
		View first = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_letter).getVisibility());
		assertEquals("A", ((TextView) first.findViewById(R.id.tv_letter)).getText().toString());

		// Selects by id "2", which is the contact at position 1; the row built next must show its
		// mark selected.
		adapter.changeState("2", true);
		View second = adapter.getView(1, null, list);
		assertEquals(View.GONE, second.findViewById(R.id.tv_letter).getVisibility());
		assertEquals("艾米", ((TextView) second.findViewById(R.id.tv_contact_name)).getText().toString());
		assertTrue(second.findViewById(R.id.iv_select).isSelected());
		second.findViewById(R.id.iv_select).performClick();
		assertEquals("2", tapped.get(0).id);

		adapter.onDataChanged(Arrays.asList(contact("3", "白雪", 'B')));
		// After the reload the only contact, B, is at 0, and A is gone, so it gives -10.
		assertEquals(0, adapter.getAlphaIndexed("B"));
		assertEquals(-10, adapter.getAlphaIndexed("A"));
	}

	/**
	 * Sets only id, display name and letter, which is all the adapter reads in these checks.
	 */
	private static ContactInfo contact(String id, String name, char alpha) {
		ContactInfo c = new ContactInfo();
		c.id = id;
		c.displayName = name;
		c.alpha = alpha;
		return c;
	}
}
