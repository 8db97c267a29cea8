/*
 * Records a voice clip from the microphone into one cache file and uploads it. The record button
 * checks whether recorder is null: if it is, it asks for RECORD_AUDIO and starts recording;
 * otherwise it stops, releases, and uploads the clip through UploadManager2 if it lasted at least
 * MIN_DURATION ms. onUploadResult gets the server reply and either closes the screen or shows the
 * message. onDestroy releases any recorder still open.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Records the voice introduction: the first tap starts the microphone, the second stops it and
 * uploads the clip with its length in milliseconds (/account/upload_voice, field "voice"). A clip
 * under a second is not sent.
 */
public class VoiceShowActivity extends BaseActivity implements UploadManager2.UploadListener {
	/**
	 * Milliseconds. A shorter clip is discarded, so an 800 ms recording only shows the too-short
	 * message.
	 */
	private static final int MIN_DURATION = 1000;
	private MediaRecorder recorder;
	private long startedAt;
	private File file;
	private TextView recordButton;
	private TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voice_show);
		((TextView) findViewById(R.id.top_title)).setText("语音介绍");
		findViewById(R.id.top_right_text).setVisibility(View.GONE);
		findViewById(R.id.top_back).setOnClickListener(v -> finish());
		statusText = (TextView) findViewById(R.id.voice_status);
		recordButton = (TextView) findViewById(R.id.voice_record);
		recordButton.setOnClickListener(v -> {
			if (recorder == null) {
				requestRecord();
			} else {
				stopAndUpload();
			}
		});
		// Every recording goes to this same path.
		file = new File(getCacheDir(), "voice_intro.m4a");
	}

	private void requestRecord() {
		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				record();
			}

			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				AndPermission.defaultSettingDialog(VoiceShowActivity.this, requestCode).show();
			}
		}).checkPermission(this, 101, Manifest.permission.RECORD_AUDIO);
	}

	private void record() {
		// recorder is assigned before it is configured, so the click handler treats this as
		// recording. On any failure releaseRecorder sets it back to null so the next tap tries
		// again.
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(file.getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			releaseRecorder();
			CommonUtil.showToast(this, "无法录音，请检查麦克风");
			return;
		}
		// Timing starts only once start() has succeeded. stopAndUpload subtracts this from
		// elapsedRealtime, which does not follow wall-clock changes.
		startedAt = SystemClock.elapsedRealtime();
		statusText.setText("录音中…");
		recordButton.setText("停止并上传");
	}

	private void stopAndUpload() {
		long duration = SystemClock.elapsedRealtime() - startedAt;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() can throw when nothing usable was captured. A duration of 0 sends the clip
			// down the too-short branch.
			duration = 0;
		}
		// Released before the length check, so recorder is null on every path and the next tap
		// starts a fresh recording.
		releaseRecorder();
		recordButton.setText("开始录音");
		if (duration < MIN_DURATION) {
			statusText.setText("录音时间太短，请重录");
			return;
		}
		statusText.setText("上传中…");
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("duration", "" + duration);
		UploadManager2 manager = UploadManager2.getInstance();
		manager.setUploadListener(this);
		manager.upload(file, file.getName(), "voice", ServerConfig.getUrl("/account/upload_voice"), params, "audio/mp4", 0);
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public void onUploadResult(int statusCode, String response) {
		HttpBaseResponse result = null;
		try {
			result = new Gson().fromJson(response, HttpBaseResponse.class);
		} catch (JsonSyntaxException e) {
			// not the server's answer: the upload did not get through
		}
		// result stays null when the body is not JSON. Only getResult() == 1 counts as success;
		// otherwise the server's msg is shown.
		if (result != null && result.getResult() == 1) {
			CommonUtil.showToast(this, "语音介绍已保存");
			finish();
		} else {
			statusText.setText(result == null ? getString(R.string.fail_to_net) : result.getMsg());
		}
	}

	@Override
	public void onUploadStatus(int statusCode) {
	}

	@Override
	public void onUploadProgress(int bytesWritten) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseRecorder();
	}
}
