package com.melnotra.videoscope.utils;

import android.os.Environment;

/** Where pictures and videos are kept; CameraActivity moves them to another mounted volume when needed. */
public class Constants {
	/**
	 * Read once when the class loads. The field is not final so another volume can replace it.
	 */
	public static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Ends with "/" so a camera name can be appended directly.
	 */
	public static String CACHE_PATH = SDCARD + "/Steelman/";
}
