package com.jalderix.mobile.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalderix.mobile.R;
import com.jalderix.mobile.data.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("老六", ((TextView) row.findViewById(R.id.tv_contact_sortname)).getText().toString());
		Spanned phone = (Spanned) ((TextView) row.findViewById(R.id.tv_filter_phone)).getText();
		assertEquals("13800000004", phone.toString());
		ForegroundColorSpan mark = phone.getSpans(0, phone.length(), ForegroundColorSpan.class)[0];
		assertEquals(7, phone.getSpanStart(mark));
		assertEquals(11, phone.getSpanEnd(mark));
	}
}
