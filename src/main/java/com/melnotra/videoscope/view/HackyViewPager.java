package com.melnotra.videoscope.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the zoomable pictures: a pinch in a PhotoView can hand the pager a pointer index it
 * no longer has, which ViewPager answers with IllegalArgumentException; the touch is then not
 * intercepted.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only IllegalArgumentException is caught. Returning false leaves that touch to the child
		// view instead of crashing the gesture.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
