/*
 * Robolectric tests of FilesActivity and the screens it opens. setUp saves a camera named bench
 * with two picture rows and one video row (video file, JPEG thumbnail and sound file). It then
 * clicks that camera in the Files tab, so FilesActivity gets the intent MainActivity really
 * started. Tests tap grid cells to open ShowBigImageActivity or VideoPlayActivity, toggle edit
 * mode to pick and delete files, and long-press a cell for its two-button dialog. Results are
 * checked against the FilesDao rows of device id 1 and the files on disk.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.photoview.PhotoView;
import com.melnotra.videoscope.utils.Constants;
import com.melnotra.videoscope.view.HackyViewPager;
import com.pelmezo.videoscope.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** A camera's files: the grid, pictures, videos, deleting and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private FilesActivity activity;
	private GridView grid;
	private FilesDao dao;

	/** Writes a small JPEG and gives its path. */
	private String jpeg(String name) throws Exception {
		// The bench folder must already exist; setUp makes it when it creates bench/video.
		File file = new File(Constants.CACHE_PATH + "bench", name);
		FileOutputStream out = new FileOutputStream(file);
		// A 32×24 bitmap compressed at quality 90 gives a real, decodable JPEG for the grid and
		// the pager.
		Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file.getPath();
	}

	private void row(int type, String path, String length, String thumb, String audio) {
		FileInfo info = new FileInfo();
		// Every row belongs to device id 1, the first camera setUp saves.
		info.setDeviceid(1);
		info.setFileType(type);
		info.setFilePath(path);
		info.setLengh(length);
		info.setThumbPath(thumb);
		info.setAudioPath(audio);
		dao.save(info);
	}

	/** A camera with two pictures and a video (with thumbnail and sound); its files opened from the Files tab. */
	@Before
	public void setUp() throws Exception {
		TestSupport.mountStorage();
		new File(Constants.CACHE_PATH + "bench/video").mkdirs();
		CameraInfo camera = new CameraInfo();
		camera.setName("bench");
		new CameraDao(app).save(camera);
		dao = new FilesDao(app);
		// Rows are saved in the order 1.jpg, 2.jpg, video, so grid positions 0, 1 and 2 match
		// them, and rows() returns them in that order.
		row(1, jpeg("1.jpg"), "2k", null, null);
		row(1, jpeg("2.jpg"), "3k", null, null);
		File video = new File(Constants.CACHE_PATH + "bench/video/3.mp4");
		File audio = new File(Constants.CACHE_PATH + "bench/3.mp3");
		// The video and sound are empty files, enough for the existence and deletion checks.
		assertTrue(video.createNewFile() && audio.createNewFile());
		row(2, video.getPath(), "00:05", jpeg("3.jpg"), audio.getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView cameras = (ListView) main.filesFragment.getView().findViewById(R.id.camera_list);
		cameras.performItemClick(null, 0, 0);
		// The intent MainActivity started is taken from its shadow and used to build
		// FilesActivity.
		activity = Robolectric.buildActivity(FilesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		grid = (GridView) activity.findViewById(R.id.file_gridview);
	}

	private void tap(int position) {
		// performItemClick is handed the child view at the position; all three cells are laid out
		// after setup.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private void longPress(int position) {
		// Calls the long-click listener directly, as a real long press would.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
	}

	private List<FileInfo> rows() {
		return dao.getFileInfoList(1);
	}

	@Test
	public void gridShowsTheCamerasFiles() {
		assertEquals("bench", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
		assertEquals(3, grid.getChildCount());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.video_icon).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.video_icon).getVisibility());
		assertEquals("00:05", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_length)).getText().toString());
		// Only the video cell shows the video icon and length text. Checkboxes stay hidden outside
		// edit mode.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
	}

	private static float scale(PhotoView photo) {
		float[] values = new float[9];
		photo.getImageMatrix().getValues(values);
		// The image matrix's x scale gives the zoom level, which is compared with the fitted scale
		// to see whether a double tap zoomed in.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void pictureOpensThePagerAtItAndATapCloses() throws Exception {
		tap(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		final ShowBigImageActivity pictures = Robolectric.buildActivity(ShowBigImageActivity.class, intent).setup().get();
		HackyViewPager pager = (HackyViewPager) pictures.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		// The pager opens at the tapped position 1, and its adapter counts all three rows.
		assertEquals(3, pager.getAdapter().getCount());
		final PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.img_detail);
		TestSupport.waitFor(() -> photo.getDrawable() != null);
		// A double tap zooms in; a single tap closes.
		final float fitted = scale(photo);
		// Taps at 0 and 100 ms fall within the double-tap window and zoom in. The lone tap at 2000
		// ms is a single tap; after a second of idling it finishes the activity.
		for (int time : new int[] { 0, 100, 2000 }) {
			photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
			photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 5, 5, 0));
			if (time == 100) {
				TestSupport.waitFor(() -> scale(photo) > 1.5f * fitted);
				assertFalse(pictures.isFinishing());
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(pictures.isFinishing());
	}

	@Test
	public void videoPlaysMutesAndClosesAtTheEnd() {
		tap(2);
		ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		VideoPlayActivity player = controller.get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
		assertEquals(rows().get(2).getFilePath(), video.getVideoPath());
		// The shadow records the path that was set and that playback started.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		player.findViewById(R.id.ly_voice).performClick();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		player.findViewById(R.id.ly_voice).performClick();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		// ly_voice toggles the STREAM_MUSIC mute. This third click leaves it muted, so the last
		// check shows that destroying the player unmutes it.
		player.findViewById(R.id.ly_voice).performClick();
		video.getOnCompletionListener().onCompletion(null);
		// Reaching the end of the video finishes the player.
		assertTrue(player.isFinishing());
		controller.pause().stop().destroy();
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void missingVideoToasts() {
		FileInfo gone = rows().get(2);
		// Pointing the row at a path with no file makes VideoPlayActivity show file_not_exist.
		gone.setFilePath(gone.getFilePath() + ".gone");
		Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class).putExtra("fileinfo", gone)).setup();
		assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editDeletesThePickedFilesWithAVideosThumbnailAndSound() throws Exception {
		final List<FileInfo> before = rows();
		activity.findViewById(R.id.edit_button).performClick();
		// The first edit_button click enters edit mode; idle lets the grid redraw with checkboxes
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.checkbox).getVisibility());
		tap(0);
		tap(1);
		tap(1);
		// Tapping position 1 twice unticks it, so only positions 0 and 2 stay picked. The next
		// edit_button click deletes them.
		tap(2);
		activity.findViewById(R.id.edit_button).performClick();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(before.get(1).getFilePath(), rows().get(0).getFilePath());
		assertFalse(new File(before.get(0).getFilePath()).exists());
		assertTrue(new File(before.get(1).getFilePath()).exists());
		// Deleting the video also removes its thumbnail and its sound file.
		for (String path : new String[] { before.get(2).getFilePath(), before.get(2).getThumbPath(), before.get(2).getAudioPath() }) {
			assertFalse(path, new File(path).exists());
		}
	}

	@Test
	public void backLeavesEditModeAndALongPressDeletesOnlyThatFile() throws Exception {
		activity.findViewById(R.id.edit_button).performClick();
		activity.findViewById(R.id.edit_button).performClick();
		// Entering and leaving edit mode with nothing ticked deletes nothing.
		assertEquals(3, rows().size());
		activity.findViewById(R.id.edit_button).performClick();
		tap(0);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back ends edit mode: the button's tag returns to "edit", and the tick made at 744 is
		// dropped.
		assertEquals("edit", activity.findViewById(R.id.edit_button).getTag());
		// The next round shows nothing ticked, and its Delete removes nothing.
		activity.findViewById(R.id.edit_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
		activity.findViewById(R.id.edit_button).performClick();
		assertEquals(3, rows().size());
		longPress(1);
		// button1 of the long-press dialog deletes only that cell's file. The first row's file,
		// 1.jpg, stays on disk.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(2, rows().size());
		assertTrue(new File(rows().get(0).getFilePath()).exists());
	}

	@Test
	public void longPressSharesTheFile() {
		longPress(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// button2 shares the file: it closes the dialog and starts a chooser wrapping ACTION_SEND,
		// with the file's URI as EXTRA_STREAM.
		dialog.findViewById(R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(rows().get(2).getFilePath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
