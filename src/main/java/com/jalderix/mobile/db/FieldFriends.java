/*
 * Constants for the friends table: provider URIs, MIME types, column names and the negative
 * relation codes, plus a builder for insert values. DBProvider uses TABLE_NAME and FIELD_ID to
 * route and filter friends URIs.
 */
package com.jalderix.mobile.db;

import android.content.ContentValues;
import android.net.Uri;

public class FieldFriends extends FieldBase {
	private FieldFriends() {}
	
	public static final String TABLE_NAME = "friends";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME
			+ "/");

	public static final String CONTENT_TYPE = BASE_DIR_TYPE + "." + TABLE_NAME;
	public static final String CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + "." + TABLE_NAME;

	public static final String FIELD_ID = "_id";
	public static final String FIELD_UID = "uid"; 
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_ACT = "act";

	/**
	 * The codes are negative and not contiguous: -1 to -9, then -12.
	 */
	public static final int TYPE_FRIEND_AUTH_Y = -1;   //已认证好友(朋友关系)
	public static final int TYPE_FRIEND_AUTH_N = -2;   //未认证好友
	public static final int TYPE_SUBSCRIPTION_N = -3;   //未订阅
	public static final int TYPE_SUBSCRIPTION_Y = -4;   //已订阅（@用户）
	public static final int TYPE_GROUP = -5;
	public static final int TYPE_CHILD = -6;
	public static final int TYPE_FRIEND = -7;
	public static final int TYPE_FATHER = -8;
	public static final int TYPE_FRIENDALL = -9; //我的全部好友
	public static final int TYPE_FRIEND_AUTH_W = -12;   //未审核好友(验证)

	/**
	 * act is an int while its column is declared TEXT, and type is a String while its column is
	 * INTEGER; SQLite column affinity converts each on storage, e.g. type "-1" is stored as the
	 * integer -1.
	 */
	public static ContentValues getContentValues(int act, String uid, String type){
		ContentValues initialVal = new ContentValues();
		initialVal.put(FIELD_ACT, act);
		initialVal.put(FIELD_UID, uid);
		initialVal.put(FIELD_TYPE, type);
		return initialVal;
	}
}
