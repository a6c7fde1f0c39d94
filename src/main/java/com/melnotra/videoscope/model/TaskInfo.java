package com.melnotra.videoscope.model;

/** One frame of a recording, written to fullPath; isSave is set once it is on disk. */
public class TaskInfo {
	public String fullPath;
	/**
	 * Written by a worker thread and read by stop on another thread.
	 */
	public volatile boolean isSave;
}
