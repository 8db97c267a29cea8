package com.zenroro.club.sv.videoauth.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * Plays a verification video full screen. Extra "path" is a local file path or a network URL;
 * without one the screen closes at once. Playback starts when the video is prepared; an error
 * shows a toast and leaves the screen open so it can be closed.
 */
public class VideoAuthPlayActivity extends BaseActivity implements View.OnClickListener {
	private VideoView videoView;
	private TextView stateText;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_auth_play);
		path = getIntent().getStringExtra("path");
		videoView = (VideoView) findViewById(R.id.video_auth_play_view);
		stateText = (TextView) findViewById(R.id.video_auth_play_state);
		ImageView closeButton = (ImageView) findViewById(R.id.video_auth_play_close);
		closeButton.setOnClickListener(this);
		if (TextUtils.isEmpty(path)) {
			CommonUtil.showToast(this, getString(R.string.video_auth_play_none));
			finish();
			return;
		}
		stateText.setText(R.string.video_auth_play_loading);
		stateText.setVisibility(View.VISIBLE);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				stateText.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stateText.setText(R.string.video_auth_play_done);
				stateText.setVisibility(View.VISIBLE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stateText.setText(R.string.video_auth_play_error);
				stateText.setVisibility(View.VISIBLE);
				CommonUtil.showToast(VideoAuthPlayActivity.this, getString(R.string.video_auth_play_error));
				return true;
			}
		});
		if (path.startsWith("/")) {
			videoView.setVideoPath(path);
		} else {
			videoView.setVideoURI(Uri.parse(path));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_auth_play_close) {
			finish();
		}
	}
}
