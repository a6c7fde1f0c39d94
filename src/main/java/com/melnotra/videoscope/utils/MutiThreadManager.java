package com.melnotra.videoscope.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.googlecode.javacv.FrameRecorder;
import com.melnotra.videoscope.CameraActivity;
import com.melnotra.videoscope.model.TaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Records a video: worker threads write its frames as numbered JPEG files, and stop() encodes them
 * in order into the MP4 file, at the rate they came in.
 */
public class MutiThreadManager {
	/** The first frame of the recording; the screen copies it as the thumbnail once it is saved. */
	public volatile TaskInfo firstTaskInfo;
	/**
	 * Guarded by this. A frame's index in the list is its file number.
	 */
	private final List<TaskInfo> tasks = new ArrayList<TaskInfo>();
	private ExecutorService workers;
	private String videoPath;
	private Handler handler;
	private long firstTime;
	private long lastTime;

	/** Begins a recording into videoPath; the handler hears of the audio start and stop and of failures. */
	public synchronized void setParams(String videoPath, Handler handler) {
		this.videoPath = videoPath;
		this.handler = handler;
		firstTaskInfo = null;
		tasks.clear();
		// Two writers can finish out of order. The numbers in the file names keep the frame order.
		workers = Executors.newFixedThreadPool(2);
	}

	/** Queues one frame of the recording, to be written as folder/N.jpg. */
	public synchronized void addTask(final byte[] frame, String folder) {
		// Null before setParams and after stop, so frames outside a recording are dropped.
		if (workers == null) {
			return;
		}
		final TaskInfo task = new TaskInfo();
		// For example, the third frame is written as folder/2.jpg.
		task.fullPath = folder + File.separator + tasks.size() + ".jpg";
		// The first and latest arrival times give the frame rate in stop.
		lastTime = System.currentTimeMillis();
		if (tasks.isEmpty()) {
			firstTime = lastTime;
			firstTaskInfo = task;
		}
		tasks.add(task);
		// Copied now, so a later setParams cannot redirect this frame's messages.
		final Handler target = handler;
		workers.execute(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(task.fullPath);
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(frame);
					out.close();
					task.isSave = true;
					// Audio starts only once the first frame is on disk.
					if (task == firstTaskInfo) {
						target.sendEmptyMessage(CameraActivity.STARTAUDIO);
					}
				} catch (IOException e) {
					// Message 8 means a frame could not be written.
					target.sendEmptyMessage(8);
				}
			}
		});
	}

	/**
	 * Ends the recording: waits until its frames are on disk, then encodes them into the MP4.
	 * Returns false when there was no recording to end or the encoder failed.
	 */
	public boolean stop() {
		ExecutorService done;
		List<TaskInfo> frames;
		// Once workers is null, addTask drops late frames. Encoding then runs outside the lock.
		synchronized (this) {
			done = workers;
			workers = null;
			frames = new ArrayList<TaskInfo>(tasks);
		}
		if (done == null) {
			return false;
		}
		// Audio stops before the wait for pending writes.
		handler.sendEmptyMessage(CameraActivity.STOPAUDIO);
		done.shutdown();
		try {
			// The wait lasts at most one minute. Frames not written by then still have isSave
			// false and are skipped.
			done.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// For example, 31 frames over 3000 ms give 30 × 1000 / 3000 = 10 fps. Zero or one frame
		// gives 1. Math.max keeps the divisor at least 1 when all frames share a millisecond.
		double frameRate = frames.size() > 1 ? (frames.size() - 1) * 1000.0 / Math.max(1, lastTime - firstTime) : 1;
		FrameRecorder recorder = null;
		try {
			for (TaskInfo task : frames) {
				// Unwritten or undecodable frames are skipped without changing the rate, so the
				// video gets shorter.
				Bitmap frame = task.isSave ? BitmapFactory.decodeFile(task.fullPath) : null;
				if (frame == null) {
					continue;
				}
				if (recorder == null) {
					// The video size comes from the first frame that decodes.
					recorder = new FrameRecorder(videoPath, frame.getWidth(), frame.getHeight());
					recorder.setFrameRate(frameRate);
					recorder.start();
				}
				recorder.record(frame);
				frame.recycle();
			}
			// A null recorder means no frame decoded, so no file is written, yet true is returned.
			if (recorder != null) {
				recorder.stop();
			}
		} catch (FrameRecorder.Exception e) {
			// Message 102 carries the encoder's exception as its obj.
			handler.obtainMessage(102, e).sendToTarget();
			return false;
		}
		return true;
	}
}
