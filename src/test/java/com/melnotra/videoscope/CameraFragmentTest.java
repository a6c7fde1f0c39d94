/*
 * Robolectric tests of the Camera tab of MainActivity. The tab adds cameras through its add
 * dialog, and edits, shows and deletes them through its context menu. Each change is checked
 * against CameraDao, FilesDao, the folders on disk, and the camera lists of both this tab and the
 * Files tab. setUp mounts storage, builds MainActivity, and finds the fragment by the tag its
 * pager adapter gives it.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.fragment.CameraFragment;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.utils.Constants;
import com.pelmezo.videoscope.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Adding, editing, showing and deleting cameras in the Camera tab. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
	private MainActivity activity;
	private CameraFragment fragment;
	private CameraDao dao;

	@Before
	public void setUp() {
		TestSupport.mountStorage();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, so
		// position 0 is the Camera tab.
		fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_pager + ":0");
		dao = new CameraDao(activity);
	}

	/** Opens the add dialog (or the one the menu opened), fills it in and confirms. */
	private AlertDialog confirm(boolean open, String name, String url) {
		// With open false, the dialog already showing is filled in. This lets a test retry after a
		// failed confirm, or fill the dialog the modify menu item opened.
		if (open) {
			fragment.getView().findViewById(R.id.ly_add).performClick();
		}
		// Takes the most recent AlertDialog, so this call must come right after whatever opened
		// it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.et_camera_name)).setText(name);
		((TextView) dialog.findViewById(R.id.et_camera_connection)).setText(url);
		((TextView) dialog.findViewById(R.id.et_wifi_ssid)).setText("ssid-" + name);
		((TextView) dialog.findViewById(R.id.et_wifi_pwd)).setText("pwd-" + name);
		dialog.findViewById(R.id.bt_confirm).performClick();
		return dialog;
	}

	private int listed(android.support.v4.app.Fragment tab) {
		// Counts the rows of a tab's camera_list; both the Camera and Files tabs use this view id.
		return ((ListView) tab.getView().findViewById(R.id.camera_list)).getAdapter().getCount();
	}

	private void menu(int id) {
		// RoboMenuItem carries no menu info, so the override supplies an AdapterContextMenuInfo
		// for position 0, the first camera in the list.
		fragment.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
	}

	@Test
	public void addSavesTheCameraMakesItsFolderAndRefreshesBothLists() {
		// No network is needed to add a camera.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog dialog = confirm(true, "bench", "http://127.0.0.1:1/");
		// The dialog closing after confirm shows the save went through.
		assertFalse(dialog.isShowing());
		CameraInfo saved = dao.getCameraInfoList().get(0);
		assertEquals("bench", saved.getName());
		assertEquals("ssid-bench", saved.getWifissid());
		assertTrue(new File(Constants.CACHE_PATH + "bench").isDirectory());
		assertEquals(1, listed(fragment));
		// The Files tab lists the new camera too, without being reopened.
		assertEquals(1, listed(activity.filesFragment));
	}

	@Test
	public void confirmChecksNameFolderNameUrlAndSdCardInThatOrder() {
		// Each failed confirm keeps the dialog open, so the following calls refill that same
		// dialog: empty name, a name with a slash, an empty URL, then a valid form with storage
		// removed.
		confirm(true, "", "");
		assertEquals(activity.getString(R.string.camera_name_empty), ShadowToast.getTextOfLatestToast());
		confirm(false, "a/b", "");
		assertEquals(activity.getString(R.string.camera_name_valid), ShadowToast.getTextOfLatestToast());
		confirm(false, "bench", "");
		assertEquals(activity.getString(R.string.camera_connection_empty), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AlertDialog dialog = confirm(false, "bench", "http://127.0.0.1:1/");
		assertEquals(activity.getString(R.string.sdcard_not_exist), ShadowToast.getTextOfLatestToast());
		// The storage check fails only after the others pass; the dialog stays open and nothing is
		// saved.
		assertTrue(dialog.isShowing());
		assertTrue(dao.getCameraInfoList().isEmpty());
	}

	@Test
	public void modifySavesUnderTheSameId() {
		confirm(true, "bench", "http://127.0.0.1:1/");
		int id = dao.getCameraInfoList().get(0).getId();
		menu(R.id.menu_modify);
		assertEquals("bench", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_camera_name)).getText().toString());
		// Confirming the modify dialog replaces the row instead of adding one: the id stays and
		// the URL changes.
		confirm(false, "lab", "http://127.0.0.1:2/");
		assertEquals(1, dao.getCameraInfoList().size());
		assertEquals(id, dao.getCameraInfoList().get(0).getId());
		assertEquals("http://127.0.0.1:2/", dao.getCameraInfoList().get(0).getUrl());
	}

	@Test
	public void detailShowsTheCamera() {
		confirm(true, "bench", "http://127.0.0.1:1/");
		menu(R.id.menu_detail);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("http://127.0.0.1:1/", ((TextView) dialog.findViewById(R.id.dialog_camera_connection)).getText().toString());
		assertEquals("pwd-bench", ((TextView) dialog.findViewById(R.id.dialog_wifi_pwd)).getText().toString());
	}

	@Test
	public void deleteRemovesTheCameraItsFilesAndItsFolder() throws Exception {
		confirm(true, "bench", "http://127.0.0.1:1/");
		final File picture = new File(Constants.CACHE_PATH + "bench/1.jpg");
		assertTrue(picture.createNewFile());
		FileInfo row = new FileInfo();
		row.setDeviceid(dao.getCameraInfoList().get(0).getId());
		row.setFilePath(picture.getPath());
		// A file row tied to the camera's id and a file in its folder give delete both a database
		// row and a file to remove.
		new FilesDao(activity).save(row);
		menu(R.id.menu_delete);
		assertTrue(dao.getCameraInfoList().isEmpty());
		assertEquals(0, listed(fragment));
		assertEquals(0, listed(activity.filesFragment));
		assertTrue(new FilesDao(activity).getFileInfoList(row.getDeviceid()).isEmpty());
		// The folder is checked with waitFor because its removal may finish after the menu call
		// returns.
		TestSupport.waitFor(() -> !picture.getParentFile().exists());
	}
}
