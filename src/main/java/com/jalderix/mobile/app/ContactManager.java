/*
 * Reads and writes the device's contacts through the contacts provider, and picks tile colours
 * from a fixed palette. getContactByPhone scans every phone row and compares numbers after
 * PhoneUtil.filterNumber has normalised both sides. addKefu looks up an exact display name first,
 * and inserts a new raw contact with its name and numbers in one batch only if none exists. Both
 * use the application context from AppConfigure, which must be set up before they are called.
 */
package com.jalderix.mobile.app;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;

import com.jalderix.mobile.data.ContactInfo;
import com.jalderix.mobile.util.PhoneUtil;
import com.quabevia.framework.app.AppConfigure;

import java.util.ArrayList;

/**
 * The phone's contacts, read from and added to the contacts provider, and the colours of the
 * initials tiles that stand in for missing pictures.
 */
public class ContactManager {
	private static final String TAG = "ContactManager";

	/**
	 * Nine colours, and an index wraps around them, so position 9 gets the same colour as 0.
	 */
	private static final int[] HEAD_COLORS = { android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
			android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple,
			android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_red_light,
			android.R.color.darker_gray };

	private static final ContactManager INSTANCE = new ContactManager();

	public static ContactManager getInstance() {
		return INSTANCE;
	}

	/** The background of the initials tile of the row at position. */
	public int getDefaultHead(int position) {
		// Math.abs keeps a negative position in range: -3 maps to 3 % 9 = 3.
		return HEAD_COLORS[Math.abs(position) % HEAD_COLORS.length];
	}

	/** The background of a profile header, for index 0 to 8. */
	public int getDefaultHeadColor(int index) {
		// Indexes past 8 wrap the same way, e.g. 10 gives the colour of 1.
		return HEAD_COLORS[Math.abs(index) % HEAD_COLORS.length];
	}

	/** The contact that has this number, or null. */
	public ContactInfo getContactByPhone(String phone) {
		// Numbers are compared only in filtered form, so differently formatted copies of one
		// number match. An empty result returns null without querying.
		String wanted = PhoneUtil.filterNumber(phone);
		if (wanted == null || wanted.length() == 0) {
			return null;
		}
		// No selection is passed, so every phone row is read, and the filtering happens here
		// rather than in the provider.
		Cursor c = AppConfigure.getAppContext().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID }, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			while (c.moveToNext()) {
				// The first matching row wins, so a contact with several numbers comes back
				// holding just the one that matched.
				if (wanted.equals(PhoneUtil.filterNumber(c.getString(2)))) {
					ContactInfo info = new ContactInfo();
					info.id = c.getString(0);
					info.displayName = c.getString(1);
					info.phones.add(c.getString(2));
					info.displayPhone = c.getString(2);
					info.photoId = c.getInt(3);
					return info;
				}
			}
			return null;
		} finally {
			// The cursor is closed on every path, including the return from inside the loop.
			c.close();
		}
	}

	/**
	 * Adds the customer service contact with its comma-separated numbers, unless a contact of
	 * that name exists.
	 */
	public static void addKefu(String name, String phones) {
		ContentResolver cr = AppConfigure.getAppContext().getContentResolver();
		try {
			Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
					ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
			if (c != null) {
				try {
					// Any contact already bearing exactly this display name stops the insert, so
					// repeated calls add no duplicates.
					if (c.moveToFirst()) {
						return;
					}
				} finally {
					c.close();
				}
			}
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// A null account type and name insert the raw contact with no account attached.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			// The back reference to index 0 fills in the id of the raw contact created by the
			// first operation, so that insert must stay first in the list.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, name).build());
			// Each piece is trimmed and blank pieces are skipped: "123, ,456" yields two work
			// numbers, 123 and 456.
			for (String phone : phones.split(",")) {
				if (phone.trim().length() > 0) {
					ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
							.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, phone.trim())
							.withValue(Phone.TYPE, Phone.TYPE_WORK).build());
				}
			}
			// All the inserts go to the contacts authority as one batch.
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			// Any failure in the lookup or the batch is logged here, and the caller gets no sign
			// of it.
			Log.e(TAG, "addKefu failed", e);
		}
	}
}
