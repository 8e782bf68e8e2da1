/*
 * Provider authority, also used as the database file name, and the MIME type prefixes the table
 * classes extend.
 */
package com.jalderix.mobile.db;

public abstract class FieldBase {
	public static final String AUTHORITY = "com.jalderix.mobile.db";
	public static final String BASE_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.jalderix.mobile";
	public static final String BASE_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.jalderix.mobile";
}
