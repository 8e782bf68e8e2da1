/*
 * Creates and upgrades the app's SQLite schema of three tables: servermsgs, friends and
 * friendinfo. DBAdapter wraps a DatabaseHelper and records whether open() has run, while
 * DBProvider builds its own DatabaseHelper for its reads and writes, so both point at the same
 * database file named by FieldBase.AUTHORITY.
 */
package com.jalderix.mobile.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	public static final String TAG = DBAdapter.class.getSimpleName();
	private DatabaseHelper databaseHelper;
	private boolean opened = false;
	
	public DBAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}
	
	/**
	 * Asking for a writable database makes onCreate or onUpgrade run now if needed; the returned
	 * database is not kept, only the flag changes.
	 */
	public DBAdapter open() throws SQLException {
		databaseHelper.getWritableDatabase();
		opened = true;
		return this;
	}
	
	public void close() {
		databaseHelper.close();
		opened = false;
	}
	
	public boolean isOpen() {
		return opened;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes existing installs run onUpgrade with their old version.
		 */
		private static final int DATABASE_VERSION = 5;
		private static final String TABLE_SERVERMSGS_CREATE = "CREATE TABLE IF NOT EXISTS servermsgs (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"accountid INTEGER," +
				"type INTEGER," +
				"title TEXT," +
				"describe TEXT," +
				"imgurl TEXT," +
				"actionurl TEXT," +
				"read INTEGER," +
				"date INTEGER," +
				"date2 INTEGER," +
				"data TEXT," +
				"data1 TEXT);";
		
		private static final String TABLE_FRIENDS_CREATE = "CREATE TABLE IF NOT EXISTS friends (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"type INTEGER," +
				"act TEXT," +
				"uid TEXT);";
		
		private static final String TABLE_FRIENDINFO_CREATE = "CREATE TABLE IF NOT EXISTS friendinfo (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"imid TEXT," +
				"uid TEXT," +
				"name TEXT," +
				"head TEXT);";
		
		DatabaseHelper(Context context) {
			super(context, FieldBase.AUTHORITY, null, DATABASE_VERSION);
			
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_FRIENDS_CREATE);
			db.execSQL(TABLE_FRIENDINFO_CREATE);
			db.execSQL(TABLE_SERVERMSGS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// servermsgs is kept; friends and friendinfo are recreated
			if (oldVersion < 5) {
				// These names come from the Field classes and must match the literal table names
				// in the CREATE strings above.
				db.execSQL("DROP TABLE IF EXISTS " + FieldFriends.TABLE_NAME);
				db.execSQL("DROP TABLE IF EXISTS " + FieldFrdInfo.TABLE_NAME);
				db.execSQL(TABLE_FRIENDS_CREATE);
				db.execSQL(TABLE_FRIENDINFO_CREATE);
			}
		}
	}
}
