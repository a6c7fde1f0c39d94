/*
 * Keeps the running Application in a static field for code without a Context and runs
 * TestLowDeviece.test at startup. It also holds state shared across the app: the bitmap pool and
 * an image loader that is set up lazily.
 */
package com.melnotra.videoscope;

import android.app.Application;
import android.graphics.Bitmap;

import com.melnotra.videoscope.utils.TestLowDeviece;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	/** Frame bitmaps of the live view; CameraActivity clears it when it closes. */
	public static List<Bitmap> bmpPool = new ArrayList<Bitmap>();
	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		TestLowDeviece.test(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** Universal Image Loader, set up on first use. */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		return imageLoader;
	}

	/**
	 * Both sizes are read from the display metrics on every call, so they follow the current
	 * orientation.
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
