package com.melnotra.videoscope;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

/**
 * Base of every screen: holds the default preferences and applies the stored language before any
 * layout loads.
 */
public class BaseActivity extends FragmentActivity {
	protected SharedPreferences preferences;

	/** Indexed by the stored SET_LANGUAGE, in the order of the setting's list. */
	private static final Locale[] LANGUAGES = { Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, Locale.GERMAN };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 (nothing chosen) keeps the system language.
		int language = preferences.getInt("SET_LANGUAGE", -1);
		// Stored values must be 0 to 2, matching LANGUAGES. A larger value throws here on every
		// screen.
		if (language >= 0) {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			config.locale = LANGUAGES[language];
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
		// The locale is set before super.onCreate, so everything built from here on uses the
		// chosen language. This includes the layouts that subclasses set.
		super.onCreate(savedInstanceState);
	}
}
