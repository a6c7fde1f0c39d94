package com.melnotra.videoscope.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The low-device check that decides whether recorded sound is muxed into a video: isOk once the
 * check has run, isLow when the device is a low-memory one.
 */
public class TestLowDeviece {
	public static boolean isOk = false;
	public static boolean isLow = false;

	/** Run once at app start. */
	public static void test(Context context) {
		// The cast assumes the activity service is always there; a null context fails here with an
		// exception.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		isLow = manager.isLowRamDevice();
		// isOk is written only after isLow, so while isOk is false, isLow still holds its default
		// false.
		isOk = true;
	}
}
