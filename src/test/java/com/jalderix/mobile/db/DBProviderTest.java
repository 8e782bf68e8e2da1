/*
 * Drives the app's content provider through a ContentResolver. It covers inserts into the friend
 * info, friends and message tables, a friends/friendinfo join, and single-row item URIs for query,
 * update and delete. It also covers the default date order of message queries and how unknown URIs
 * are handled. The counts asserted assume the tables hold only the rows each test inserts.
 */
package com.jalderix.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.quabevia.im.data.Friends;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {
	private ContentResolver resolver;

	@Before
	public void setUp() {
		// Taken in setUp so each test uses the resolver of the current application.
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Builds an unread message row; tests read the title back and the ordering test varies only
	 * the date.
	 */
	private static ContentValues message(String title, long date) {
		ContentValues v = new ContentValues();
		v.put(FieldMessage.FIELD_TITLE, title);
		v.put(FieldMessage.FIELD_DATE, date);
		v.put(FieldMessage.FIELD_READ, 0);
		return v;
	}

	@Test
	public void insertsAndJoinsFriendsWithTheirInfo() {
		Friends frd = new Friends("im7", "7", "Zhang", "h.png", "Z");
		Uri info = resolver.insert(FieldFrdInfo.CONTENT_URI, FieldFrdInfo.getContentValues(frd));
		resolver.insert(FieldFrdInfo.CONTENT_URI, FieldFrdInfo.getContentValues(new Friends("im8", "8", "Li", "", "L")));
		// The read-back below shows how the arguments land: 3 in friends.act, "7" in the uid that
		// the join matches, and "-7" in friends.type.
		Uri rel = resolver.insert(FieldFriends.CONTENT_URI, FieldFriends.getContentValues(3, "7", "-7"));
		// The returned URI is the table path, then "/", then the new row id.
		assertEquals(FieldFrdInfo.CONTENT_URI.getPath() + "/" + ContentUris.parseId(info), info.getPath());
		assertNotNull(rel);

		// This path selects the two tables together, and the selection supplies the join
		// condition. Only the info row with uid 7 has a friends row, so the uid 8 row drops out
		// and one row remains.
		Uri link = Uri.parse("content://" + FieldBase.AUTHORITY + "/friends/friendinfo");
		Cursor c = resolver.query(link, new String[]{"friendinfo.name", "friends.type", "friends.act"},
				"friends.uid = friendinfo.uid", null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Zhang", c.getString(0));
		// The values come back in the other type than they went in: "-7" reads as int -7, and act
		// 3 reads as the string "3".
		assertEquals(-7, c.getInt(1));
		assertEquals("3", c.getString(2));
		c.close();
	}

	@Test
	public void itemUrisAddressOneRowByKey() {
		Uri first = resolver.insert(FieldMessage.CONTENT_URI, message("a", 20));
		Uri second = resolver.insert(FieldMessage.CONTENT_URI, message("b", 10));
		// The item URI limits the query to that row's key, so one row comes back even though two
		// messages exist.
		Cursor c = resolver.query(second, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("b", c.getString(c.getColumnIndex(FieldMessage.FIELD_TITLE)));
		c.close();

		ContentValues read = new ContentValues();
		read.put(FieldMessage.FIELD_READ, 1);
		// The first update changes only the row in the URI. The second also requires read=0, which
		// that row no longer meets, so 0 rows change.
		assertEquals(1, resolver.update(first, read, null, null));
		assertEquals(0, resolver.update(first, read, "read=0", null));
		assertEquals(1, resolver.delete(second, null, null));

		// Friends item URIs behave the same way for update, query and delete.
		Uri frd = resolver.insert(FieldFriends.CONTENT_URI, FieldFriends.getContentValues(1, "9", "-2"));
		ContentValues type = new ContentValues();
		type.put(FieldFriends.FIELD_TYPE, -7);
		assertEquals(1, resolver.update(frd, type, null, null));
		c = resolver.query(frd, new String[]{FieldFriends.FIELD_TYPE}, null, null, null);
		c.moveToFirst();
		assertEquals(-7, c.getInt(0));
		c.close();
		assertEquals(1, resolver.delete(frd, null, null));
		// Once the only friends row is deleted, the whole table is empty.
		assertEquals(0, resolver.query(FieldFriends.CONTENT_URI, null, null, null, null).getCount());
	}

	@Test
	public void itemQueryKeepsItsSelectionArgs() {
		resolver.insert(FieldMessage.CONTENT_URI, message("a", 20));
		Uri second = resolver.insert(FieldMessage.CONTENT_URI, message("b", 10));
		// The item key is combined with the caller's selection, and the selection args still bind
		// to its "?", giving 1 row.
		Cursor c = resolver.query(second, null, FieldMessage.FIELD_TITLE + "=?", new String[]{"b"}, null);
		assertEquals(1, c.getCount());
		c.close();

		Uri frd = resolver.insert(FieldFriends.CONTENT_URI, FieldFriends.getContentValues(1, "9", "-2"));
		c = resolver.query(frd, null, FieldFriends.FIELD_UID + "=?", new String[]{"9"}, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void wholeMessageQueryIsOrderedByDate() {
		resolver.insert(FieldMessage.CONTENT_URI, message("late", 300));
		resolver.insert(FieldMessage.CONTENT_URI, message("early", 100));
		resolver.insert(FieldMessage.CONTENT_URI, message("middle", 200));
		// No sort order is given, yet the rows inserted with dates 300, 100, 200 come back as 100,
		// 200, 300.
		Cursor c = resolver.query(FieldMessage.CONTENT_URI, new String[]{FieldMessage.FIELD_TITLE}, null, null, null);
		StringBuilder titles = new StringBuilder();
		while (c.moveToNext()) {
			titles.append(c.getString(0)).append(' ');
		}
		c.close();
		assertEquals("early middle late ", titles.toString());
	}

	@Test
	public void unknownUrisThrowOrChangeNothing() {
		Uri unknown = Uri.parse("content://" + FieldBase.AUTHORITY + "/nothing");
		try {
			// For an unmatched path, getType and insert throw IllegalArgumentException with the
			// path in the message, while update and delete just report 0 rows.
			resolver.getType(unknown);
			fail("getType");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("nothing"));
		}
		try {
			resolver.insert(unknown, new ContentValues());
			fail("insert");
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("nothing"));
		}
		assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(unknown, null, null));
		// No message was inserted in this test, so the item MIME type here comes from the URI
		// pattern alone.
		assertEquals(FieldMessage.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(FieldMessage.CONTENT_URI, 1)));
	}
}
