/*
 * Robolectric tests of CameraActivity against a CameraStandIn server. Each test stores a camera
 * named bench, opens its live view with that row as the cameraInfo extra, and waits for the
 * operation bar before acting. They cover frames cycling through MyApplication.bmpPool,
 * reconnection, the toast-and-finish paths for a refused connection and for no network, rotation
 * and zoom measured from the drawn frame, picture capture, and MP4 recording with each way it
 * stops. setUp mounts storage and starts the camera. tearDown shuts any controller still set, so a
 * test that destroys the activity itself must null the field.
 */
package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.melnotra.videoscope.db.CameraDao;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.mjpeg.MjpegView;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.utils.Constants;
import com.pelmezo.videoscope.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import standin.CameraStandIn;

/** The live view of the camera stand-in, its controls, pictures and recordings. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	/**
	 * Created fresh for every test and closed in tearDown; open and streaming connect to its URL.
	 */
	private CameraStandIn camera;
	/**
	 * Only streaming sets this. A test that calls open directly holds its own activity, so
	 * tearDown skips it.
	 */
	private ActivityController<CameraActivity> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.mountStorage();
		camera = new CameraStandIn(0, 20);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			// Destroys an activity the test left running, before the camera is closed.
			controller.pause().stop().destroy();
		}
		camera.close();
	}

	/** Stores a camera with the URL given and opens its live view. */
	private static ActivityController<CameraActivity> open(String url) {
		CameraInfo info = new CameraInfo();
		info.setName("bench");
		info.setUrl(url);
		CameraDao dao = new CameraDao(RuntimeEnvironment.getApplication());
		dao.save(info);
		// The saved row is read back from the DAO, as the last in the list, so the extra carries
		// the id the database gave it. Later calls such as getFileInfoList(1) assume this is the
		// first camera, id 1.
		List<CameraInfo> cameras = dao.getCameraInfoList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra("cameraInfo", cameras.get(cameras.size() - 1));
		// setup() drives the activity through create, start and resume, so it starts connecting
		// before this returns.
		return Robolectric.buildActivity(CameraActivity.class, intent).setup();
	}

	private CameraActivity streaming() throws Exception {
		controller = open(camera.getUrl());
		final CameraActivity activity = controller.get();
		// The operation bar turning visible is the sign the stream is up, and by then the progress
		// bar must be gone.
		TestSupport.waitFor(() -> activity.findViewById(R.id.ly_operation).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
		return activity;
	}

	@Test
	public void showsTheStreamAndReconnectsWhenItBreaks() throws Exception {
		CameraActivity activity = streaming();
		assertFalse(MyApplication.bmpPool.isEmpty());
		final Bitmap first = MyApplication.bmpPool.get(0);
		// A bitmap that was in the pool and later leaves it shows that new frames keep replacing
		// old ones.
		TestSupport.waitFor(() -> !MyApplication.bmpPool.contains(first));
		camera.dropConnections();
		// After the server drops its connections, the activity must open a second connection and
		// frames must flow again.
		TestSupport.waitFor(() -> camera.getConnections() == 2);
		final Bitmap next = MyApplication.bmpPool.get(0);
		TestSupport.waitFor(() -> !MyApplication.bmpPool.contains(next));
		controller.pause().stop().destroy();
		controller = null;
		// Destroying the activity must leave the pool empty.
		assertTrue(MyApplication.bmpPool.isEmpty());
	}

	@Test
	public void refusedConnectionOrNoNetworkClosesWithAToast() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		// Binding port 0 and closing the socket yields a local port with nothing listening, so
		// connecting to it is refused.
		socket.close();
		final CameraActivity refused = open("http://127.0.0.1:" + socket.getLocalPort() + "/").get();
		TestSupport.waitFor(() -> refused.isFinishing());
		assertEquals(refused.getString(R.string.connection_filed), ShadowToast.getTextOfLatestToast());
		ConnectivityManager manager = (ConnectivityManager) refused.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity is already finishing when setup returns, with no
		// wait, and shows network_not_connected.
		shadowOf(manager).setActiveNetworkInfo(null);
		CameraActivity offline = open(camera.getUrl()).get();
		assertTrue(offline.isFinishing());
		assertEquals(refused.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
	}

	/** Left, top, right and bottom of what the view draws over a black background. */
	private static int[] drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		view.draw(new Canvas(bitmap));
		// The box starts inverted (left = width, top = height, right = bottom = -1), so the first
		// bright pixel sets all four sides. A pixel counts as drawn when red + green + blue
		// exceeds 150 over black. If no pixel is bright, the inverted box comes back as it
		// started.
		int[] box = { bitmap.getWidth(), bitmap.getHeight(), -1, -1 };
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (Color.red(bitmap.getPixel(x, y)) + Color.green(bitmap.getPixel(x, y)) + Color.blue(bitmap.getPixel(x, y)) > 150) {
					box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
				}
			}
		}
		return box;
	}

	private static void press(CameraActivity activity, int id) throws InterruptedException {
		// Sleeps 510 ms before each click. The full_screen click in controlsRotateZoomAndCentre
		// shows that a click without this wait leaves the scale unchanged.
		Thread.sleep(510);
		activity.findViewById(id).performClick();
	}

	/**
	 * NATIVE graphics mode makes view.draw paint real pixels, which drawn() reads.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void controlsRotateZoomAndCentre() throws Exception {
		CameraActivity activity = streaming();
		MjpegView view = (MjpegView) activity.findViewById(R.id.jpegView);
		int[] fit = drawn(view);
		// Best fit: the 4:3 frame fills the view's width.
		assertTrue(fit[0] <= 1 && fit[2] >= view.getWidth() - 2);
		press(activity, R.id.rotation_right);
		int[] turned = drawn(view);
		// After a quarter turn, the drawn width and height swap, within 3 pixels.
		assertEquals(fit[2] - fit[0], turned[3] - turned[1], 3);
		assertEquals(fit[3] - fit[1], turned[2] - turned[0], 3);
		press(activity, R.id.scale_big);
		assertEquals(1.3f, view.getbScale(), 0.001f);
		for (int i = 0; i < 4; i++) {
			press(activity, R.id.scale_sm);
		}
		assertEquals(0.4f, view.getbScale(), 0.001f);
		// Clicked without the 510 ms wait, this full_screen click leaves the scale at 0.4. The
		// next press resets it to 1, and the drawn box matches the first best fit again.
		activity.findViewById(R.id.full_screen).performClick();
		assertEquals(0.4f, view.getbScale(), 0.001f);
		press(activity, R.id.full_screen);
		assertEquals(1f, view.getbScale(), 0.001f);
		int[] back = drawn(view);
		assertEquals(fit[2] - fit[0], back[2] - back[0], 3);
		assertEquals(fit[3] - fit[1], back[3] - back[1], 3);
	}

	@Test
	public void cameraButtonSavesTheFrameAsAPicture() throws Exception {
		final CameraActivity activity = streaming();
		activity.findViewById(R.id.ly_camera).performClick();
		TestSupport.waitFor(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		// The row is found by the first camera's id. Its length is the file size in whole
		// kilobytes plus "k": 5300 bytes gives "5k". Type 1 marks a picture, and the saved JPEG is
		// 160 pixels wide.
		FileInfo row = new FilesDao(activity).getFileInfoList(new CameraDao(activity).getCameraInfoList().get(0).getId()).get(0);
		File picture = new File(row.getFilePath());
		assertEquals(new File(Constants.CACHE_PATH + "bench"), picture.getParentFile());
		assertEquals(1, row.getFileType());
		assertEquals(picture.length() / 1024 + "k", row.getLengh());
		assertEquals(160, BitmapFactory.decodeFile(picture.getPath()).getWidth());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.ly_camera).performClick();
		// With storage removed, a second capture stops with the sdcard_not_exist toast.
		assertEquals(activity.getString(R.string.sdcard_not_exist), ShadowToast.getTextOfLatestToast());
	}

	private CameraActivity recording() throws Exception {
		CameraActivity activity = streaming();
		// While streaming, a click on ly_emoticons starts a recording, and a second click stops
		// it.
		activity.findViewById(R.id.ly_emoticons).performClick();
		return activity;
	}

	private static void waitForTime(final CameraActivity activity, final String time) throws Exception {
		TestSupport.waitFor(() -> time.equals(((TextView) activity.findViewById(R.id.time)).getText().toString()));
	}

	/** Waits for the saved toast and gives the video's row, after checking its files. */
	private static FileInfo saved(final CameraActivity activity) throws Exception {
		TestSupport.waitFor(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		// Takes the first file row of camera id 1, which these tests expect to be the single
		// video.
		FileInfo row = new FilesDao(activity).getFileInfoList(1).get(0);
		assertEquals(2, row.getFileType());
		File video = new File(row.getFilePath());
		// getCanonicalFile resolves dot or relative segments in the stored path before the folders
		// are compared.
		assertEquals(new File(Constants.CACHE_PATH + "bench/video"), video.getParentFile().getCanonicalFile());
		List<Track> tracks = MovieCreator.build(video.getPath()).getTracks();
		assertEquals("vide", tracks.get(0).getHandler());
		assertTrue(tracks.get(0).getSamples().size() >= 10);
		assertEquals(160, BitmapFactory.decodeFile(row.getThumbPath()).getWidth());
		// The frame folder is gone: only the video and sound folders and the thumbnail are left.
		for (File file : new File(Constants.CACHE_PATH + "bench").listFiles()) {
			assertTrue(file.getName(), file.getName().matches("video|record") || file.getPath().equals(row.getThumbPath()));
		}
		return row;
	}

	@Test
	public void recordsAnMp4UntilTappedAgain() throws Exception {
		CameraActivity activity = recording();
		waitForTime(activity, "00:01");
		// Waiting for 00:01 and then 00:02 makes sure the timer reached two seconds before the
		// stop click.
		waitForTime(activity, "00:02");
		activity.findViewById(R.id.ly_emoticons).performClick();
		// The converting dialog stays until the video is saved: back does not close it.
		shadowOf(Looper.getMainLooper()).idle();
		// idle runs the posted work first, so the converting dialog exists when back is pressed.
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The stored length is the timer text at the moment recording stopped.
		assertEquals("00:02", saved(activity).getLengh());
		assertFalse(activity.findViewById(R.id.ly_emoticons).isSelected());
	}

	@Test
	public void aQuickSecondTapEndsTheRecordingAndFramesGoOn() throws Exception {
		// Stopping right after starting still ends cleanly: the dialog closes, and frames keep
		// cycling through the pool.
		recording().findViewById(R.id.ly_emoticons).performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		final Bitmap shown = MyApplication.bmpPool.get(0);
		TestSupport.waitFor(() -> !MyApplication.bmpPool.contains(shown));
	}

	@Test
	public void aVideoThatCannotBeWrittenGetsNoRowAndNoSavedToast() throws Exception {
		new File(Constants.CACHE_PATH + "bench").mkdirs();
		// A plain file at bench/video takes the path the video folder needs, so the video cannot
		// be written there.
		new File(Constants.CACHE_PATH + "bench/video").createNewFile();
		final CameraActivity activity = recording();
		waitForTime(activity, "00:01");
		activity.findViewById(R.id.ly_emoticons).performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(500);
		// The sleep and idle let the error toast, posted after the dialog closes, run on the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The toast must start with the error text checked here, and no file row may be saved.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("转换错误"));
		assertTrue(new FilesDao(activity).getFileInfoList(1).isEmpty());
	}

	@Test
	public void stopsRecordingByItselfAtTheRecordTime() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RECORD_TIME", 2).commit();
		CameraActivity activity = recording();
		// The stored value 2 comes back as 120, so RECORD_TIME is read in minutes and converted to
		// seconds.
		assertEquals(120, activity.recordTime);
		// recordTime is an accessible field. Lowering it to 1 makes the limit fall after one
		// second, so the recording stops with length 00:01 and no tap.
		activity.recordTime = 1;
		assertEquals("00:01", saved(activity).getLengh());
		assertFalse(activity.findViewById(R.id.ly_emoticons).isSelected());
	}

	@Test
	public void withSoundOnLeavingTheScreenKeepsThePlayableVideo() throws Exception {
		// With auto_record on, the saved row carries an audio path under bench/record/.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_record", true).commit();
		CameraActivity activity = recording();
		waitForTime(activity, "00:01");
		// Pausing the activity stops the recording and saves it, without the button being tapped.
		controller.pause();
		assertFalse(activity.findViewById(R.id.ly_emoticons).isSelected());
		FileInfo row = saved(activity);
		// Robolectric's microphone writes no file, so the silent video is kept under the final name.
		assertFalse(new File(row.getFilePath() + "temp").exists());
		// The audio path is stored even though no sound file exists.
		assertTrue(row.getAudioPath().startsWith(Constants.CACHE_PATH + "bench/record/"));
		assertFalse(new File(row.getAudioPath()).exists());
	}
}
