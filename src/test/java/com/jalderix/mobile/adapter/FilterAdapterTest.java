/*
 * Checks the rows of the search result adapter. The first test shows one contact found by phone
 * with the key "0004", and its row must show the name, a sort name and the number with a coloured
 * span over the matched digits. The second test reuses one row view for three contacts, checking
 * that a recycled row is fully rewritten for a contact with no photo and no name, and for one
 * whose id is not numeric.
 */
package com.jalderix.mobile.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.data.ContactInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

	@Test
	public void resultShowsNameAndNumberWithTheSearchedDigitsHighlighted() {
		ListView list = new ListView(Robolectric.setupActivity(Activity.class));
		ContactInfo found = new ContactInfo();
		found.displayName = "赵老六";
		found.displayPhone = "13800000004";
		found.searchType = ContactInfo.SearchType.SearchByPhoneNumber;
		found.searchKey = "0004";
		FilterAdapter adapter = new FilterAdapter();
		adapter.onDataChanged(Collections.singletonList(found));

		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, list);
		assertEquals("赵老六", ((TextView) row.findViewById(R.id.tv_filter_name)).getText().toString());
		// For this three-character name the sort-name field shows the last two characters.
		assertEquals("老六", ((TextView) row.findViewById(R.id.tv_contact_sortname)).getText().toString());
		Spanned phone = (Spanned) ((TextView) row.findViewById(R.id.tv_filter_phone)).getText();
		assertEquals("13800000004", phone.toString());
		ForegroundColorSpan mark = phone.getSpans(0, phone.length(), ForegroundColorSpan.class)[0];
		// "0004" first occurs in "13800000004" at index 7, so the span covers 7 up to the
		// exclusive end 11.
		assertEquals(7, phone.getSpanStart(mark));
		assertEquals(11, phone.getSpanEnd(mark));
	}

	@Test
	public void aRecycledRowShowsTheNextContactWithoutNameOrWithAnOddId() {
		ListView list = new ListView(Robolectric.setupActivity(Activity.class));
		FilterAdapter adapter = new FilterAdapter();
		adapter.onDataChanged(Arrays.asList(contact("7", "赵老六", "13800000004"), contact("8", null, "13800000005"),
				contact("im6", "周八", "13800000006")));
		View row = adapter.getView(0, null, list);
		// Rebinds the row from position 0 to position 1; a null loading URI means the first
		// contact's image load did not carry over.
		adapter.getView(1, row, list);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv_head)));
		assertEquals("", ((TextView) row.findViewById(R.id.tv_filter_name)).getText().toString());
		assertEquals("13800000005", ((TextView) row.findViewById(R.id.tv_filter_phone)).getText().toString());
		adapter.getView(2, row, list);
		assertEquals("周八", ((TextView) row.findViewById(R.id.tv_filter_name)).getText().toString());
		assertEquals("13800000006", ((TextView) row.findViewById(R.id.tv_filter_phone)).getText().toString());
	}

	private static ContactInfo contact(String id, String name, String phone) {
		ContactInfo c = new ContactInfo();
		c.id = id;
		// A contact without a name gets photoId 0 and one with a name gets 1, so the nameless
		// contact is also the one with no photo.
		c.photoId = name == null ? 0 : 1;
		c.displayName = name;
		c.displayPhone = phone;
		return c;
	}
}
