/*
 * Constants for the friendinfo table and its provider URIs, plus a converter from a Friends object
 * to insert values. The MIME types append the table name to FieldBase's prefixes, e.g.
 * BASE_DIR_TYPE + ".friendinfo".
 */
package com.jalderix.mobile.db;

import android.content.ContentValues;
import android.net.Uri;

import com.quabevia.im.data.Friends;

public class FieldFrdInfo extends FieldBase {
	private FieldFrdInfo() {}

	public static final String TABLE_NAME = "friendinfo";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
			+ "/");

	public static final String CONTENT_TYPE = BASE_DIR_TYPE + "." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + "." + TABLE_NAME;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_IMID = "imid"; 
	public static final String FIELD_UID = "uid";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_HEAD = "head";
	
	/**
	 * Writes imid, uid, nickname into the name column, and head; _id is left out so the table
	 * assigns it on insert.
	 */
	public static ContentValues getContentValues(Friends frd) {
		ContentValues initialVal = new ContentValues();
		initialVal.put(FIELD_IMID, frd.imid);
		initialVal.put(FIELD_UID, frd.uid);
		initialVal.put(FIELD_NAME, frd.nickname);
		initialVal.put(FIELD_HEAD, frd.head);
		return initialVal;
	}
}
