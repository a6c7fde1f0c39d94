/*
 * Shows full-size images in a swipeable pager. It takes the FileInfo list and start position from
 * the intent, gives the list to ShowBigImageAdapter, and moves the pager to that position.
 */
package com.melnotra.videoscope;

import android.os.Bundle;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.adapter.ShowBigImageAdapter;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.view.HackyViewPager;

import java.util.ArrayList;

/**
 * 大图浏览
 *
 */
public class ShowBigImageActivity extends BaseActivity {
	private HackyViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		
		pager = (HackyViewPager)findViewById(R.id.pager);
		@SuppressWarnings("unchecked")
		ArrayList<FileInfo> infos = (ArrayList<FileInfo>) getIntent().getSerializableExtra("list");
		// When no position is passed, the pager starts at the first image.
		int position = getIntent().getIntExtra("position", 0);
		ShowBigImageAdapter adapter = new ShowBigImageAdapter(this, infos);
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
