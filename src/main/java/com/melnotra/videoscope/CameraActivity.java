/*
 * Shows a live MJPEG camera stream fetched over HTTP, lets the user rotate, zoom and recenter it,
 * and takes snapshots or records video with optional microphone audio. MyTask opens the stream off
 * the main thread and gives it to MjpegView, which, like MutiThreadManager, is given the handler
 * and is answered through numbered messages (7 reveals the toolbar, 9 and 10 start and stop audio,
 * 100 to 102 drive the converting dialog). A recording starts in onClick, which sets output paths,
 * prepares MediaRecorder, starts a one-second Timer and launches SaveThread; that thread waits on
 * Lock inside convertToVideo until saveVideo clears isVideo and notifies, then stops the encoder,
 * optionally muxes the audio and stores a FileInfo row. onPause ends any recording and halts the
 * stream, and onResume reopens a halted stream.
 */
package com.melnotra.videoscope;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmezo.videoscope.R;
import com.coremedia.iso.boxes.Container;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.melnotra.videoscope.db.FilesDao;
import com.melnotra.videoscope.mjpeg.MjpegInputStream;
import com.melnotra.videoscope.mjpeg.MjpegView;
import com.melnotra.videoscope.model.CameraInfo;
import com.melnotra.videoscope.model.FileInfo;
import com.melnotra.videoscope.model.TaskInfo;
import com.melnotra.videoscope.utils.Constants;
import com.melnotra.videoscope.utils.MutiThreadManager;
import com.melnotra.videoscope.utils.TestLowDeviece;
import com.melnotra.videoscope.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 视频显示界面
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {
	
	private MjpegView mv;
	private ImageView iv_emoticons;
	private int IMG_WIDTH = 480;
	private float scale;
	/**
	 * Baseline zoom, set to 1.0 in initView; full_screen returns to it and scale_sm uses half of
	 * it as its lower limit.
	 */
	private float initScale = 0f;
	private LinearLayout ly_camera;
	private LinearLayout ly_emoticons;
	private LinearLayout ly_operation;
	/**
	 * Accumulated rotation in degrees, changed in steps of 90 and never wrapped, so four left
	 * presses give -360; setImageCenter resets it to 0.
	 */
	private int initRotation = 0;
	/**
	 * Set by stopTask only when a live stream was halted, so startTask knows a new MyTask is
	 * needed.
	 */
	private boolean suspending = false;
	/**
	 * Per-recording frame folder name, a millisecond timestamp; SaveThread deletes that folder
	 * once conversion ends.
	 */
	private String videoFolder = "";
	/**
	 * Volatile because SaveThread polls it in convertToVideo while the main thread sets and clears
	 * it.
	 */
	private volatile boolean isVideo = false;

	/**
	 * Seconds elapsed in the current recording; it is reset only when a new recording starts, so
	 * SaveThread can still read the final length after the stop.
	 */
	private int timeLong = 0;
	private Timer timer;
	public int ri = 0;
	public Bitmap[] iplimages = null;
	private TextView time;
	private TextView time_rec;

	private ProgressBar progressBar;
	private CameraInfo info;

	
	public static final int STARTAUDIO=9;
	
	public static final int STOPAUDIO=10;
	private FilesDao filesDao;
	
	private SimpleDateFormat dateFormat;
    private SharedPreferences preferences;
    private MediaRecorder mRecorder;
	/**
	 * info must be read before initView, which opens the stream from its URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.camera_activity_layout);
		info = (CameraInfo) getIntent().getSerializableExtra("cameraInfo");
		initView();
		filesDao = new FilesDao(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferences prefer= PreferenceManager.getDefaultSharedPreferences(this);
		// RECORD_TIME is in minutes and recordTime in seconds: the default 1 gives 60, and a
		// stored 2 gives 120.
		recordTime=60*prefer.getInt("RECORD_TIME", 1);
	}
	
	/**
	 * Wires the click listeners and, when a camera was passed and the network is up, starts
	 * MyTask; without network it finishes the activity, but onCreate still runs to its end.
	 */
	private void initView() {
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		LinearLayout ly_back = (LinearLayout) findViewById(R.id.ly_back);
		ly_camera = (LinearLayout) findViewById(R.id.ly_camera);
		ly_emoticons = (LinearLayout) findViewById(R.id.ly_emoticons);
		iv_emoticons = (ImageView) findViewById(R.id.iv_emoticons);
		ly_back.setOnClickListener(this);
		ly_camera.setOnClickListener(this);
		ly_emoticons.setOnClickListener(this);
		mv = (MjpegView) findViewById(R.id.jpegView);
		// The same manager is later configured by setParams and attached to the input stream, so
		// view, stream and save thread share one instance.
		mv.setMutiThreadManager(mutiThreadManager);
		mv.setHandler(handler);
		time = (TextView) findViewById(R.id.time);
		time_rec = (TextView) findViewById(R.id.time_rec);
		ly_operation = (LinearLayout) findViewById(R.id.ly_operation);
		// Hidden until handler message 7 reports that video is showing.
		ly_operation.setVisibility(View.INVISIBLE);
		ImageView rotation_left = (ImageView) findViewById(R.id.rotation_left);
		ImageView scale_big = (ImageView) findViewById(R.id.scale_big);
		ImageView full_screen = (ImageView) findViewById(R.id.full_screen);
		ImageView scale_sm = (ImageView) findViewById(R.id.scale_sm);
		ImageView rotation_right = (ImageView) findViewById(R.id.rotation_right);
		rotation_left.setOnClickListener(this);
		scale_big.setOnClickListener(this);
		full_screen.setOnClickListener(this);
		scale_sm.setOnClickListener(this);
		rotation_right.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		scale = 1.0f;
		initScale = scale;
		if (info != null) {
			if (!Utils.checkNetWorkStatus(this)) {
				Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if (mv != null) {
					mv.setInitScale(scale);
					mv.setbScale(scale);
					mv.setbRotation(initRotation);
					mv.setHandler(handler);
				}
				progressBar.setVisibility(View.VISIBLE);
				MyTask task = new MyTask(info.getUrl());
				task.execute();
			}
		}
	}
	
	/**
	 * Calls StorageManager.getVolumePaths by reflection because it is not part of the public API;
	 * any failure, including the method being absent, ends in null.
	 */
	public String[] getVolumePaths(){

		StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);

		// 得到路径变量
		Method mMethodGetPaths;
		try {
			mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");

			try {
				return (String[]) mMethodGetPaths.invoke(mStorageManager);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When primary external storage is not mounted, another mounted volume replaces the global
		// save location in Constants for the whole app.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String[] paths = getVolumePaths();
			if(paths != null && paths.length > 0) {
				String cachePath = null;
				// The loop keeps overwriting cachePath, so the last mounted volume in the list
				// wins.
				for(String path : paths){
					if(Environment.getStorageState(new File(path))
							.equals(Environment.MEDIA_MOUNTED)){
						cachePath = path;
					}
				}
				if(cachePath == null) {
					finish();
					return;
				} else {
                	Constants.SDCARD = cachePath;
                	Constants.CACHE_PATH = Constants.SDCARD + "/" + "Steelman" + "/";
				}
			} else {
				Toast.makeText(CameraActivity.this, "any Storage is not mounted,can not save!", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		// Reopens the stream only if onPause had halted it; the first open happens in initView.
		startTask();
	}

	private void startTask() {
		if (mv != null && suspending) {
			MyTask task = new MyTask(info.getUrl());
			task.execute();
			suspending = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ending the recording first wakes SaveThread before the stream it records from is
		// stopped.
		saveVideo();
		stopTask();
	}

	private void stopTask() {
		if (mv != null) {
			// suspending is set only for a stream that was running, so a stream that never opened
			// is not retried on resume.
			if (mv.isStreaming()) {
				mv.stopPlayback();
				suspending = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mv != null) {
			mv.freeCameraMemory();
		}
		if (saveDlg != null && saveDlg.isShowing()) {
			saveDlg.dismiss();
		}
		MyApplication.bmpPool.clear();
		super.onDestroy();
	}

	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_back:
			finish();
			break;
		case R.id.rotation_left:
			// The 500 ms guard is shared by all zoom and rotate buttons through lastClickTime, so a
			// press on one button also blocks the others for half a second.
			if (System.currentTimeMillis() - lastClickTime > 500) {
				// 向左旋转
				if (mv != null) {
					// Each press turns the image a further 90 degrees to the left.
					initRotation -= 90;
					mv.setbRotation(initRotation);
				}
				lastClickTime = System.currentTimeMillis();
			}
			break;
		case R.id.scale_big:
			if (System.currentTimeMillis() - lastClickTime > 500) {
				scale = mv.getbScale();
				if (mv != null) {
					// Each press adds 0.3 with no upper bound.
					scale += 0.3f;
					mv.setbScale(scale);
				}
				lastClickTime = System.currentTimeMillis();
			}
			break;
		case R.id.full_screen:
			if (System.currentTimeMillis() - lastClickTime > 500) {
				setImageCenter();
				lastClickTime = System.currentTimeMillis();
			}
			break;
		case R.id.scale_sm:
			if (System.currentTimeMillis() - lastClickTime > 500) {
				scale = mv.getbScale();
				// Starting from 1.0 the steps go 1.0, 0.7, 0.4; at 0.4 the test 0.4 > 0.5 fails,
				// so 0.4 is the smallest zoom.
				if (scale > initScale / 2) {
					if (mv != null) {
						scale -= 0.3f;
						mv.setbScale(scale);
					}
				}
				lastClickTime = System.currentTimeMillis();
			}
			break;
		case R.id.rotation_right:
			if (System.currentTimeMillis() - lastClickTime > 500) {
				// 向右旋转
				if (mv != null) {
					initRotation += 90;
					mv.setbRotation(initRotation);
				}
				lastClickTime = System.currentTimeMillis();
			}
			break;
		case R.id.ly_camera:
			if (!Utils.checkSDcard()) {
				Toast.makeText(this, R.string.sdcard_not_exist, Toast.LENGTH_SHORT).show();
				return;
			}
			// Snapshot: the view captures the next frame itself, using the camera info for where
			// to store it.
			mv.setSave(true);
			mv.setPic(true);
			mv.setCInfo(info);
			mv.setHandler(handler);
			break;
		case R.id.ly_emoticons:
			// The button's selected state is the recording flag for the UI; the timer's auto-stop
			// also checks it.
			if (ly_emoticons.isSelected()) {
				// 正在录像状态
				ly_emoticons.setSelected(false);
				saveVideo();
			} else {
				// 空闲状态
				ly_emoticons.setSelected(true);
				videoFolder = System.currentTimeMillis() + "";
				isVideo = true;
				// The video and audio paths each read the clock on their own, so their timestamps
				// may differ by a few milliseconds.
				saveVideoPath=Constants.CACHE_PATH+"/"+info.getName()+"/"+"video"+File.separator+System.currentTimeMillis()+".mp4";
				recordPath=Constants.CACHE_PATH+info.getName()+File.separator+"record"+File.separator+System.currentTimeMillis()+".mp3";
				String saveTempPath=saveVideoPath;
				if(preferences.getBoolean("auto_record", false)){
					// With audio on, frames are encoded to a temp file that convertToVideo later
					// merges with the audio into saveVideoPath.
					saveTempPath=saveVideoPath+"temp";
				}
				
				mutiThreadManager.setParams(saveTempPath, handler);
				mv.setVideo(isVideo);
				mv.setVideoFolder(videoFolder);
				mv.setCInfo(info);
				mv.setHandler(handler);
				// Only prepares the recorder; it is started when the handler gets STARTAUDIO.
				startRecording();
				timer = new Timer();
				// First tick after one second, then once a second; each tick becomes handler
				// message 6.
				timer.schedule(new MyTimerTask(), 1000, 1000);
				timeLong = 0;
				time.setText("00:00");
				time.setVisibility(View.VISIBLE);
				
				// One SaveThread per recording; it stays blocked until saveVideo wakes it.
				new SaveThread().start();
			}
			break;
		}
	}

	/**
	 * Resets zoom and rotation and moves the image to the middle of the area below the status bar
	 * and title bar; for a 1280 px high screen, a 96 px title bar and a 50 px status bar, y is
	 * (1280 - 96 - 50) / 2 = 567.
	 */
	private void setImageCenter() {
		if (mv != null) {
			Rect rect = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			int statusBarHeight = rect.top;// 状态栏的高度
			float x = MyApplication.getInstance().getScreenWidth() / 2;
			float y = (MyApplication.getInstance().getScreenHeight()
					- getResources().getDimensionPixelSize(R.dimen.title_bar_height) - statusBarHeight) / 2;
			scale = initScale;
			mv.setDefaultScale();
			initRotation = 0;
			mv.setbRotation(initRotation);
			mv.setPoint(x, y);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setImageCenter();
	};

	/**
	 * Runs on every focus change, including when a dialog such as saveDlg takes or returns focus,
	 * so the view is recentered then as well.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		setImageCenter();
	};
	
	class MyTask extends AsyncTask<Void, Integer, MjpegInputStream> {

		private String url;

		public MyTask(String url) {
			this.url = url;
		}

		/**
		 * Uses 5 second connect and read timeouts; a non-success status or any exception yields
		 * null, which onPostExecute treats as a failed connection.
		 */
		protected MjpegInputStream doInBackground(Void... params) {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
			HttpResponse res;
			try {
				res = httpclient.execute(new HttpGet(URI.create(url)));
				InputStream is = res.getEntity().getContent();
				// Only a success status is treated as a usable MJPEG stream.
				if (res.getStatusLine().getStatusCode() < 300 && is != null) {
					return new MjpegInputStream(is);
				} else {
					Log.e("test", "getStatusCode()>=300");
					return null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Log.e("test", "ClientProtocolException");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("test", "IOException");
			} catch (Exception e) {
				Log.e("test", "Exception");
			}
			return null;
		}

		@Override
		protected void onPostExecute(final MjpegInputStream result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// The source is set even when null; the null case then closes the activity after a
			// toast and dismisses any converting dialog.
			mv.setSource(result);
			if (result != null) {
				result.setSkip(1);
				result.setMutiThreadManager(mutiThreadManager);
				mv.setDisplayMode(MjpegView.SIZE_BEST_FIT);
				mv.showFps(false);
			} else {
				Toast.makeText(CameraActivity.this, R.string.connection_filed, Toast.LENGTH_SHORT).show();
				if (saveDlg != null && saveDlg.isShowing()) {
					saveDlg.dismiss();
				}
				finish();
			}
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts a message and leaves view changes to the handler.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(6);
		}
	}

	/**
	 * Created during field initialisation on the main thread, so every message here is handled on
	 * the UI thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(CameraActivity.this, R.string.save_success, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(CameraActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// Restarts the stream; stopTask sets suspending only if streaming, so startTask
				// reopens it only in that case.
				stopTask();
				startTask();
				break;
			case 6:
				// Toggling once per tick makes the recording icon blink at one-second intervals.
				if (iv_emoticons.getVisibility() == View.VISIBLE) {
					iv_emoticons.setVisibility(View.INVISIBLE);
				} else {
					iv_emoticons.setVisibility(View.VISIBLE);
				}
				time_rec.setVisibility(View.VISIBLE);
				// Each tick of MyTimerTask adds one second here.
				timeLong++;
				time.setText(formatTime());
				// Auto-stop: when the elapsed seconds reach recordTime (60 for the default),
				// performClick ends the recording through the same path as a user press.
				if(recordTime==timeLong&&ly_emoticons.isSelected())
					ly_emoticons.performClick();
				break;
			case 7:
				// 视频显示后显示操作栏
				if (ly_operation.getVisibility()==View.INVISIBLE)
					ly_operation.setVisibility(View.VISIBLE);
				break;
			case 8:
				Toast.makeText(CameraActivity.this, "save failed", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case STARTAUDIO:
				realStartAudio();
				break;
			case STOPAUDIO:
				stopRecording();
				break;
			// 视频转化完毕
			case 100:
				// Closes the dialog opened by message 101 and lets the view resume normal drawing.
				saveDlg.dismiss();
				mv.setIsSaving(false);
				break;
			// 提示正在转化
			case 101:
				View dlgView = LayoutInflater.from(CameraActivity.this).inflate(R.layout.loading_dlg, null);
				// Not cancelable, so the user cannot leave the dialog while conversion runs.
				saveDlg = new AlertDialog.Builder(CameraActivity.this).setView(dlgView).setCancelable(false).create();
				saveDlg.show();
				mv.setIsSaving(true);
				break;
			case 102:
				saveDlg.dismiss();
				mv.setIsSaving(false);
				// convertToVideo sends 102 without an object, so e is null there and the toast
				// shows only its prefix.
				FrameRecorder.Exception e = (FrameRecorder.Exception) msg.obj;
				Toast.makeText(CameraActivity.this, "转换错误" + (e != null ? e.getMessage() : ""), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Copies oldPath into newPath/newFileName in 1 KB chunks, creating the target folder first;
	 * nothing is copied when the source is missing.
	 */
	private void copyFile(String oldPath, String newPath, String newFileName) {
		try {
			int byteread = 0;
			File dirFile = new File(newPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = new FileOutputStream(newPath + File.separator + newFileName);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class SaveThread extends Thread {

		@Override
		public void run() {
			// Runs convertToVideo, which blocks until recording stops, and then saves a database
			// row. After an error, which convertToVideo reports through the handler, no row is
			// written.
			File file = new File(Constants.CACHE_PATH + info.getName() + "/" + videoFolder);
			Utils.createFolder(info.getName() + "/" + "video");
			String dirPath = Constants.CACHE_PATH+"/"+info.getName()+"/"+"video";
			// The thumbnail name is fixed before conversion so the database row can point to the
			// same file convertToVideo copies the first frame to.
			String thumbName = System.currentTimeMillis() + ".jpg";
			boolean converted = convertToVideo(saveVideoPath, file.getAbsolutePath(), thumbName,recordPath, "mp4", handler);
			// A recording stopped before its first frame has no video: no row and no toast.
			if (!converted || mutiThreadManager.firstTaskInfo == null) {
				return;
			}
			FileInfo fi=new FileInfo();
			fi.setCreatedTime(dateFormat.format(System.currentTimeMillis()));
			fi.setDeviceid(info.getId());
			fi.setFilePath(saveVideoPath);
			fi.setFileType(2);
			// timeLong still holds the final count here, because saveVideo does not reset it.
			fi.setLengh(formatTime());
			fi.setAudioPath(recordPath);
			fi.setThumbPath(Constants.CACHE_PATH + info.getName()+ File.separator + thumbName);
			filesDao.save(fi);
			handler.sendEmptyMessage(1);
			// Clearing the path lets the next recording set a new one; the row saved above
			// keeps its own copy.
			recordPath="";
		}
	}
	
	/**
	 * Formats seconds as mm:ss with zero padding: 75 gives 01:15 and 605 gives 10:05; minutes are
	 * not capped, so 6000 gives 100:00.
	 */
	private String formatTime() {
		String current = null;
		if (timeLong / 60 >= 10) {
			if (timeLong % 60 >= 10) {
				current = (timeLong / 60) + ":" + (timeLong % 60);
			} else {
				current = (timeLong / 60) + ":0" + (timeLong % 60);
			}
		} else {
			if (timeLong % 60 >= 10) {
				current = "0" + timeLong / 60 + ":" + timeLong % 60;
			} else {
				current = "0" + (timeLong / 60) + ":0" + (timeLong % 60);
			}
		}
		return current;
	}

	private MutiThreadManager mutiThreadManager = new MutiThreadManager();

	private AlertDialog saveDlg;
	private String saveVideoPath;//file path of the saving video
	private String recordPath;//recording file path
	/**
	 * Monitor shared by convertToVideo, which waits on it, and saveVideo, which notifies it.
	 */
	String Lock = new String("LOCK");

	/**
	 * Returns the encoder's result from mutiThreadManager.stop; on interruption or an I/O error it
	 * sends message 102 and returns false.
	 */
	private boolean convertToVideo(String savePath, String filePath, String thumbName,String audioFilePath, String videoType,
			Handler handler) {
		try {
			Log.e("test", "start");
			boolean hasAudio=false;
			String saveTempPath=savePath;
			if(preferences.getBoolean("auto_record", false)){
				hasAudio=true;
				saveTempPath=savePath+"temp";
			}
			TaskInfo  firstTaskInfo;
			Log.e("test", "image take");
			// 等待第一帧保存完成
			// (or the stop of a recording that got no frame)
			while (((firstTaskInfo=mutiThreadManager.firstTaskInfo) == null && isVideo) || (firstTaskInfo != null && !firstTaskInfo.isSave)) {
				// Polls every 100 ms for the first frame before taking a thumbnail.
				Thread.sleep(100);
			}
			if (firstTaskInfo != null) {
				// The first saved frame becomes the thumbnail.
				Utils.copyFile(firstTaskInfo.fullPath, Constants.CACHE_PATH + info.getName() + "/" + thumbName);
			}
			// The save thread parks here while the recording goes on; saveVideo() clears isVideo
			// before its notify, so a stop that came first is not missed.
			synchronized (Lock) {
				while (isVideo) {
					Lock.wait();
				}
			}
			// Stopping the manager finishes the frame encoding; its result is what this method
			// returns on the normal path.
			boolean encoded = mutiThreadManager.stop();
			
			Log.e("test", "while");
			if (hasAudio) {
				boolean isOk = false;
				// Muxing runs only when TestLowDeviece reports a capable device; otherwise isOk
				// stays false and the silent fallback below is used.
				if (TestLowDeviece.isOk && !TestLowDeviece.isLow) {
					try {
						File file=new File(audioFilePath);
						if(!file.exists()){
							Log.e("test", "sound not exist");
						}
						Movie movie = MovieCreator.build(saveTempPath);
						Movie audio = MovieCreator.build(audioFilePath);
						// Only the first track of the audio file is added to the video.
						movie.addTrack(audio.getTracks().get(0));
						Container mp4file = new DefaultMp4Builder().build(movie);
						try (FileOutputStream fo = new FileOutputStream(new File(savePath));
								FileChannel fc = fo.getChannel()) {
							mp4file.writeContainer(fc);
						}
						isOk = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if (!isOk) {
					Log.e("convert_to_video", "isOk = false");
					// Fallback: the temp video is renamed to the final name and kept without
					// sound.
					new File(saveTempPath).renameTo(new File(savePath));
				}
				// Both intermediates are removed; after a successful rename the temp file is
				// already gone.
				Utils.deleteFile(new File(audioFilePath));
				Utils.deleteFile(new File(saveTempPath));
			}
			Log.e("test", "deleteFile ");
			Utils.deleteFile(new File(filePath));
			if (handler != null) {
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
			}
			// Message 100 is sent before returning, even when encoding failed, so the dialog
			// always closes on this path.
			return encoded;
		}catch(InterruptedException e){
			 if (handler != null) {
	            Message msg = new Message();
	            msg.what = 102;
	            handler.sendMessage(msg);
			 }
				e.printStackTrace();
		}catch (IOException e) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 102;
				handler.sendMessage(msg);
			}
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Does nothing unless a recording is running, which lets onPause call it unconditionally.
	 */
	private void saveVideo() {
		if (isVideo) {
			timer.cancel();
			iv_emoticons.setVisibility(View.VISIBLE);
			time_rec.setVisibility(View.GONE);
			if(time!=null){
			time.setVisibility(View.GONE);
			time.setText("00:00");
			}
			// Cleared before the notify below, so SaveThread's wait loop exits whether it is
			// already waiting or arrives later.
			isVideo = false;
			ly_emoticons.setSelected(false);
			mv.setVideo(isVideo);
			mv.setVideoFolder("");
			if (handler != null) {
				Message msg = new Message();
				// Shows the converting dialog, which message 100 or 102 dismisses.
				msg.what = 101;
				handler.sendMessage(msg);
			}
			synchronized (Lock) {
				Lock.notify();
			}
		}
	}
	
	/**
	 * Records from the microphone as 3GPP with AMR-NB into recordPath; a failed prepare leaves
	 * mRecorder null, so the start and stop steps do nothing.
	 */
	private void startRecording(){
		if(preferences.getBoolean("auto_record", false)){
			Utils.createFolder(info.getName()+"/"+"record");
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setOutputFile(recordPath);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			try {
				mRecorder.prepare();
			} catch(IOException e){
				e.printStackTrace();
				// Without a prepared recorder the video is kept silent.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	/**
	 * Runs on STARTAUDIO; no recorder is started unless audio recording is enabled and prepare
	 * succeeded.
	 */
	private void realStartAudio(){
		if(preferences.getBoolean("auto_record", false)){
			if(mRecorder!=null){
				mRecorder.start();
			}
		}
	}
	
	private void stopRecording(){
		if(preferences.getBoolean("auto_record", false)){
			if(mRecorder!=null){
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					// Thrown when the recording stopped before any sound was recorded.
					e.printStackTrace();
				}
				// The recorder is released and cleared even when stop threw, so it is not reused.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	
	/**
	 * Auto-stop limit in seconds, set in onCreate and compared with timeLong on each timer tick.
	 */
	int recordTime;
}
