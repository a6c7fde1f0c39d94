/*
 * Shows the about screen: a title, a back control that closes the screen, and the version name
 * that Utils.getVersionName returns.
 */
package com.melnotra.videoscope;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.utils.Utils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.about_us);
		View ly_back = findViewById(R.id.ly_back);
		ly_back.setVisibility(View.VISIBLE);
		ly_back.setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.veision_title);
		// If the package lookup fails, the stack trace is printed and the version line keeps its
		// layout text.
		try {
			version.setText(getString(R.string.version) + ":" + Utils.getVersionName(this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The back control is the only view given this listener, so any click here closes the
		// screen.
		finish();
	}
}
