package com.melnotra.videoscope.photoview;

import android.content.Context;
import android.util.AttributeSet;

/** The zoomable image view of the PhotoView library, under the name the layouts use. */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	/**
	 * Only the XML constructor is given, so the view can be inflated from layouts.
	 */
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
