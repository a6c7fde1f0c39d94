package com.melnotra.videoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.utils.Constants;
import com.pelmezo.videoscope.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.CameraStandIn;

/** J10, J11: recording the live view into an MP4, with and without sound. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private CameraStandIn camera;
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;

	@Before
	public void setUp() throws Exception {
		TestSupport.mountStorage();
		camera = new CameraStandIn(0, 20);
	}

	@After
	public void tearDown() throws Exception {
		controller.pause().stop().destroy();
		camera.close();
	}

	private void startRecording() throws Exception {
		controller = CameraActivityTest.open(camera.getUrl());
		activity = controller.get();
		TestSupport.waitFor(() -> activity.findViewById(R.id.ly_operation).getVisibility() == View.VISIBLE);
		activity.findViewById(R.id.ly_emoticons).performClick();
	}

	private void waitForTime(final String time) throws Exception {
		TestSupport.waitFor(() -> time.equals(((TextView) activity.findViewById(R.id.time)).getText().toString()));
	}

	/** Waits for the saved toast and gives the video's row, after checking its files. */
	private FileInfo saved() throws Exception {
		TestSupport.waitFor(() -> activity.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		FileInfo row = new FilesDao(activity).getFileInfoList(1).get(0);
		assertEquals(2, row.getFileType());
		File video = new File(row.getFilePath());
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
		startRecording();
		waitForTime("00:01");
		waitForTime("00:02");
		activity.findViewById(R.id.ly_emoticons).performClick();
		assertEquals("00:02", saved().getLengh());
		assertFalse(activity.findViewById(R.id.ly_emoticons).isSelected());
	}

	@Test
	public void stopsByItselfAtTheRecordTime() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RECORD_TIME", 2).commit();
		startRecording();
		assertEquals(120, activity.recordTime);
		activity.recordTime = 1;
		assertEquals("00:01", saved().getLengh());
		assertFalse(activity.findViewById(R.id.ly_emoticons).isSelected());
	}

	@Test
	public void withSoundOnLeavingTheScreenKeepsThePlayableVideo() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_record", true).commit();
		startRecording();
		waitForTime("00:01");
		controller.pause();
		FileInfo row = saved();
		// Robolectric's microphone writes no file, so the silent video is kept under the final name.
		assertFalse(new File(row.getFilePath() + "temp").exists());
		assertTrue(row.getAudioPath().startsWith(Constants.CACHE_PATH + "bench/record/"));
		assertFalse(new File(row.getAudioPath()).exists());
	}
}
