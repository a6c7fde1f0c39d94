/*
 * Robolectric tests run the start activity against a faked Wi-Fi scan and check what it leaves
 * behind: the isFirst flag, cameras stored through CameraDao, and networks configured on the
 * WifiManager. start() waits on the main looper until the activity finishes, then asserts that it
 * opened MainActivity. With isFirst unset, a default camera is seeded and joined; with isFirst
 * false, the first stored camera is joined, or nothing if the store is empty.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.model.CameraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/** The start screen seeds or takes a camera, joins its Wi-Fi and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same manager the activity gets, so its shadow's scan results and configured networks are
	 * shared.
	 */
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/** Runs the start screen with a scan that sees the SSID given, until it hands over. */
	private void start(String ssid) throws Exception {
		// A single visible network with this SSID, at signal -40 on 2412 MHz.
		shadowOf(wifi).setScanResults(Arrays.<ScanResult>asList(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55",
				"[WPA2-PSK]", -40, 2412)));
		final StatrActivity activity = Robolectric.buildActivity(StatrActivity.class).setup().get();
		// waitFor fails with "timed out" if the activity has not finished within 20 s.
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstRunStoresTheDefaultCameraAndJoinsItsWifi() throws Exception {
		start("PelmeZo");
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isFirst", true));
		assertEquals("Cali-Cam", new CameraDao(app).getCameraInfoList().get(0).getName());
		// WifiConfiguration keeps the SSID in double quotes.
		assertEquals("\"PelmeZo\"", wifi.getConfiguredNetworks().get(0).SSID);
		// The boolean passed with the last enableNetwork call was true.
		assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
	}

	@Test
	public void laterRunJoinsTheFirstStoredCameraAndStartsWithNone() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirst", false).commit();
		start("Lab");
		// An empty store still reaches the main screen but configures no network.
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		CameraInfo camera = new CameraInfo();
		camera.setName("bench");
		camera.setUrl("http://127.0.0.1/");
		camera.setWifissid("Lab");
		camera.setWifipwd("secret");
		new CameraDao(app).save(camera);
		start("Lab");
		assertEquals("\"Lab\"", wifi.getConfiguredNetworks().get(0).SSID);
		// Still one camera, so a later run seeds no default.
		assertEquals(1, new CameraDao(app).getCameraInfoList().size());
	}
}
