/*
 * Plain holder for one files row plus a check flag kept only in memory; FilesDao fills it from the
 * database, MjpegView builds one for each saved picture, and GridViewAdapter displays it.
 */
package com.melnotra.videoscope.model;

import java.io.Serializable;

/** A picture (type 1) or video (type 2) taken from a camera; check marks it picked in edit mode. */
public class FileInfo implements Serializable {
	private int id;
	private String createdTime;
	/**
	 * The id of the camera row the file came from; CameraDao.delete matches on it.
	 */
	private int deviceid;
	private String filePath;
	private int fileType;
	private String lengh;
	private String audioPath;
	/**
	 * The image GridViewAdapter shows for a video; pictures saved by MjpegView leave it null, and
	 * the picture file itself is shown instead.
	 */
	private String thumbPath;
	/**
	 * Not stored in the database, so every list read from FilesDao starts with nothing checked.
	 */
	private boolean check;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public int getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getLengh() {
		return lengh;
	}

	public void setLengh(String lengh) {
		this.lengh = lengh;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
