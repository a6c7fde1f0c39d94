package com.melnotra.videoscope;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.melnotra.videoscope.utils.Constants;

import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: a mounted SD card and waiting on the app's threads. */
class TestSupport {

	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The paths are set again so they follow the directory Robolectric reports once storage is
		// mounted.
		Constants.SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
		Constants.CACHE_PATH = Constants.SDCARD + "/Steelman/";
	}

	/** Runs the main looper, its clock keeping pace, until the condition holds, for at most 20 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Moves the looper clock 20 ms so delayed posts run; the sleep below gives background
			// threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// Fails once 20 s of wall time have passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
