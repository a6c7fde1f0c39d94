/*
 * Opens videoscope.db at schema version 1 and creates its two tables when the database is first
 * opened; each files row points to its camera through device_id.
 */
package com.melnotra.videoscope.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the stored cameras and the files taken from them. */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "videoscope.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table camera (id integer primary key autoincrement, name text, url text, wifissid text, wifipwd text)");
		db.execSQL("create table files (id integer primary key autoincrement, created_time text, device_id integer,"
				+ " file_path text, file_type integer, length text, audio_path text, thumb_path text)");
	}

	/**
	 * With version 1 as the only version, this never runs; a higher version would call this empty
	 * method and leave the tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
