/*
 * Robolectric tests open the main screen's third pager page through the setting button, click its
 * views and read back the default shared preferences those clicks write. settings() builds a fresh
 * MainActivity on each call and keeps it in main, so started-activity checks always read the
 * activity built most recently. A preference committed before a second settings() call is what the
 * new page starts from. The suggestion test swaps the connectivity manager's active network to
 * reach each of its three toasts in turn.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.videoscope.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Setting tab, language, about, feedback and the suggestion form. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Fetched once from the application; the activities write to this same store, so later reads
	 * see what the clicks saved.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private MainActivity main;

	/** The Setting page of a new main screen. */
	private View settings() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_setting).performClick();
		// The tag names the fragment at pager position 2, so the button click must already have
		// attached it.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":2").getView();
	}

	/**
	 * The id must name a TextView or one of its subclasses, or the cast fails.
	 */
	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void recordTimeStepsAndIsStored() {
		View page = settings();
		// With nothing stored, the page starts at 1, and one increase gives 2.
		assertEquals("1", text(page, R.id.record_time));
		page.findViewById(R.id.increase).performClick();
		assertEquals("2", text(page, R.id.record_time));
		// The default of 1 makes a missing key fail against the expected 2.
		assertEquals(2, preferences.getInt("RECORD_TIME", 1));
	}

	@Test
	public void recordTimeStaysWithinOneAndSixty() {
		View page = settings();
		// Decreasing at 1 leaves 1, the lower bound.
		page.findViewById(R.id.decrease).performClick();
		assertEquals("1", text(page, R.id.record_time));
		assertEquals(1, preferences.getInt("RECORD_TIME", 1));
		// commit() writes synchronously, so the page rebuilt next starts at 60, and increasing
		// there leaves 60.
		preferences.edit().putInt("RECORD_TIME", 60).commit();
		page = settings();
		page.findViewById(R.id.increase).performClick();
		assertEquals("60", text(page, R.id.record_time));
		// A default of 0 keeps a missing key from passing as 60.
		assertEquals(60, preferences.getInt("RECORD_TIME", 0));
	}

	@Test
	public void soundSwitchIsStored() {
		settings().findViewById(R.id.checkbox).performClick();
		assertTrue(preferences.getBoolean("auto_record", false));
	}

	@Test
	public void languageChoiceRestartsTheMainScreenInItOnTheSettingPage() {
		settings().findViewById(R.id.setLanguage).performClick();
		// The language choice is shown as the latest alert dialog; item 2 is the German entry.
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Deutsch", dialog.getItems()[2]);
		dialog.clickOnItem(2);
		// A default of -1 tells a missing key apart from any index.
		assertEquals(2, preferences.getInt("SET_LANGUAGE", -1));
		Intent restart = shadowOf(main).getNextStartedActivity();
		// The flags must equal CLEAR_TOP exactly, with no other bit set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
		// Building from the restart intent shows that it reopens on page 2 and applies the stored
		// language to the labels.
		MainActivity german = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		assertEquals(2, ((ViewPager) german.findViewById(R.id.main_pager)).getCurrentItem());
		assertEquals("Einstellungen", ((Button) german.findViewById(R.id.btn_setting)).getText().toString());
	}

	@Test
	public void versionAboutAndFeedback() {
		View page = settings();
		assertEquals("Version:1.0", text(page, R.id.version));
		page.findViewById(R.id.aboutus).performClick();
		// getNextStartedActivity hands out started intents in order, so this one is About and the
		// next is the mail intent.
		Intent about = shadowOf(main).getNextStartedActivity();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version:1.0", text(activity.getWindow().getDecorView(), R.id.veision_title));
		page.findViewById(R.id.feedback).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void suggestionFormChecksTextAndNetwork() {
		SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.et_suggest);
		View submit = activity.findViewById(R.id.submit);
		// Submitting with an empty field must toast content_not_empty before any network check.
		submit.performClick();
		assertEquals(activity.getString(R.string.content_not_empty), ShadowToast.getTextOfLatestToast());
		text.setText("brighter light");
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The original network is kept so it can be restored for the successful submit.
		android.net.NetworkInfo network = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(null);
		submit.performClick();
		assertEquals(activity.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		shadowOf(manager).setActiveNetworkInfo(network);
		submit.performClick();
		assertEquals(activity.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		// A successful submit clears the field.
		assertEquals("", text.getText().toString());
	}
}
