/*
 * Reads and writes camera rows in the database that DBHelper creates, mapping each row to and from
 * CameraInfo. Each method opens the database, does its work and closes it again, so no connection
 * is held between calls.
 */
package com.melnotra.videoscope.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnotra.videoscope.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

public class CameraDao {
	private DBHelper helper;

	public CameraDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * id is left out, so an insert gets a new autoincrement id and an update never changes it.
	 */
	private ContentValues toValues(CameraInfo info) {
		ContentValues values = new ContentValues();
		values.put("name", info.getName());
		values.put("url", info.getUrl());
		values.put("wifissid", info.getWifissid());
		values.put("wifipwd", info.getWifipwd());
		return values;
	}

	public void save(CameraInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The new row's id is not written back to info; callers learn it by reading
		// getCameraInfoList.
		db.insert("camera", null, toValues(info));
		db.close();
	}

	/** All cameras in the order they were added. */
	public List<CameraInfo> getCameraInfoList() {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ordering by the autoincrement id keeps insertion order. Columns are looked up by name,
		// so their order in the table does not matter.
		Cursor cursor = db.query("camera", null, null, null, null, null, "id");
		List<CameraInfo> list = new ArrayList<CameraInfo>();
		while (cursor.moveToNext()) {
			CameraInfo info = new CameraInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setName(cursor.getString(cursor.getColumnIndex("name")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setWifissid(cursor.getString(cursor.getColumnIndex("wifissid")));
			info.setWifipwd(cursor.getString(cursor.getColumnIndex("wifipwd")));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * If no row has this id, nothing is updated and no error is raised.
	 */
	public void update(int id, CameraInfo info) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("camera", toValues(info), "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	/** Deletes the camera and the rows of its files. */
	public void delete(int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String[] args = { String.valueOf(id) };
		db.delete("camera", "id=?", args);
		// The files rows are matched through device_id, the owning camera's id. Only database rows
		// are removed; the picture and video files on disk stay.
		db.delete("files", "device_id=?", args);
		db.close();
	}
}
