/*
 * Robolectric test of MainActivity's three-page pager and its tab buttons. Selection follows the
 * page both ways: a button click moves the pager, and a page change made on the pager itself
 * updates which button is selected.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.pelmezo.videoscope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three pages and their tab buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabButtonsSwitchPagesAndShowTheSelectedOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.btn_camera).isSelected());
		// filesFragment is already set after setup, while page 0 is showing.
		assertNotNull(activity.filesFragment);
		activity.findViewById(R.id.btn_setting).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(activity.findViewById(R.id.btn_setting).isSelected());
		assertFalse(activity.findViewById(R.id.btn_camera).isSelected());
		// Setting the page directly, with no click, still moves the selection to btn_files.
		pager.setCurrentItem(1);
		assertTrue(activity.findViewById(R.id.btn_files).isSelected());
		assertFalse(activity.findViewById(R.id.btn_setting).isSelected());
	}
}
