/*
 * Plays one local video from the FileInfo in the "fileinfo" intent extra, using a standard
 * MediaController. The screen closes itself when playback completes or the back area is tapped.
 * The voice area toggles mute on the music stream, and its selected state means sound on. The
 * stream is unmuted again in onDestroy. If the file is missing, only a toast is shown and nothing
 * plays.
 */
package com.melnotra.videoscope;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pelmezo.videoscope.R;
import com.melnotra.videoscope.model.FileInfo;

import java.io.File;
import java.util.Comparator;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	private VideoView videoView;
	private FileInfo info;
	private LinearLayout ly_voice;
	private AudioManager audioManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		// The extra is read before initView, which uses info at once, so the activity must be
		// started with a "fileinfo" extra.
		info = (FileInfo) getIntent().getSerializableExtra("fileinfo");
		initView();
	}

	private void initView() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		TextView actionbar_title = (TextView) findViewById(R.id.actionbar_title);
		actionbar_title.setText(R.string.video_play);
		LinearLayout ly_back = (LinearLayout) findViewById(R.id.ly_back);
		ly_voice = (LinearLayout) findViewById(R.id.ly_voice);
		// Selected means unmuted, and onClick flips this flag together with the mute state so the
		// two stay in step.
		ly_voice.setSelected(true);
		ly_back.setVisibility(View.VISIBLE);
		ly_back.setOnClickListener(this);
		ly_voice.setVisibility(View.VISIBLE);
		ly_voice.setOnClickListener(this);

		videoView = (VideoView) findViewById(R.id.videoView);

		File file = new File(info.getFilePath());
		if (file.exists()) {

			// 设置播放的控制面板
			MediaController mc = new MediaController(this);
			// 包设置到videoView当中
			videoView.setMediaController(mc);
			videoView.setVideoPath(info.getFilePath());
			videoView.requestFocus();
			videoView.start();
			
			//音频不空打开音频
			if (!TextUtils.isEmpty(info.getAudioPath())) {
				openVoice();
			}
			
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The end of playback closes the screen and returns to the caller.
					finish();
				}
			});
		} else {
			Toast.makeText(VideoPlayActivity.this, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
		}
	}

	class MyComparator implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			long number1 = Long.valueOf(getFileNameNoEx(o1.getName()));
			long number2 = Long.valueOf(getFileNameNoEx(o2.getName()));
			return number1 > number2 ? 1 : -1;
		}
	}

	private void closeVoice() {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
	}

	private void openVoice() {
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	/**
	 * Cuts the name at its last dot, so "1234.mp4" gives "1234". A null, empty or dot-free name is
	 * returned unchanged.
	 */
	private String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_back:
			finish();
			break;
		case R.id.ly_voice:
			if (ly_voice.isSelected()) {
				ly_voice.setSelected(false);
				closeVoice();
			} else {
				ly_voice.setSelected(true);
				openVoice();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unmuting comes first because setStreamMute acts on the device-wide music stream, not
			// just on this player, so a mute set here would otherwise outlast the screen.
			openVoice();
			if (videoView != null) {
				videoView.stopPlayback();
				// Clearing the field makes any repeat of this cleanup skip the player.
				videoView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
