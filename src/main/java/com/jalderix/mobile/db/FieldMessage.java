/*
 * Constants for the servermsgs table: provider URIs, MIME types, column names and message type
 * codes. DBProvider uses FIELD_ID to filter item URIs and FIELD_DATE as the default sort order.
 */
package com.jalderix.mobile.db;

import android.net.Uri;

public class FieldMessage extends FieldBase {
	private FieldMessage() {
	}

	public static final String TABLE_NAME = "servermsgs";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
			+ "/");

	public static final String CONTENT_TYPE = BASE_DIR_TYPE + "." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + "." + TABLE_NAME;

	/**
	 * The key column here is "id", not "_id" as in the two friends tables, so item URIs on this
	 * table filter on id.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_ACCOUNT_ID = "accountid";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_TITLE = "title";
	public static final String FIELD_DESCRIBE = "describe";
	public static final String FIELD_IMG_URL = "imgurl";
	public static final String FIELD_ACTION_URL = "actionurl";
	public static final String FIELD_READ = "read";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_DATE2 = "date2";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_DATA1 = "data1";
	
	/**
	 * Five message type codes, numbered 0 to 4.
	 */
	public static final int TYPE_TEXT_MSG = 0;  // 文本消息
	public static final int TYPE_IMAGE_MSG = 1;  // 图片消息
	public static final int TYPE_VOICE_MSG = 2;  // 语音消息
	public static final int TYPE_LOCATION_MSG = 3; // 位置消息
	public static final int TYPE_SERVICE_MSG = 4;  // 服务消息
}
