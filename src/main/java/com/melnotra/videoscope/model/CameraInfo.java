/*
 * Plain holder for one camera row, filled field by field by CameraDao; it is Serializable so it
 * can pass between screens in an intent or bundle.
 */
package com.melnotra.videoscope.model;

import java.io.Serializable;

/** A stored camera: its stream URL and the Wi-Fi it serves. */
public class CameraInfo implements Serializable {
	/**
	 * The database row id; it stays 0 on a new object, because save does not set it.
	 */
	private int id;
	private String name;
	private String url;
	private String wifissid;
	private String wifipwd;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getWifissid() {
		return wifissid;
	}

	public void setWifissid(String wifissid) {
		this.wifissid = wifissid;
	}

	public String getWifipwd() {
		return wifipwd;
	}

	public void setWifipwd(String wifipwd) {
		this.wifipwd = wifipwd;
	}
}
