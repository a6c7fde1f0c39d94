package com.melnotra.videoscope.photoview;

import android.widget.ImageView;

/** The PhotoView library's zoom and tap handling, under the name the adapter uses. */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	/**
	 * Adds no behaviour; zoom comes from the library class.
	 */
	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
