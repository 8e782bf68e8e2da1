/*
 * Content provider exposing the three tables under FieldBase.AUTHORITY. Each call matches the URI
 * to a code, picks the table and, for item URIs ending in a number, restricts the work to that row
 * id, then runs the SQL through the DatabaseHelper created in onCreate. Writes notify observers of
 * the affected URI, and query cursors watch the requested URI so they can react. delete and update
 * catch and log every error, unknown URIs included, whereas insert and query throw for an unknown
 * URI and query returns null when the database call fails.
 */
package com.jalderix.mobile.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.v4.database.DatabaseUtilsCompat;

public class DBProvider extends ContentProvider {
	/**
	 * Joined-table code, matched only by the literal path friends/friendinfo; getType has no case
	 * for it, so getType throws for that URI.
	 */
	private static final int LINKFRIENDS = 7;

	private static final int SERVERMSGS = 1;
	private static final int SERVERMSGS_ID = 2;
	private static final int FRIENDINFO = 3;
	private static final int FRIENDINFO_ID = 4;
	private static final int FRIENDS = 5;
	private static final int FRIENDS_ID = 6;
	/**
	 * The "/#" patterns match only a numeric last segment: servermsgs/42 gives SERVERMSGS_ID,
	 * while servermsgs/abc matches nothing and is rejected.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldFrdInfo.TABLE_NAME, FRIENDINFO);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldFrdInfo.TABLE_NAME + "/#", FRIENDINFO_ID);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldFriends.TABLE_NAME, FRIENDS);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldFriends.TABLE_NAME + "/#", FRIENDS_ID);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldMessage.TABLE_NAME, SERVERMSGS);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldMessage.TABLE_NAME + "/#", SERVERMSGS_ID);
		URI_MATCHER.addURI(FieldBase.AUTHORITY, FieldFriends.TABLE_NAME + "/" + FieldFrdInfo.TABLE_NAME, LINKFRIENDS);		
	}
	
	private DBAdapter.DatabaseHelper mOpenHelper;
	
	@Override
	public boolean onCreate() {
		// Reports success without touching the database; the file is created or upgraded on the
		// first getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DBAdapter.DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type;
		switch (URI_MATCHER.match(uri)) {
			case SERVERMSGS:
				type = FieldMessage.CONTENT_TYPE;
				break;
			case SERVERMSGS_ID:
				type = FieldMessage.CONTENT_ITEM_TYPE;
				break;
			case FRIENDINFO:
				type = FieldFrdInfo.CONTENT_TYPE;
				break;
			case FRIENDINFO_ID:
				type = FieldFrdInfo.CONTENT_ITEM_TYPE;
				break;
			case FRIENDS:
				type = FieldFriends.CONTENT_TYPE;
				break;
			case FRIENDS_ID:
				type = FieldFriends.CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		return type;
	}
	private static final String UNKNOWN_URI_LOG = "Unknown URI ";
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		// any failure, including an unknown URI, is only logged and 0 is returned
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			switch (match) {
				case SERVERMSGS:
					count = db.delete(FieldMessage.TABLE_NAME, selection, selectionArgs);
					break;
				case SERVERMSGS_ID:
					// The "/#" pattern guarantees a numeric segment, so the id is inlined; e.g.
					// servermsgs/42 with selection "read = 0" deletes where (id = 42) AND (read =
					// 0), and with no selection just id = 42.
					String wherekey = FieldMessage.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where = DatabaseUtilsCompat.concatenateWhere(wherekey, selection);
					count = db.delete(FieldMessage.TABLE_NAME, where, selectionArgs);
					break;
				case FRIENDINFO:
					count = db.delete(FieldFrdInfo.TABLE_NAME, selection, selectionArgs);
					break;
				case FRIENDINFO_ID:
					String wherekey2 = FieldFrdInfo.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where2 = DatabaseUtilsCompat.concatenateWhere(wherekey2, selection);
					count = db.delete(FieldFrdInfo.TABLE_NAME, where2, selectionArgs);
					break;
				case FRIENDS:
					count = db.delete(FieldFriends.TABLE_NAME, selection, selectionArgs);
					break;
				case FRIENDS_ID:
					String wherekey3 = FieldFriends.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where3 = DatabaseUtilsCompat.concatenateWhere(wherekey3, selection);
					count = db.delete(FieldFriends.TABLE_NAME, where3, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
			}
			// Reached only when the delete did not throw; observers are told even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = null;
		Uri contentUri = null;
		// Item URIs are accepted here but the id in the URI is not used; the new row's id comes
		// from the insert.
		switch (URI_MATCHER.match(uri)) {
			case SERVERMSGS:
			case SERVERMSGS_ID:
				tableName = FieldMessage.TABLE_NAME;
				contentUri = FieldMessage.CONTENT_ID_URI_BASE;
				break;
			case FRIENDINFO:
			case FRIENDINFO_ID:
				tableName = FieldFrdInfo.TABLE_NAME;
				contentUri = FieldFrdInfo.CONTENT_ID_URI_BASE;
				break;
			case FRIENDS:
			case FRIENDS_ID:
				tableName = FieldFriends.TABLE_NAME;
				contentUri = FieldFriends.CONTENT_ID_URI_BASE;
				break;
		}
		// Thrown before the try, so unlike the database errors below it reaches the caller.
		if (tableName == null)
			throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		
		ContentValues localValues;
		if (values != null) {
			// Works on a copy of the caller's values; null becomes an empty set.
			localValues = new ContentValues(values);
		} else {
			localValues = new ContentValues();
		}
		Uri retUri = null;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			long rowId = db.insert(tableName, null, localValues);
			// SQLiteDatabase.insert returns -1 on failure, in which case the method returns null
			// and notifies nobody.
			if (rowId >= 0) {
				retUri = ContentUris.withAppendedId(contentUri, rowId);
				// Observers are told about the new row's URI, e.g. servermsgs/7 for row id 7, not
				// the URI that was passed in.
				getContext().getContentResolver().notifyChange(retUri, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		String having = null;
		Cursor c = null;
		String orderBy = sortOrder;
		String[] selectArgs = selectionArgs;
		Uri notifyUri = uri;
		int type = URI_MATCHER.match(uri);
		switch (type) {
			case SERVERMSGS:
				qb.setTables(FieldMessage.TABLE_NAME);
				// Messages default to oldest first by date; the friends tables get no default
				// order.
				if (sortOrder == null) {
					orderBy = FieldMessage.FIELD_DATE + " ASC";
				}
				break;
			case SERVERMSGS_ID:
				qb.setTables(FieldMessage.TABLE_NAME);
				// The id is taken from the last path segment and bound as an argument, not
				// inlined. Its clause comes first, so it is bound ahead of selectionArgs.
				qb.appendWhere(FieldMessage.FIELD_ID + "=?");
				selectArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs != null ? selectionArgs : new String[0]);
				break;
			case FRIENDINFO:
				qb.setTables(FieldFrdInfo.TABLE_NAME);
				break;
			case FRIENDINFO_ID:
				qb.setTables(FieldFrdInfo.TABLE_NAME);
				qb.appendWhere(FieldFrdInfo.FIELD_ID + "=?");
				selectArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs != null ? selectionArgs : new String[0]);
				break;
			case FRIENDS:
				qb.setTables(FieldFriends.TABLE_NAME);
				break;
			case FRIENDS_ID:
				qb.setTables(FieldFriends.TABLE_NAME);
				qb.appendWhere(FieldFriends.FIELD_ID + "=?");
				selectArgs = DatabaseUtilsCompat.appendSelectionArgs(new String[]{uri.getLastPathSegment()}, selectionArgs != null ? selectionArgs : new String[0]);
				break;
			// The matcher accepts only friends/friendinfo, so the two segments are always these
			// table names. No join condition is added, so rows pair only as the caller's selection
			// allows, and an empty selection returns every pairing.
			case LINKFRIENDS: {
				String firstTable = uri.getPathSegments().get(0);
				String lastTable = uri.getPathSegments().get(1);
				qb.setTables(firstTable + " cross join " + lastTable);
				break;
			}
			default:
				throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
		}
		// A database error here is logged; if it happens in qb.query, c stays null and null is
		// returned.
		try {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = qb.query(db, projection, selection, selectArgs, groupBy, having, orderBy);
			c.setNotificationUri(getContext().getContentResolver(), notifyUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		int match = URI_MATCHER.match(uri);
		// any failure, including an unknown URI, is only logged and 0 is returned
		try {
			// Item URIs are handled as in delete: friends/3 with selection "type = ?" updates
			// where (_id = 3) AND (type = ?), and because the id is inlined, selectionArgs still
			// bind only the caller's placeholders.
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			switch (match) {
				case SERVERMSGS:
					count = db.update(FieldMessage.TABLE_NAME, values, selection, selectionArgs);
					break;
				case SERVERMSGS_ID:
					String wherekey = FieldMessage.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where = DatabaseUtilsCompat.concatenateWhere(wherekey, selection);
					count = db.update(FieldMessage.TABLE_NAME, values, where, selectionArgs);
					break;
				case FRIENDINFO:
					count = db.update(FieldFrdInfo.TABLE_NAME, values, selection, selectionArgs);
					break;
				case FRIENDINFO_ID:
					String wherekey2 = FieldFrdInfo.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where2 = DatabaseUtilsCompat.concatenateWhere(wherekey2, selection);
					count = db.update(FieldFrdInfo.TABLE_NAME, values, where2, selectionArgs);
					break;
				case FRIENDS:
					count = db.update(FieldFriends.TABLE_NAME, values, selection, selectionArgs);
					break;
				case FRIENDS_ID:
					String wherekey3 = FieldFriends.FIELD_ID + " = " + ContentUris.parseId(uri);
					String where3 = DatabaseUtilsCompat.concatenateWhere(wherekey3, selection);
					count = db.update(FieldFriends.TABLE_NAME, values, where3, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException(UNKNOWN_URI_LOG + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
