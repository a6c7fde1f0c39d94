package com.melnotra.videoscope.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.melnotra.videoscope.MyApplication;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.utils.Constants;
import com.melnotra.videoscope.utils.MutiThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows an MJPEG stream, read on a thread of its own. Each frame is drawn best-fit (display mode
 * 4) under the scale, rotation and centre point the screen sets. While asked, it saves the next
 * frame as a picture, or hands every frame to the recorder. Messages to the handler: 1 picture
 * saved, 2 picture not saved, 5 stream broken, 7 first frame shown.
 */
public class MjpegView extends View {
	/**
	 * Any other display mode draws the frame at its own size times bScale.
	 */
	public static final int SIZE_BEST_FIT = 4;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * The reading thread compares its stream with mIn on every round and stops once the stream has
	 * been replaced.
	 */
	private volatile MjpegInputStream mIn;
	private volatile boolean mRun = false;
	private Handler handler;
	private MutiThreadManager mutiThreadManager;
	/**
	 * Replaced only in showFrame, on the main thread.
	 */
	private Bitmap bmp;
	private boolean shown;
	private int displayMode;
	private boolean showFps;
	private int fps;
	private int frames;
	private long fpsStart;
	private float bScale = 1f;
	private float initScale = 1f;
	private int bRotation;
	/**
	 * A negative point means the centre of the view.
	 */
	private float pointX = -1;
	private float pointY = -1;
	private volatile boolean isSave;
	private volatile boolean isPic;
	private volatile boolean isVideo;
	private volatile boolean isSaving;
	/**
	 * An empty folder means no recording is written.
	 */
	private volatile String videoFolder = "";
	private volatile CameraInfo cInfo;

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
	}

	/** Starts showing the stream; null clears the view. */
	public void setSource(MjpegInputStream source) {
		// Setting mIn first ends any older reading thread at its next frame, and that thread
		// closes its own stream.
		mIn = source;
		if (source == null) {
			mRun = false;
			bmp = null;
			invalidate();
			return;
		}
		// The recorder must be set before this call; a later setMutiThreadManager does not reach a
		// stream that is already running.
		source.setMutiThreadManager(mutiThreadManager);
		mRun = true;
		// Reset so message 7 is sent again for the new stream.
		shown = false;
		final MjpegInputStream in = source;
		new Thread() {
			@Override
			public void run() {
				try {
					while (mRun && in == mIn) {
						// The folder is read before the flag: the screen sets the flag first when it
						// starts a recording and clears it first when it stops.
						String folder = videoFolder;
						CameraInfo camera = cInfo;
						final Bitmap frame = in.readMjpegFrame(isVideo && camera != null && folder.length() > 0
								? Constants.CACHE_PATH + camera.getName() + File.separator + folder : null);
						// A null frame could not be decoded. While saving, frames are still read
						// so the stream keeps moving, but they are not shown.
						if (frame == null || isSaving) {
							continue;
						}
						// The screen names the camera after asking for the picture.
						if (isSave && isPic && cInfo != null) {
							// The flags are cleared first, so one request saves one frame. Writing
							// happens on this thread, so reading waits meanwhile.
							isSave = false;
							isPic = false;
							savePicture(frame, cInfo);
						}
						countFps();
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								showFrame(frame);
							}
						});
					}
				} catch (IOException e) {
					// Broken while still wanted: the screen reconnects.
					if (mRun && in == mIn && handler != null) {
						// Sent only when the stream is still wanted. After stopPlayback or a new
						// source, a failure goes unreported.
						handler.sendEmptyMessage(5);
					}
				} finally {
					try {
						// Every way out of the loop ends here, so each reading thread closes the
						// stream it was given.
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * fps is the number of frames counted in the last window of one second or more. fpsStart
	 * starts at 0, so the first frame sets fps to 1.
	 */
	private void countFps() {
		long now = System.currentTimeMillis();
		frames++;
		if (now - fpsStart >= 1000) {
			fps = frames;
			frames = 0;
			fpsStart = now;
		}
	}

	/**
	 * Runs on the main thread. Frames posted after playback stopped are dropped.
	 */
	private void showFrame(Bitmap frame) {
		if (!mRun) {
			return;
		}
		// The new frame is added to the pool before the old one is removed and recycled. From this
		// view, the pool holds only the frame on screen.
		MyApplication.bmpPool.add(frame);
		if (bmp != null) {
			MyApplication.bmpPool.remove(bmp);
			bmp.recycle();
		}
		bmp = frame;
		invalidate();
		if (!shown) {
			shown = true;
			if (handler != null) {
				// Message 7 goes out once per stream, on its first shown frame.
				handler.sendEmptyMessage(7);
			}
		}
	}

	/** Saves the frame as a JPEG in the camera's folder and keeps a row of it. */
	private void savePicture(Bitmap frame, CameraInfo camera) {
		// Saved as CACHE_PATH/<camera name>/<milliseconds>.jpg.
		File file = new File(Constants.CACHE_PATH + camera.getName(), System.currentTimeMillis() + ".jpg");
		try {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			FileInfo info = new FileInfo();
			info.setCreatedTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			info.setDeviceid(camera.getId());
			info.setFilePath(file.getAbsolutePath());
			info.setFileType(1);
			// The size is in whole KiB; for example, 150000 bytes gives "146k".
			info.setLengh(file.length() / 1024 + "k");
			new FilesDao(getContext()).save(info);
			// The handler must be set before a picture is asked for.
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = bmp;
		if (frame == null || frame.isRecycled()) {
			return;
		}
		float fit = 1f;
		if (displayMode == SIZE_BEST_FIT) {
			// For example, a 1080x1920 view and a 640x480 frame give min(1.6875, 4.0) = 1.6875, so
			// the frame is drawn 1080x810.
			fit = Math.min((float) getWidth() / frame.getWidth(), (float) getHeight() / frame.getHeight());
		}
		// The frame is centred on the origin, then scaled, then rotated about its centre, then
		// moved to the point. Another order moves the pivot.
		matrix.setTranslate(-frame.getWidth() / 2f, -frame.getHeight() / 2f);
		matrix.postScale(fit * bScale, fit * bScale);
		matrix.postRotate(bRotation);
		matrix.postTranslate(pointX < 0 ? getWidth() / 2f : pointX, pointY < 0 ? getHeight() / 2f : pointY);
		canvas.drawBitmap(frame, matrix, paint);
		if (showFps) {
			// Drawn in white at size 24, with the same paint as the frame.
			canvas.drawText(fps + " fps", 10, 30, paint);
		}
	}

	public boolean isStreaming() {
		return mRun;
	}

	/** Stops reading; the reading thread closes the stream. */
	public void stopPlayback() {
		// The thread sees this only after its current read returns, so the stream closes after the
		// next frame or an error.
		mRun = false;
	}

	public void freeCameraMemory() {
		// Playback is stopped first so showFrame drops any frame still queued. The recycled bitmap
		// stays in MyApplication.bmpPool until that list is cleared.
		stopPlayback();
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMutiThreadManager(MutiThreadManager mutiThreadManager) {
		this.mutiThreadManager = mutiThreadManager;
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void showFps(boolean showFps) {
		this.showFps = showFps;
	}

	public float getbScale() {
		return bScale;
	}

	public void setbScale(float bScale) {
		this.bScale = bScale;
		invalidate();
	}

	/**
	 * Read only by setDefaultScale.
	 */
	public void setInitScale(float initScale) {
		this.initScale = initScale;
	}

	public void setDefaultScale() {
		setbScale(initScale);
	}

	/**
	 * Degrees, clockwise on screen, about the frame's centre.
	 */
	public void setbRotation(int bRotation) {
		this.bRotation = bRotation;
		invalidate();
	}

	/** The point of the view that the frame's centre is drawn at. */
	public void setPoint(float x, float y) {
		// Negative values put the frame back at the view's centre.
		pointX = x;
		pointY = y;
		invalidate();
	}

	/**
	 * A picture is taken only when save and pic are both set and a camera is known. Both flags
	 * clear after one picture.
	 */
	public void setSave(boolean isSave) {
		this.isSave = isSave;
	}

	public void setPic(boolean isPic) {
		this.isPic = isPic;
	}

	public void setCInfo(CameraInfo cInfo) {
		this.cInfo = cInfo;
	}

	/** While true, every frame read goes to the recorder. */
	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	/**
	 * The folder is relative to CACHE_PATH/<camera name>/; an empty string means no recording.
	 */
	public void setVideoFolder(String videoFolder) {
		this.videoFolder = videoFolder;
	}

	/** While a video is converted, frames are read but not shown. */
	public void setIsSaving(boolean isSaving) {
		this.isSaving = isSaving;
	}
}
