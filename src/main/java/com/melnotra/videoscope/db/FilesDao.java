/*
 * Stores and reads FileInfo rows in the files table, selecting them one camera at a time. Like
 * CameraDao, each call opens and closes the database itself.
 */
package com.melnotra.videoscope.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnotra.videoscope.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class FilesDao {
	private DBHelper helper;

	public FilesDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * The row id comes from the autoincrement column; neither info's own id nor its check flag is
	 * stored.
	 */
	public void save(FileInfo info) {
		ContentValues values = new ContentValues();
		values.put("created_time", info.getCreatedTime());
		values.put("device_id", info.getDeviceid());
		values.put("file_path", info.getFilePath());
		values.put("file_type", info.getFileType());
		// length holds display text, not a number: a 36000-byte picture saved by MjpegView stores
		// 36000/1024 = 35, giving "35k".
		values.put("length", info.getLengh());
		values.put("audio_path", info.getAudioPath());
		values.put("thumb_path", info.getThumbPath());
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert("files", null, values);
		db.close();
	}

	/** The files of one camera, oldest first; an ArrayList, so that it can travel in an intent. */
	public List<FileInfo> getFileInfoList(int cameraId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The camera id is passed as a bound argument; a camera with no files gives an empty list.
		Cursor cursor = db.query("files", null, "device_id=?", new String[] { String.valueOf(cameraId) }, null, null, "id");
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		while (cursor.moveToNext()) {
			FileInfo info = new FileInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setCreatedTime(cursor.getString(cursor.getColumnIndex("created_time")));
			info.setDeviceid(cursor.getInt(cursor.getColumnIndex("device_id")));
			info.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
			info.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
			info.setLengh(cursor.getString(cursor.getColumnIndex("length")));
			info.setAudioPath(cursor.getString(cursor.getColumnIndex("audio_path")));
			info.setThumbPath(cursor.getString(cursor.getColumnIndex("thumb_path")));
			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	public void delete(List<FileInfo> infos) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Rows are deleted one at a time by id, so each FileInfo needs only its id set; files on
		// disk are not touched.
		for (FileInfo info : infos) {
			db.delete("files", "id=?", new String[] { String.valueOf(info.getId()) });
		}
		db.close();
	}
}
