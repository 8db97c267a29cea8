/*
 * Lets the signed-in user edit their profile: a six-slot photo grid, voice intro playback, skills,
 * intro, trade, six tag groups and answered questions. onCreate binds the views, then loadUserInfo
 * and loadPhotos fetch server data, which fillUserInfo and showPhotos render. Most sub-editors are
 * started with startActivityForResult, and onActivityResult reloads the profile when they return.
 * A photo change goes from picker or camera to PhotoClipActivity, then to handlePhotoResult, which
 * loads the bytes and posts message 1 so the handler starts the upload; the upload listener posts
 * back, and handleUploadResponse stores the returned key in photoKeys at photoIndex. Saving joins
 * the photoKeys values in slot order, posts them to /photo/server_photo and then finishes.
 */
package com.zenroro.club.sv.my.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.CornerTextView;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.OptimizationDialog;
import com.zenroro.club.sv.bean.HonorRoom;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.VoiceShowInfo;
import com.zenroro.club.sv.bean.http.UserCenterResponse;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.bean.http.my.UserPhotoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.activity.SkillSelectActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.view.AnswerAdapter;
import com.zenroro.club.sv.my.view.DraggableSquareView;
import com.zenroro.club.sv.my.view.FlowLayout;
import com.zenroro.club.sv.my.view.ImageCropper;
import com.zenroro.club.sv.my.view.WrapContentListView;
import com.zenroro.club.sv.util.Base64Util;
import com.zenroro.club.sv.util.CaptureFileManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.ImageLoaderEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Implements UploadManager2.UploadListener so the photo upload reports back to this activity, and
 * View.OnClickListener so onClick can dispatch the screen's buttons by view id.
 */
public class EditUserAlbumActivity extends BaseActivity implements
		UploadManager2.UploadListener, View.OnClickListener {
	private DraggableSquareView dragSquareView;
	//六个中的第几个
	private int photoIndex;
	/**
	 * Whether the slot at photoIndex already held a photo when the user chose to replace it; when
	 * true, handlePhotoResult drops that slot's old key, and the value is also passed to
	 * dragSquareView.setPhoto.
	 */
	private boolean hasPhoto;
	/**
	 * Bytes of the last clipped photo; it starts empty so that uploadPhoto can tell when no image
	 * was chosen.
	 */
	private byte[] imageBytes = new byte[0];
	/**
	 * Preview entry put into the grid for a freshly clipped photo, before its upload key is known.
	 */
	private UserPhotoResponse.UserPhoto currentPhoto;
	private String imagePath;
	private TextView cancelButton, confirmButton;
	private RelativeLayout topLayout;
	private TextView nicknameText, ageText;
	private TextView levelText;
	private ImageView authImage;
	private LinearLayout honorLayout;
	private VoiceShowInfo voiceShowInfo;
	private View voiceShowButton, voiceShowLayout, voiceShowHint;
	private ImageView voicePlayImage;
	private Chronometer voiceLengthChronometer;
	private View voicePlayAnimView;
	// 声音播放
	private AnimationDrawable playAnimation;
	private MediaPlayer mediaPlayer;
	// 是否暂停及暂停时的计时偏移
	private boolean isPaused;
	/**
	 * Chronometer base minus the clock at pause time, which is a negative count of milliseconds
	 * already played; toggleVoicePlayback adds it back on resume.
	 */
	private long pausedOffset;
	// 技能
	private View skillButton;
	private TextView skillTitleText;
	private FlowLayout skillLayout;
	/**
	 * Skill ids as strings from the last fillUserInfo, handed to SkillSelectActivity as the
	 * current selection.
	 */
	private ArrayList<String> skillIds = new ArrayList<String>();

	// 星球信息
	private RelativeLayout introButton;
	private RelativeLayout tradeButton;
	private TextView introText;
	private TextView tradeText;
	/**
	 * The six tag arrays below are parallel: index i in each one refers to the same tag group, and
	 * tagLayouts[i] opens its picker. fillUserInfo replaces tableTags with the server array as a
	 * whole.
	 */
	private ToUserRoomInfoResponse.TableTag[] tableTags = new ToUserRoomInfoResponse.TableTag[6];
	/**
	 * These hold nulls until onCreate puts an empty list in each slot; the result for request code
	 * 9459 replaces them with fresh lists before reloading.
	 */
	private List<ToUserRoomInfoResponse.Table>[] tagTables = new List[6];
	private ArrayList<String>[] selectedTagIds = new ArrayList[6];
	// 标签
	private View[] tagLayouts = new View[6];
	private View[] tagHints = new View[6];
	private FlowLayout[] tagFlowLayouts = new FlowLayout[6];
	private WrapContentListView answerListView;
	private List<ToUserRoomInfoResponse.Answer> answers = new ArrayList<ToUserRoomInfoResponse.Answer>();
	// 添加答案
	private View addAnswerButton;
	/**
	 * Basic profile values kept from fillUserInfo so that a tap on the top area can pass them to
	 * UserBasicDataActivity; nickname and nicknameOnly are also updated from that editor's result.
	 */
	private String nickname;
	private String birthday;
	private String starName;
	private int userSex;
	//用户ID
	private int numId;
	private int nicknameOnly;
	private String intro;
	/**
	 * Sex from the server profile, passed to the intro, trade and tag editors; userSex is set from
	 * the same value and goes to the basic-data editor.
	 */
	private int sex;
	/**
	 * Supplies the camera output path; launchCamera writes to it, and the result for request code
	 * 0 reads it back.
	 */
	private CaptureFileManager captureFileManager;
	private List<Uri> pickedUris;
	/**
	 * Passed to IndustryChoiceActivity as the current trade; it is set only when the server
	 * profile has a trade.
	 */
	private int tradeId;
	/**
	 * Shared by the delete-answer and discard-changes dialogs; deleteAnswer dismisses whichever
	 * dialog is stored here once the server confirms.
	 */
	private CommonDialog dialog;
	/**
	 * Joined photo keys as first loaded by showPhotos; it stays null when no photos came back. The
	 * cancel button compares it with currentKeys to decide whether to ask before leaving.
	 */
	private String originalKeys;
	private String currentKeys;
	private PreferenceHelper preferences;
	/**
	 * Caller tag from the launching intent. It may be null, so every comparison puts the literal
	 * first; callers tagged 'userinfo' or 'mysign' get RESULT_OK on exit.
	 */
	private String from = "";

	/**
	 * Runs the upload steps on its looper: message 1 from handlePhotoResult starts the upload, and
	 * message 2 from onUploadResult carries the server JSON in obj on to handleUploadResponse.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 上传选中的图片
					uploadPhotoWithAppInfo();
					break;
				case 2:
					String resp = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj
							+ "\n耗时：" + UploadManager2.getInstance().getElapsedTime() + "毫秒";
					String json = (String) msg.obj;
					handleUploadResponse(json);
					break;
				case 4:
					int failedCode = msg.arg1;
					int length = imageBytes.length;
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onUploadResult(int responseCode, String responseMessage) {
		dismissProgerssDialog();
		// Upload callbacks are routed through the handler so the UI work runs on its looper. As an
		// activity field, the handler is built on the main thread. Code 1 starts an upload, 2 is
		// finished, 3 is progress and 4 is the status; 3 falls to the default branch.
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = responseCode;
		msg.obj = responseMessage;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProgress(int progress) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadStatus(int responseCode) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = responseCode;
		handler.sendMessage(msg);
	}

	/**
	 * Parses the upload reply as UserCenterResponse. On result 1 the returned key is stored under
	 * photoIndex, so photoIndex must still name the slot being replaced when the reply arrives. A
	 * null parse shows the network toast and malformed JSON shows the retry toast; in either case
	 * the slot gets no new key.
	 */
	protected void handleUploadResponse(String json) {
		LogUtil2.getInstance().debug(json);
		try {
			Gson gson = new Gson();
			UserCenterResponse base = gson.fromJson(json,
					UserCenterResponse.class);
			if (base == null) {
				CommonUtil.showToast(this,
						getResources().getString(R.string.fail_to_net));
			} else {
				// Any result other than 1 keeps the edit open and reports the failure.
				if (base.getResult() == 1) {
					String key = base.getData().getKey();
					Log.d("mrs", "---------------------------" + photoIndex);
					photoKeys.put(photoIndex, key);
				} else {
					CommonUtil.showToast(this, "更换失败，请重试");
				}
			}

		} catch (JsonSyntaxException e) {
			CommonUtil.showToast(this, "更换失败，请重试");
		}
	}

	/**
	 * Refuses with a toast when params has at most two entries and imageBytes is empty. Otherwise
	 * it registers this activity as the listener and hands UploadManager2 the bytes, a file name,
	 * the 'album' field and the upload URL; the results come back through onUploadResult,
	 * onUploadProgress and onUploadStatus.
	 */
	private void uploadPhoto(HashMap<String, String> params) {
		if (params.size() <= 2 && imageBytes.length == 0) {
			CommonUtil.showToast(this, "未作任何修改！！！");
			return;
		}
		UploadManager2 manager = UploadManager2.getInstance();
		manager.setUploadListener(this);
		// The upload file name is the current time in milliseconds followed by the uid.
		manager.upload(imageBytes, System.currentTimeMillis()+String.valueOf(DeviceInfo.getInstance().getUid()), "album",
				ServerConfig.getUrl("/photo/upload_photo"), params);
	}

	/**
	 * Nulling the field matters because toggleVoicePlayback and initMediaPlayer read null as no
	 * session, so the next play builds and prepares a new player.
	 */
	private void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	/**
	 * Crops into a new square JPEG in the cache directory, named by the current millisecond time
	 * so that each crop gets a fresh file; it is started for request code 9162.
	 */
	private void startCrop(Uri source) {
		Uri dest = Uri.fromFile(new File(getCacheDir(),
				"cropped_" + System.currentTimeMillis() + ".jpg"));
		ImageCropper cropper = ImageCropper.of(source, dest);
		cropper.asSquare();
		cropper.start(this);
	}

	/**
	 * Applies a clipped photo to slot photoIndex: it drops the slot's old key when hasPhoto is
	 * set, loads the bytes from the path, posts message 1 to start the upload and shows the local
	 * file in the grid at once. If loading the bytes throws, nothing is uploaded, but the preview
	 * is still shown.
	 */
	private void handlePhotoResult(int resultCode, String imgPath) {
		if (resultCode == Activity.RESULT_OK) {
			if (hasPhoto) {
				Log.d("mrs", "imageStatus" + photoIndex);
				// Removing the old key first means that, if the new upload fails, saving leaves
				// this slot out instead of resending the replaced photo.
				photoKeys.remove(photoIndex);
			}
			imagePath = imgPath;
			try {
				imageBytes = Base64Util.decode(imgPath);
				// Posting through the handler runs the upload after this method returns, on the
				// handler's looper.
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("mrs", "--------------Exception--------" + e.getMessage(),
						e);
			}
			currentPhoto = new UserPhotoResponse.UserPhoto();
			// The preview entry carries pid -1 and the local file path in place of a server URL.
			currentPhoto.setPid(-1);
			currentPhoto.setImg_url(imagePath);
			dragSquareView.setPhoto(photoIndex, currentPhoto, hasPhoto);
		} else if (resultCode == 404) {
			Toast.makeText(this, "上传头像失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a player only when none exists and wires its listeners. Playback begins in
	 * onPrepared, which also restarts the chronometer from zero, so callers only set the data
	 * source and call prepareAsync. On completion the player is released, so the next tap prepares
	 * again from the URL.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					LogUtil2.getInstance().debug("onPrepared");
					voiceLengthChronometer.setBase(SystemClock.elapsedRealtime());
					voiceLengthChronometer.start();
					voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_stop);
					mediaPlayer.start();
					startPlayAnimation();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					LogUtil2.getInstance().debug("onCompletion");
					isPaused = false;
					voiceLengthChronometer.stop();
					voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_play);
					releasePlayer();
					stopPlayAnimation();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer call the completion listener afterwards,
					// which resets the play icon and releases the player.
					LogUtil2.getInstance().error(
							"OnErrorListener:" + what + " " + extra);
					CommonUtil.showToastWithAppContext("播放失败");
					voiceLengthChronometer.stop();
					stopPlayAnimation();
					isPaused = false;
					return false;
				}
			});
		}
	}

	/**
	 * Each tag picker sends its group's name and id, the sex and the current selection for that
	 * group. All six use request code 9459, so onActivityResult cannot tell which group changed
	 * and reloads every group.
	 */
	private void openSportTagPicker(View v) {
		Intent intent1 = new Intent(this, MotionActivity.class);//运动碎片
		intent1.putExtra("tagtitle", tableTags[0].getName());
		intent1.putExtra("sex", sex);
		intent1.putExtra("tagid", tableTags[0].getId());
		intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[0]);
		startActivityForResult(intent1, 9459);
	}

	private void openFoodTagPicker(View v) {
		Intent intent1 = new Intent(this, MotionActivity.class);//吃货碎片
		intent1.putExtra("tagtitle", tableTags[1].getName());
		intent1.putExtra("tagid", tableTags[1].getId());
		intent1.putExtra("sex", sex);
		intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[1]);
		startActivityForResult(intent1, 9459);
	}

	private void openMusicTagPicker(View V) {
		Intent intent1 = new Intent(this, MotionActivity.class);//音乐碎片
		intent1.putExtra("tagtitle", tableTags[2].getName());
		intent1.putExtra("tagid", tableTags[2].getId());
		intent1.putExtra("sex", sex);
		intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[2]);
		startActivityForResult(intent1, 9459);
	}

	private void openBookTagPicker(View v) {
		Intent intent1 = new Intent(this, MotionActivity.class);//书籍碎片
		intent1.putExtra("tagtitle", tableTags[3].getName());
		intent1.putExtra("tagid", tableTags[3].getId());
		intent1.putExtra("sex", sex);
		intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[3]);
		startActivityForResult(intent1, 9459);
	}

	// 开始播放动画
	private void startPlayAnimation() {
		// The cast expects the view's background to be an AnimationDrawable; a null background
		// leaves playAnimation null, and starting is skipped.
		Drawable d = voicePlayAnimView.getBackground();
		playAnimation = (AnimationDrawable) d;
		if (playAnimation != null) {
			playAnimation.start();
		}
	}

	// 停止播放动画
	private void stopPlayAnimation() {
		if (playAnimation != null && playAnimation.isRunning()) {
			playAnimation.stop();
		}
	}

	/**
	 * Tap handler with three cases: while playing it pauses; when paused with a live player it
	 * resumes; otherwise it starts a new session from voiceURL and ignores an empty URL. Offset
	 * example: base 100000 and clock 104000 at pause give pausedOffset -4000; resuming at clock
	 * 200000 sets base 196000, so the chronometer continues from 4 seconds.
	 */
	private void toggleVoicePlayback(String voiceURL) {
		LogUtil2.getInstance().debug("playVoiceURL:" + voiceURL);
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			isPaused = true;
			mediaPlayer.pause();
			stopPlayAnimation();
			pausedOffset = voiceLengthChronometer.getBase()
					- SystemClock.elapsedRealtime();
			voiceLengthChronometer.stop();
			voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_play);
		} else {
			if (isPaused && mediaPlayer != null) {
				mediaPlayer.start();
				startPlayAnimation();
				voiceLengthChronometer.setBase(SystemClock.elapsedRealtime()
						+ pausedOffset);
				voiceLengthChronometer.start();
				voicePlayImage.setImageResource(R.drawable.userinfo_voice_show_stop);
				return;
			}
			if (!TextUtils.isEmpty(voiceURL)) {
				isPaused = false;
				try {
					// Any old player is released first so that the data source is set on a fresh,
					// idle instance.
					releasePlayer();
					initMediaPlayer();
					mediaPlayer.setDataSource(voiceURL);
					mediaPlayer.prepareAsync();
				} catch (IOException e) {
					CommonUtil.showToastWithAppContext("播放错误："
							+ e.getMessage());
					LogUtil2.getInstance().error(e);
				}
			}
		}
	}

	/**
	 * 请求选取图片的权限
	 */
	private void requestPickPhotoPermission() {
		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				Picker picker = Picker.from(EditUserAlbumActivity.this);
				picker.count(1);
				picker.enableCamera(true);
				picker.setEngine(new ImageLoaderEngine());
				picker.forResult(10025);
			}

			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				AndPermission.defaultSettingDialog(EditUserAlbumActivity.this, requestCode).show();
			}
		}).checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/**
	 * Stores each photo's key under its list position, so the photoKeys slots match the grid order
	 * from the server, and leaves originalKeys set to the join of all keys once the loop ends. An
	 * empty list leaves originalKeys null.
	 */
	public void showPhotos(List<UserPhotoResponse.UserPhoto> list) {
		for (int i = 0; i < list.size(); i++) {
			photoKeys.put(i, list.get(i).getKey());
			dragSquareView.setPhoto(i, list.get(i), hasPhoto);
			originalKeys = joinPhotoKeys(photoKeys);
		}
	}

	/**
	 * Renders the server profile into every section and caches the values that later go to
	 * sub-editors. It runs after each reload, so sections clear their views and id lists before
	 * refilling; the skill section is rebuilt only when the new list is non-empty.
	 */
	public void fillUserInfo(ToUserRoomInfoResponse.ToUserRoom info) {
		nickname = info.getNickname();
		numId = info.getNumid();
		nicknameOnly = info.getNickname_only();
		if (nickname != null && !nickname.equals("")) {
			nicknameText.setText(info.getNickname());
		}
		if (info.getHonor() != null && !TextUtils.isEmpty(info.getHonor().getColor())) {
			// The honor color must be a string that Color.parseColor accepts, such as #RRGGBB, or
			// this call throws.
			nicknameText.setTextColor((Color.parseColor(info.getHonor().getColor())));
		} else {
			nicknameText.setTextColor(Color.BLACK);
		}
		birthday = info.getBirthday();
		starName = info.getStarname();
		userSex = info.getSex();
		CommonUtil.setSexAge(ageText, userSex, info.getAge());
		CommonUtil.setLevelBadgeBySex(levelText, userSex, info.getWealthLevel(), info.getCharmLevel());
		if (info.getIsVerfy() == 1) {
			authImage.setImageResource(R.drawable.user_auth);
		} else {
			authImage.setImageResource(R.drawable.user_auth_none);
		}

		if (info.getHonor() != null && info.getHonor().getU() != null && info.getHonor().getU().size() > 0) {
			honorLayout.setVisibility(View.VISIBLE);
			honorLayout.removeAllViews();
			for (HonorRoom honor : info.getHonor().getU()) {
				// Each badge is dip2px of half the given width wide and 15 dp tall, with integer
				// division: a width of 61 becomes dip2px(30).
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dip2px(honor.getWidth() / 2), ScreenUtil.dip2px(15));
				params.rightMargin = (ScreenUtil.dip2px(8));
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Glide.with(getApplicationContext()).load(ServerConfig.getHonorImageUrlById("user", honor.getHid())).into(imageView);
				honorLayout.addView(imageView);
			}
		} else {
			honorLayout.setVisibility(View.GONE);
		}
		// 语音介绍
		if (info.getVoiceintro() != null
				&& !TextUtils.isEmpty(info.getVoiceintro().getUrl())
				&& info.getVoiceintro().getDuration() > 0) {
			voiceShowInfo = info.getVoiceintro();
			voiceShowLayout.setVisibility(View.VISIBLE);
			voiceShowHint.setVisibility(View.GONE);
			// Setting the base that far in the past makes the stopped chronometer show the
			// duration, read as milliseconds; for example, 15000 shows 00:15.
			voiceLengthChronometer.setBase(SystemClock.elapsedRealtime() - info.getVoiceintro().getDuration());
		} else {
			voiceShowHint.setVisibility(View.VISIBLE);
			voiceShowLayout.setVisibility(View.INVISIBLE);
		}
		// 技能

		if (info.getSkills() != null && info.getSkills().size() > 0) {
			skillLayout.removeAllViews();
			List<Skill> list = info.getSkills();
			skillIds.clear();
			for (Skill item : list) {
				CornerTextView textView = (CornerTextView) (getLayoutInflater().inflate(R.layout.skill_textview, skillLayout, false));
				textView.setStrokeWidth(1);
				textView.setCornerRadius(ScreenUtil.dip2px(3));
				textView.setStrokeColor(getResources().getColor(R.color.gray_99));
				textView.setText(item.getName());
				skillLayout.addView(textView);
				// Ids are kept as strings because they are passed on as a string-list extra.
				skillIds.add(String.valueOf(item.getSid()));
			}
		}

		intro = info.getIntro();
		setIntroText(intro);
		sex = info.getSex();
		if (info.getTrade() != null) {
			setTradeText(info.getTrade().getName());
			tradeId = info.getTrade().getTrade_id();
		} else {
			setTradeText(null);
		}

		// The item listeners below look answers up by position, so any removal from answers must
		// be followed by notifyDataSetChanged, as deleteAnswer does.
		answers = info.getAnswer();
		if (answers != null && answers.size() > 0) {
			answerAdapter = new AnswerAdapter(this, answers);
			answerListView.setAdapter(answerAdapter);
			//自己的话题点击
			answerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					ToUserRoomInfoResponse.Answer answer = answers.get(position);
					Intent mIntent = new Intent(EditUserAlbumActivity.this, MyAnswerActivity.class);
					mIntent.putExtra("id", answer.getQuery_id());
					mIntent.putExtra("answertitle", answer.getQuery());
					mIntent.putExtra("mAnswers", answer.getAnswer());
					startActivityForResult(mIntent, 9462);
				}
			});
			//长按删除
			answerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   int position, long id) {
					dialog = new CommonDialog(
							EditUserAlbumActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("是否删除当前问题");
					dialog.setPositiveButton(getResources().getString(R.string.btn_ok),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// position is the long-pressed row, captured when the dialog
									// was built and read when the button is pressed.
									ToUserRoomInfoResponse.Answer answer = answers.get(position);
									deleteAnswer(answer);
								}
							});
					dialog.setNegativeButton(getResources().getString(R.string.btn_cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
					return true;
				}
			});
		}

		// The loop runs over the server array but indexes the six-slot view arrays, so the server
		// must send at most six groups, and selectedTagIds[i] must already hold a list.
		tableTags = info.getTag();
		for (int i = 0; i < tableTags.length; i++) {
			// An empty group keeps a fixed 35 dp strip so the hint has room; a filled group uses
			// -2, which is ViewGroup.LayoutParams.WRAP_CONTENT, to fit its tags.
			if (tableTags[i].getTags() == null || tableTags[i].getTags().size() <= 0) {
				tagHints[i].setVisibility(View.VISIBLE);
				tagFlowLayouts[i].removeAllViews();
				((RelativeLayout.LayoutParams) tagFlowLayouts[i].getLayoutParams()).height = ScreenUtil.dip2px(35);
			} else {
				tagHints[i].setVisibility(View.GONE);
				((RelativeLayout.LayoutParams) tagFlowLayouts[i].getLayoutParams()).height = -2;
				tagTables[i] = tableTags[i].getTags();
				tagFlowLayouts[i].removeAllViews();
				selectedTagIds[i].clear();
				for (int j = 0; j < tagTables[i].size(); j++) {
					selectedTagIds[i].add(tagTables[i].get(j).getId());
					CornerTextView textView = (CornerTextView) (getLayoutInflater().inflate(R.layout.skill_textview, tagFlowLayouts[i], false));
					textView.setStrokeWidth(1);
					textView.setCornerRadius(ScreenUtil.dip2px(3));
					textView.setStrokeColor(getResources().getColor(R.color.gray_99));
					textView.setText(tagTables[i].get(j).getName());
					tagFlowLayouts[i].addView(textView);
				}
			}
		}

		// Listeners are attached again on every reload; each one replaces the previous listener on
		// the same view.
		tagLayouts[0].setOnClickListener(v -> openSportTagPicker(v));
		tagLayouts[1].setOnClickListener(v -> openFoodTagPicker(v));
		tagLayouts[2].setOnClickListener(v -> openMusicTagPicker(v));
		tagLayouts[3].setOnClickListener(v -> openBookTagPicker(v));
		tagLayouts[4].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(EditUserAlbumActivity.this, MotionActivity.class);//旅行碎片
				intent1.putExtra("tagtitle", tableTags[4].getName());
				intent1.putExtra("sex", sex);
				intent1.putExtra("tagid", tableTags[4].getId());
				intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[4]);
				startActivityForResult(intent1, 9459);

			}
		});
		tagLayouts[5].setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(EditUserAlbumActivity.this, MotionActivity.class);//电影碎片
				intent1.putExtra("tagtitle", tableTags[5].getName());
				intent1.putExtra("sex", sex);
				intent1.putExtra("tagid", tableTags[5].getId());
				intent1.putStringArrayListExtra("SelectedtagId", selectedTagIds[5]);
				startActivityForResult(intent1, 9459);

			}
		});
	}

	/**
	 * Created only when the server returns answers; deleteAnswer notifies it after a removal.
	 */
	private AnswerAdapter answerAdapter;

	/**
	 * Upload key for each grid slot, keyed by slot index. showPhotos and handleUploadResponse fill
	 * it, handlePhotoResult and grid removals clear slots, and drags swap entries; saveChanges and
	 * joinPhotoKeys read it in ascending slot order.
	 */
	private HashMap<Integer, String> photoKeys = new HashMap<Integer, String>();

	/**
	 * Hands an image path to PhotoClipActivity; its result, under request code 2, carries the
	 * clipped file path on to handlePhotoResult.
	 */
	public void openPhotoClip(String path) {
		Intent intent = new Intent(EditUserAlbumActivity.this,
				PhotoClipActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 2);
	}

	/**
	 * Posts the comma-joined key list. Result 1 closes the screen, with RESULT_OK for 'userinfo'
	 * and 'mysign' callers; any other result only dismisses the progress dialog, and the screen
	 * stays open.
	 */
	public void submitPhotoKeys(String s) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("keys", s);
		HttpRequestHelper.post(ServerConfig.getUrl("/photo/server_photo"),
				new RequestParams(params), new JsonResponseHandler(
						UserPhotoResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						dismissProgerssDialog();
						CommonUtil.showToast(getApplicationContext(),
								getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgerssDialog();
						if (response.getResult() == 1) {
							if ("userinfo".equals(from)) {
								setResult(Activity.RESULT_OK, new Intent());
								finish();
							} else if ("mysign".equals(from)) {
								setResult(Activity.RESULT_OK, new Intent());
								finish();
							} else {
								finish();
							}
						}
					}
				});
	}

	/**
	 * Joins the slot keys in ascending slot order, skips null values and trims the final comma.
	 * Example: {2:'c', 0:'a', 1:'b'} sorts to 0, 1, 2 and sends 'a,b,c'. If every value is null,
	 * nothing is sent and only the progress dialog closes; an empty map sends a single ','.
	 */
	public void saveChanges() {
		loading(true);
		StringBuilder keys = new StringBuilder();
		Object[] objects = photoKeys.keySet().toArray();
		if (objects.length > 0) {
			Arrays.sort(objects);
			for (int i = 0; i < objects.length; i++) {
				if (photoKeys.get(objects[i]) != null) {
					keys.append(photoKeys.get(objects[i]) + ",");
				}
			}
			String targetKeys = keys.toString();
			if (targetKeys.length() > 0) {
				submitPhotoKeys(targetKeys.substring(0,
						targetKeys.length() - 1));
			} else {
				dismissProgerssDialog();
			}
		} else {
			submitPhotoKeys(",");
		}
	}

	/**
	 * Same ordering as saveChanges, but it keeps the trailing comma and returns null for an empty
	 * map; the cancel button only compares two results of this method, so the format only has to
	 * match itself.
	 */
	public String joinPhotoKeys(HashMap<Integer, String> hashMap) {
		String keys = null;
		StringBuilder builder = new StringBuilder();
		Object[] objects = hashMap.keySet().toArray();
		if (objects.length > 0) {
			Arrays.sort(objects);
			for (int i = 0; i < objects.length; i++) {
				if (hashMap.get(objects[i]) != null) {
					builder.append(hashMap.get(objects[i]) + ",");
				}
			}
			keys = builder.toString();
		}
		return keys;
	}

	/**
	 * Deletes on the server by query id. Only on result 1 does it show the server message, close
	 * the confirm dialog and remove the answer locally; otherwise the dialog stays open.
	 */
	public void deleteAnswer(final ToUserRoomInfoResponse.Answer answer) {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("id", "" + answer.getQuery_id());
		HttpRequestHelper.post(ServerConfig.getUrl("/account/delete_answer"),
				new RequestParams(params), new JsonResponseHandler(
						UserPhotoResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(),
								getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							CommonUtil.showToast(getApplicationContext(),
									response.getMsg());
							dialog.dismiss();
							answers.remove(answer);
							answerAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Adds the device system name and the app version code to the login params before uploading.
	 */
	public void uploadPhotoWithAppInfo() {
		HashMap<String, String> map = CommonUtil.getLoginParams();
		map.put("deviceSystemName", "android");
		map.put("version_code", "" + LoginManager.getInstance().getVersionCode());
		uploadPhoto(map);
	}

	/**
	 * Fetches the album. With data, it fills the grid through showPhotos; without data, it puts a
	 * placeholder entry at photoIndex, which is 0 until a slot is chosen.
	 */
	public void loadPhotos() {
		HashMap<String, String> map = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/photo/get_photo"),
				new RequestParams(map),
				new JsonResponseHandler(UserPhotoResponse.class) {

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							UserPhotoResponse resp = (UserPhotoResponse) response;
							if (resp.getData() != null) {
								photos = resp.getData();
								showPhotos(photos);
							} else {
								UserPhotoResponse.UserPhoto photo = new UserPhotoResponse.UserPhoto();
								photo.setImg_url("默认");
								dragSquareView.setPhoto(photoIndex, photo, hasPhoto);
							}

						}
					}
				});
	}

	private List<UserPhotoResponse.UserPhoto> photos = new ArrayList<>();

	/**
	 * Returns null for a null URI or an unknown scheme, and the URI path when there is no scheme
	 * or the scheme is file. For content, it returns the MediaStore DATA column of the first row,
	 * or null when the row or column is missing.
	 */
	public String getPathFromUri(Uri imgUri) {
		if (imgUri == null) {
			return null;
		}

		String localImgPath = null;

		String scheme = imgUri.getScheme();
		if (scheme == null)
			localImgPath = imgUri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			localImgPath = imgUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getContentResolver().query(imgUri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index > -1) {
						localImgPath = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}

		return localImgPath;
	}

	/**
	 * Fetches the profile and renders it through fillUserInfo; this is the common refresh after a
	 * sub-editor reports RESULT_OK.
	 */
	public void loadUserInfo() {
		HashMap<String, String> map = CommonUtil.getLoginParams();
		HttpRequestHelper.post(ServerConfig.getUrl("/account/userinfo"),
				new RequestParams(map), new JsonResponseHandler(
						ToUserRoomInfoResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtil.showToast(getApplicationContext(),
								getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							ToUserRoomInfoResponse resp = (ToUserRoomInfoResponse) response;
							if (resp.getData() != null) {
								fillUserInfo(resp.getData());
							}
						}
					}
				});
	}

	/**
	 * Binds views and click listeners. The tag arrays are filled in the fixed order sport, food,
	 * music, book, travel, movie, which matches the group index used by the picker methods and by
	 * fillUserInfo.
	 */
	public void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_top);
		nicknameText = (TextView) findViewById(R.id.activity_userinfo_edit_nickname);
		honorLayout = (LinearLayout) findViewById(R.id.activity_userinfo_edit_honor);
		authImage = (ImageView) findViewById(R.id.activity_userinfo_edit_auth);
		ageText = (TextView) findViewById(R.id.activity_userinfo_edit_age);
		levelText = (TextView) findViewById(R.id.activity_userinfo_edit_level);
		voiceShowButton = findViewById(R.id.activity_userinfo_edit_voice_show_btn);
		voiceShowButton.setOnClickListener(this);
		voiceShowLayout = findViewById(R.id.activity_userinfo_edit_voice_show_layout);
		voiceShowLayout.setOnClickListener(this);
		voiceShowHint = findViewById(R.id.activity_userinfo_edit_voice_show_hint);
		voicePlayImage = (ImageView) findViewById(R.id.activity_userinfo_edit_voice_show_play);
		voiceLengthChronometer = (Chronometer) findViewById(R.id.activity_userinfo_edit_voice_show_length);
		voicePlayAnimView = findViewById(R.id.activity_userinfo_edit_voice_show_play_anim);
		// 开始隐藏
		voiceShowLayout.setVisibility(View.INVISIBLE);
		// 技能
		skillButton = findViewById(R.id.activity_userinfo_edit_skill_btn);
		skillButton.setOnClickListener(this);
		skillTitleText = (TextView) findViewById(R.id.activity_userinfo_edit_skill_title_text);
		if (DeviceInfo.getInstance().getSex() == 1) {
			skillTitleText.setText("喜欢的蜜友");
		}
		skillLayout = (FlowLayout) findViewById(R.id.activity_userinfo_edit_skill_layout);
		// 星球信息
		introButton = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_info_btn);
		introText = (TextView) findViewById(R.id.activity_userinfo_edit_info_content);
		if (DeviceInfo.getInstance().getSex() == 1) {
			introText.setHint("介绍一下帅帅的你吧～");
		} else {
			introText.setHint("介绍一下可爱的你吧～");
		}
		// Clearing both texts leaves only the hints visible until fillUserInfo arrives.
		setIntroText(null);
		tradeButton = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_trade_btn);
		tradeText = (TextView) findViewById(R.id.activity_userinfo_edit_trade_content);
		if (DeviceInfo.getInstance().getSex() == 1) {
			tradeText.setHint("添加一下让蜜友更了解你吧～");
		} else {
			tradeText.setHint("添加一下让蜜友更了解你吧～");
		}
		setTradeText(null);
		// 标签
		tagLayouts[0] = findViewById(R.id.activity_userinfo_edit_tag_sport_layout);
		tagLayouts[1] = findViewById(R.id.activity_userinfo_edit_tag_food_layout);
		tagLayouts[2] = findViewById(R.id.activity_userinfo_edit_tag_music_layout);
		tagLayouts[3] = findViewById(R.id.activity_userinfo_edit_tag_book_layout);
		tagLayouts[4] = findViewById(R.id.activity_userinfo_edit_tag_travel_layout);
		tagLayouts[5] = findViewById(R.id.activity_userinfo_edit_tag_movie_layout);
		tagHints[0] = findViewById(R.id.activity_userinfo_edit_tag_sport_hint);
		tagHints[1] = findViewById(R.id.activity_userinfo_edit_tag_food_hint);
		tagHints[2] = findViewById(R.id.activity_userinfo_edit_tag_music_hint);
		tagHints[3] = findViewById(R.id.activity_userinfo_edit_tag_book_hint);
		tagHints[4] = findViewById(R.id.activity_userinfo_edit_tag_travel_hint);
		tagHints[5] = findViewById(R.id.activity_userinfo_edit_tag_movie_hint);
		tagFlowLayouts[0] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_sport);
		tagFlowLayouts[1] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_food);
		tagFlowLayouts[2] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_music);
		tagFlowLayouts[3] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_book);
		tagFlowLayouts[4] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_travel);
		tagFlowLayouts[5] = (FlowLayout) findViewById(R.id.activity_userinfo_edit_tag_movie);
		answerListView = (WrapContentListView) findViewById(R.id.activity_userinfo_edit_answer_list);
		addAnswerButton = (RelativeLayout) findViewById(R.id.activity_userinfo_edit_add_answer_btn);
		dragSquareView = (DraggableSquareView) findViewById(R.id.drag_square);
		cancelButton = (TextView) findViewById(R.id.canclebtn);
		confirmButton = (TextView) findViewById(R.id.yesbtn);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		introButton.setOnClickListener(this);
		addAnswerButton.setOnClickListener(this);
		tradeButton.setOnClickListener(this);
		topLayout.setOnClickListener(this);
	}

	private void setIntroText(String info) {
		if (!TextUtils.isEmpty(info)) {
			introText.setText(info);
		} else {
			introText.setText("");
		}
	}

	private void setTradeText(String trade) {
		if (!TextUtils.isEmpty(trade)) {
			tradeText.setText(trade);
		} else {
			tradeText.setText("");
		}
	}

	/**
	 * Routes results by request code. The photo codes chain together: 10025 (picker) and 0
	 * (camera) open PhotoClipActivity, whose code 2 result reaches handlePhotoResult. Intro and
	 * trade results update their text from extras, while tag, answer, skill and nickname results
	 * reload the whole profile.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10025 && resultCode == Activity.RESULT_OK) {
			pickedUris = PicturePickerUtils.obtainResult(data);
			for (Uri uri : pickedUris) {
				// Each picked URI opens its own clip screen; the picker is limited to one image.
				openPhotoClip(getPathFromUri(uri));
			}
		} else if (requestCode == 10026 && resultCode == Activity.RESULT_OK) {
			// 不做处理
		} else if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
			// A 9162 result carries an image URI, which goes to the square cropper; the crop
			// result itself, 6709, is ignored.
			Uri src = data.getData();
			startCrop(src);
		} else if (requestCode == 6709) {
			// 不做处理
		} else if (requestCode == 9457 && resultCode == Activity.RESULT_OK) {
			String tradeName = data.getExtras().getString("tradeName");
			setTradeText(tradeName);
		} else if (requestCode == 9458 && resultCode == Activity.RESULT_OK) {
			intro = data.getExtras().getString("intro");
			setIntroText(intro);
		} else if (requestCode == 9459 && resultCode == Activity.RESULT_OK) {
			// Fresh lists are needed because fillUserInfo appends to selectedTagIds[i]; replacing
			// them also resets groups that come back empty.
			for (int i = 0; i < 6; i++) {
				tagTables[i] = new ArrayList<ToUserRoomInfoResponse.Table>();
				selectedTagIds[i] = new ArrayList<String>();
			}
			loadUserInfo();
		} else if (requestCode == 9460 && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// Shows the returned name at once, before the reload completes.
				nickname = bundle.getString("updatename");
				nicknameOnly = bundle.getInt("nickname_only");
				nicknameText.setText(nickname);
			}
			loadUserInfo();
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			handlePhotoResult(resultCode, data.getStringExtra("path"));
		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			openPhotoClip(captureFileManager.getFilePath());
		} else if (requestCode == 9461 && resultCode == Activity.RESULT_OK) {
			loadUserInfo();
		} else if (requestCode == 9462 && resultCode == Activity.RESULT_OK) {
			loadUserInfo();
		} else if (requestCode == 9463 && resultCode == Activity.RESULT_OK) {
			loadUserInfo();
		}
	}

	@Override
	public void onBackPressed() {
		if ("userinfo".equals(from)) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		} else if ("mysign".equals(from)) {
			setResult(Activity.RESULT_OK, new Intent());
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_userinfo_edit_top:
				Intent intent = new Intent(EditUserAlbumActivity.this, UserBasicDataActivity.class);
				intent.putExtra("name", nickname);
				intent.putExtra("numid", numId);
				intent.putExtra("userBirthday", birthday);
				intent.putExtra("userStar", starName);
				intent.putExtra("userSexr", userSex);
				intent.putExtra("nickname_only", nicknameOnly);
				startActivityForResult(intent, 9460);
				break;
			case R.id.activity_userinfo_edit_skill_btn:
				Intent in4 = new Intent(EditUserAlbumActivity.this, SkillSelectActivity.class);
				in4.putExtra("edit", true);
				in4.putStringArrayListExtra("sids", skillIds);
				startActivityForResult(in4, 9463);
				break;
			case R.id.activity_userinfo_edit_info_btn:
				Intent in1 = new Intent(EditUserAlbumActivity.this, IntroduceOneselfActivity.class);
				in1.putExtra("sex", sex);
				in1.putExtra("intro", intro);
				startActivityForResult(in1, 9458);
				break;
			case R.id.activity_userinfo_edit_trade_btn:
				Intent in2 = new Intent(EditUserAlbumActivity.this, IndustryChoiceActivity.class);
				in2.putExtra("sex", sex);
				in2.putExtra("tradeid", tradeId);
				startActivityForResult(in2, 9457);
				break;
			case R.id.activity_userinfo_edit_add_answer_btn:
				Intent in3 = new Intent(EditUserAlbumActivity.this, AddProblemAcitivty.class);
				startActivityForResult(in3, 9461);
				break;
			case R.id.canclebtn:
				currentKeys = joinPhotoKeys(photoKeys);
				// Example: after a swap, originalKeys 'a,b,' and currentKeys 'b,a,' differ, so the
				// dialog appears; if no photos were ever loaded, originalKeys is null and the
				// screen closes at once.
				if (currentKeys == null || originalKeys == null || currentKeys.equals(originalKeys)) {
					if ("userinfo".equals(from)) {
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					} else if ("mysign".equals(from)) {
						setResult(Activity.RESULT_OK, new Intent());
						finish();
					} else {
						finish();
					}
				} else {
					dialog = new CommonDialog(
							EditUserAlbumActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("你确定放弃保存修改内容吗?");
					// The positive button saves; the negative button discards the changes by
					// finishing without setting a result.
					dialog.setPositiveButton(getResources().getString(R.string.save),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									saveChanges();//保存图片改变
								}
							});
					dialog.setNegativeButton(getResources().getString(R.string.btn_giveup),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									finish();
								}
							});
					dialog.show();
				}
				break;
			case R.id.yesbtn:
				saveChanges();
				break;
			case R.id.activity_userinfo_edit_voice_show_layout:
				if (voiceShowInfo != null) {
					// Repeated taps pause and resume the same session instead of reloading it.
					toggleVoicePlayback(voiceShowInfo.getUrl());
				}
				break;
			case R.id.activity_userinfo_edit_voice_show_btn:
				Intent in5 = new Intent(EditUserAlbumActivity.this,
						VoiceShowActivity.class);
				startActivity(in5);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_album);
		preferences = PreferenceHelper.getInstance(this, "file_settings");
		from = getIntent().getStringExtra("from");
		initView();
		// The voice intro entry is shown only when the stored device sex is 2.
		if (DeviceInfo.getInstance().getSex() == 2) {
			voiceShowButton.setVisibility(View.VISIBLE);

		} else {
			voiceShowButton.setVisibility(View.GONE);
		}

		// Both requests are sent before the tag lists below are created; fillUserInfo needs those
		// lists, so its callback must run after onCreate returns.
		loadUserInfo();
		loadPhotos();

		captureFileManager = new CaptureFileManager(this);
		for (int i = 0; i < 6; i++) {
			tagTables[i] = new ArrayList<ToUserRoomInfoResponse.Table>();
			selectedTagIds[i] = new ArrayList<String>();
		}
		// Keeps photoKeys in step with the grid: a removal drops the slot's key, and a swap
		// exchanges two slots' keys, e.g. {0:'a', 1:'b'} becomes {0:'b', 1:'a'}. A missing key is
		// swapped in as null, which saveChanges skips.
		dragSquareView.setOnPhotoSortListener(new DraggableSquareView.PhotoSortListener() {
			@Override
			public void onPhotoRemoved(int index) {
				photoKeys.remove(index);
			}

			@Override
			public void onPhotoSwapped(int firstIndex, int secondIndex) {
				String firstKey = photoKeys.get(firstIndex);
				String secondKey = photoKeys.get(secondIndex);
				photoKeys.put(firstIndex, secondKey);
				photoKeys.put(secondIndex, firstKey);
			}
		});

		// Shows the OptimizationDialog once: the stored flag is set to true right after it is
		// shown.
		if (!(Boolean) preferences.get("gril_optimization",
				Boolean.valueOf(false))) {
			OptimizationDialog optimizationDialog = new OptimizationDialog(
					this);
			optimizationDialog.show();
			preferences.put("gril_optimization", Boolean.valueOf(true));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releasing here stops any voice that is still playing when the screen goes away.
		releasePlayer();
		super.onDestroy();
	}

	/**
	 * Camera output goes to the path from captureFileManager. Below API 24 a file URI is passed;
	 * from 24 on, a content URI from FileProvider with the authority package name plus
	 * '.fileprovider', which must match the provider declared for the app. The result comes back
	 * under request code 0.
	 */
	public void launchCamera() {

		Intent mIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 根据文件地址创建文件
		File file = new File(captureFileManager.getFilePath());
		// 设置系统相机拍摄照片完成后图片文件的存放地址
		if (Build.VERSION.SDK_INT < 24) {
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(mIntent, 0);
		} else {
			ContentValues contentValues = new ContentValues(1);
			contentValues
					.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
			// Android 7.0 及以上使用 FileProvider 提供 content:// URI
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider
					.getUriForFile(EditUserAlbumActivity.this,
							getPackageName() + ".fileprovider", file));
			startActivityForResult(mIntent, 0);
		}
	}

	public void requestCameraPhoto(int i, boolean hasPhoto, UserPhotoResponse.UserPhoto p) {
		// Records which slot the new photo is for and whether it held one; handlePhotoResult and
		// handleUploadResponse read both after the camera and clip screens return.
		this.photoIndex = i;
		this.hasPhoto = hasPhoto;
		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				launchCamera();
			}

			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				AndPermission.defaultSettingDialog(EditUserAlbumActivity.this, requestCode).show();
			}
		}).checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/**
	 * 请求图库权限
	 */
	public void requestGalleryPhoto(int i, boolean hasPhoto, UserPhotoResponse.UserPhoto p) {
		// The slot index and hasPhoto must be set before the picker opens, because
		// handlePhotoResult reads them when the clipped image comes back.
		this.photoIndex = i;
		this.hasPhoto = hasPhoto;
		requestPickPhotoPermission();
	}
}
