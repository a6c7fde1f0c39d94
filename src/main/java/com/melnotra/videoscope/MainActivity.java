/*
 * Links three tab buttons to a ViewPager of three pages, so tapping a tab moves the pager and
 * moving the pager marks the tab. Tabs and pages share the same index, 0 to 2, so the tab order
 * and the page order must stay in step.
 */
package com.melnotra.videoscope;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.fragment.CameraFragment;
import com.melnotra.videoscope.fragment.FilesFragment;
import com.melnotra.videoscope.fragment.SettingFragment;

/**
 * Main screen: the Camera, Files and Setting pages, with a tab button for each. Started with the
 * action "SettingAction" it opens on the Setting page.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager main_pager;
	private View[] tabs;
	/** Set once the pager has created the Files page. */
	public FilesFragment filesFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The order of this array sets each tab's index, which must match the page order in
		// getItem; getCount also takes the page count from its length.
		tabs = new View[] { findViewById(R.id.btn_camera), findViewById(R.id.btn_files), findViewById(R.id.btn_setting) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		main_pager = (ViewPager) findViewById(R.id.main_pager);
		main_pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return new CameraFragment();
				} else if (position == 1) {
					filesFragment = new FilesFragment();
					return filesFragment;
				}
				return new SettingFragment();
			}

			@Override
			public int getCount() {
				return tabs.length;
			}
		});
		main_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// On a new pager, setCurrentItem(0) does not fire onPageSelected, so the tab is marked
		// here directly rather than through the listener.
		int page = "SettingAction".equals(getIntent().getAction()) ? 2 : 0;
		main_pager.setCurrentItem(page);
		selectTab(page);
	}

	/**
	 * Marks only the tab at position as selected; for example, 2 selects the setting button and
	 * clears camera and files.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap only moves the pager; the tab itself gets marked when onPageSelected calls
		// selectTab.
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				main_pager.setCurrentItem(i);
			}
		}
	}
}
