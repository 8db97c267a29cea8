/*
 * Collects a front-camera photo and a 5 to 18 second video, uploads each one, then posts both
 * resulting keys to an approval endpoint. The photo goes from the camera (request 0) to
 * PhotoClipActivity (request 1). Bytes come from Base64Util.decode on the returned path, then go
 * through UploadManager2 to onUploadResult, messageHandler and handlePhotoResponse. The video
 * comes from a chooser (request 2), is checked for duration and previewed, and on submit gets a
 * token before going to Qiniu. Shared flags pictureUploaded and videoUploaded let whichever upload
 * finishes last trigger the approval post. A background thread fetches the demo video's first
 * frame for display.
 */
package com.zenroro.club.sv.videoauth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.GetQiniuUploadTokenResponse;
import com.zenroro.club.sv.bean.http.UploadPhotoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.util.Base64Util;
import com.zenroro.club.sv.util.CaptureFileManager;
import com.zenroro.club.sv.util.UploadManager2;
import com.zenroro.club.sv.util.UriUtil;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.wealove.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives UploadManager2 callbacks and forwards each as a Message to messageHandler, so the photo
 * response is handled on the looper that handler was created on.
 */
public class VideoAuthActivity extends BaseActivity implements View.OnClickListener, UploadManager2.UploadListener {
	
	private RelativeLayout topBack;
	private TextView titleView;
	private TextView submitButton;
	private ImageView uploadPictureView;
	private ImageView uploadVideoView;
	private ImageView exampleImageView;
	private ImageView exampleVideoView;
	private ImageView playImageView;//播放
	
	/**
	 * True only after that part's upload succeeded; reset to false when new media is picked or the
	 * upload fails, and submit skips any part whose flag is true.
	 */
	private boolean pictureUploaded = false;
	private boolean videoUploaded = false;
	
	private FirstFrameLoader firstFrameLoader;
	private Bitmap firstFrame;
	
	/**
	 * Null until a cropped photo comes back; submit refuses to start while it is null.
	 */
	private byte[] pictureBytes;
	private String demoPhotoUrl;
	private String demoVideoUrl; //认证 示范视频
	/**
	 * Set from the chosen video and cleared again when its duration is out of range, so submit
	 * then asks for a video.
	 */
	private String videoPath;
	private String videoFileName;
	private CaptureFileManager cameraFileHelper;
	private String picturePath;
	/**
	 * Key from the photo upload response, sent as img_url.
	 */
	private String imageUrl;
	/**
	 * Assigned the Qiniu object key when the video upload starts, then sent as video_url.
	 */
	private String videoUrl;
	/**
	 * Blocks a second approval post while one is pending; cleared on both success and failure.
	 */
	private boolean submitting;
	/**
	 * Set first in onDestroy; stops the demo frame polling loop and makes pictureHandler skip
	 * drawing.
	 */
	private boolean destroyed;
	/**
	 * Counts failed demo frame attempts across the loop; pictureHandler resets it to 0 once a
	 * frame is shown.
	 */
	private int retryCount;
	private DemoFrameLoader demoFrameLoader;
	private Bitmap demoFrame;
	
	/**
	 * Builds the preview for the user's chosen video; firstFrame keeps the bitmap so onDestroy can
	 * recycle it.
	 */
	private class FirstFrameLoader implements Runnable {
		
		@Override
		public void run() {
			
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(videoPath);
			
			// The no-argument form lets the retriever choose the frame, and it can return null.
			firstFrame = retriever.getFrameAtTime();
			if (firstFrame == null) {
				// Runs on the main looper through messageHandler. When no frame comes back it
				// shows the default upload image instead.
				uploadVideoView.setImageDrawable(getResources().getDrawable(R.drawable.video_auth_upload_v));
			} else {
				uploadVideoView.setImageBitmap(firstFrame);
			}
			Log.e("sym", "mFirstBitmap-->" + String.valueOf(firstFrame));
			
			// release is wrapped because it can declare IOException.
			try { retriever.release(); } catch (IOException e) { LogUtil2.getInstance().error(e); }
		}
	}
	
	//获取示范视频第一帧
	private class DemoFrameLoader implements Runnable {
		
		/**
		 * Runs on its own thread because fetching a frame from a network URL blocks.
		 */
		@Override
		public void run() {
			
			// At most 300 attempts with a 50 ms sleep after each failure, so about 15 seconds of
			// sleeping plus fetch time before giving up.
			while (retryCount < 300 && !destroyed) {
				if (demoFrame == null) {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						// Uses an empty header map for the remote demo URL.
						retriever.setDataSource(demoVideoUrl, new HashMap<String, String>());
						// Asks for the frame at time 0 microseconds.
						demoFrame = retriever.getFrameAtTime(0);
					} catch (IllegalArgumentException ex) {
						// Assume this is a corrupt video file
					} catch (RuntimeException ex) {
						// Assume this is a corrupt video file
						LogUtil2.getInstance().error(ex);
					} finally {
						try {
							retriever.release();
						} catch (RuntimeException | IOException ex) {
							// Ignore failures while cleaning up.
						}
					}
					if (demoFrame == null) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.e("sym", "videoUrl:" + demoVideoUrl + ",mFirstBitmap:" + String.valueOf(demoFrame));
						retryCount++;
					} else {
						// The frame is drawn by pictureHandler, whose no-argument constructor
						// bound it to the thread that built the activity, so views are not touched
						// from this worker thread.
						pictureHandler.sendEmptyMessage(0);
						break;
					}
				} else {
					// A frame from an earlier run is already present, so there is nothing to
					// fetch.
					break;
				}
			}
		}
	}
	
	
	
	/**
	 * Compresses demoFrame to PNG, where the quality value is ignored because PNG is lossless. The
	 * bytes go to Glide with no placeholder and no animation, caching only the decoded resource on
	 * disk.
	 */
	private Handler pictureHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (demoFrame == null || destroyed) {
				
			} else {
				retryCount = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				demoFrame.compress(Bitmap.CompressFormat.PNG, 100, baos);
				RequestBuilder<Drawable> request = Glide.with(VideoAuthActivity.this).load(baos.toByteArray());
				request.apply(
						new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
				request.into(exampleVideoView);
			}
		}
	};
	
	/**
	 * Only what 2 does any work here; what 3 and 4 from the progress callbacks reach just the
	 * superclass. Also used to post FirstFrameLoader.
	 */
	private Handler messageHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				final String result = (String) msg.obj;
				handlePhotoResponse(result);
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_auth_layout);
		// Both extras may be missing; initData skips each demo view when its value is empty.
		demoPhotoUrl = getIntent().getStringExtra("demoUrl");
		demoVideoUrl = getIntent().getStringExtra("demoVideo");
		// getFilePath gives the camera output location and is read again after capture to open the
		// cropper on the same file.
		cameraFileHelper = new CaptureFileManager(this);
		
		// initView must come first because initData attaches listeners to the views it finds.
		initView();
		initData();
	}
	
	
	public void initView() {
		topBack = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getString(R.string.my_auth));
		
		submitButton = (TextView) findViewById(R.id.video_auth_btn);
		uploadPictureView = (ImageView) findViewById(R.id.video_auth_upload_picture);
		uploadVideoView = (ImageView) findViewById(R.id.video_auth_upload_v);
		exampleImageView = (ImageView) findViewById(R.id.video_auth_examplev);
		exampleVideoView = (ImageView) findViewById(R.id.video_auth_examplev_v);
		playImageView = (ImageView) findViewById(R.id.userinfo_auth_play_img);
	}
	
	private void initData() {
		firstFrameLoader = new FirstFrameLoader();
		demoFrameLoader = new DemoFrameLoader();
		topBack.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		uploadPictureView.setOnClickListener(this);
		uploadVideoView.setOnClickListener(this);
		playImageView.setOnClickListener(this);
		
		if (!TextUtils.isEmpty(demoPhotoUrl)) {
			LogUtil2.getInstance().error("photoUrl:" + demoPhotoUrl);
			Glide.with(this).load(demoPhotoUrl).into(exampleImageView);
		}
		if (!TextUtils.isEmpty(demoVideoUrl)) {
			new Thread(demoFrameLoader).start();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				// Back returns RESULT_OK with an empty Intent to the caller.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			case R.id.video_auth_btn:
				submit();
				break;
			case R.id.video_auth_upload_picture:
				// Uses request code 100. The camera opens only once storage read, storage write
				// and camera are all granted; a denial shows the settings dialog.
				new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
					@Override
					public void onFailed(int requestCode, List<String> deniedPermissions) {
						com.yanzhenjie.permission.AndPermission.defaultSettingDialog(VideoAuthActivity.this, requestCode).show();
					}
					
					@Override
					public void onSucceed(int requestCode, List<String> grantedPermissions) {
						openCamera();
					}
				})
						.checkPermission(this, 100, "android.permission.READ_EXTERNAL_STORAGE",
								"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
				break;
			case R.id.video_auth_upload_v:
				chooseVideo();
				break;
			case R.id.userinfo_auth_play_img:
				// Play does nothing without a demo video URL, which is passed on as "path".
				if (!TextUtils.isEmpty(demoVideoUrl)) {
					Intent intent = new Intent(this, VideoAuthPlayActivity.class);
					intent.putExtra("path", demoVideoUrl);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * The facing and focus extras are only hints that a camera app may ignore; the result arrives
	 * under request code 0.
	 */
	public void openCamera() {
		// 在启动相机应用程序之前从传感器中选择方向
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		// 设置前置摄像头
		intent.putExtra("android.intent.extras.CAMERA_FACING_FRONT", 1);
		// 启用自动连续对焦
		intent.putExtra("autofocus", true);
		File outputImage = new File(cameraFileHelper.getFilePath());
		//判断版本是否在7.0以上
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			//这一句作用是查看拍摄之后的照片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
			startActivityForResult(intent, 0);
		} else {
			//7.0及以上通过FileProvider提供Uri
			Uri photoUri = FileProvider.getUriForFile(
					this,
					getPackageName() + ".fileprovider",
					outputImage);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 0);
		}
	}
	
	/**
	 * The cropped image path comes back in "path" under request code 1.
	 */
	public void openPhotoClip(String path) {
		Intent intent = new Intent(this, PhotoClipActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * If decoding throws, pictureBytes keeps its earlier value, which may be null. The preview
	 * still loads the path.
	 */
	private void onPictureResult(int resultCode, String path) {
		if (resultCode == RESULT_OK) {
			try {
				pictureBytes = Base64Util.decode(path);
			} catch (Exception e) {
				LogUtil2.getInstance().error(e);
			}
			CommonUtil.loadImageCrossFade(this, path, R.drawable.video_auth_upload_picture, uploadPictureView);
		} else if (resultCode == 404) {
			Toast.makeText(this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check sits outside the else-if chain below, so a finished capture always goes
		// straight to the cropper.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			openPhotoClip(cameraFileHelper.getFilePath());
		}
		
		if (requestCode == 10026 && resultCode == RESULT_OK) {
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			final String path = data.getStringExtra("path");
			picturePath = path;
			// A new photo must be uploaded again even if an older one had succeeded.
			pictureUploaded = false;
			onPictureResult(resultCode, picturePath);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				Uri uri = data.getData();
				// The resolved path may be empty; then only videoUploaded is reset and no checks
				// run.
				videoPath = UriUtil.getFilePath(this, uri);
				videoUploaded = false;
				Log.e("sym", "moviePath:" + videoPath);
				if (!TextUtils.isEmpty(videoPath)) {
					// Keeps the text after the last slash, for example "/sdcard/DCIM/a.mp4" gives
					// "a.mp4".
					videoFileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
					LogUtil2.getInstance().error("movieFileName:" + videoFileName);
					
					//判断时长
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					String duration;
					try {
						retriever.setDataSource(videoPath);
						// Duration is a string in milliseconds.
						duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
					} finally {
						retriever.release();
					}
					Log.e("sym", "duration=" + duration);
					// A missing duration counts as 0 and is rejected. Non-numeric text throws
					// NumberFormatException, which the outer catch logs.
					int time = TextUtils.isEmpty(duration) ? 0 : Integer.valueOf(duration);
					// Both ends are inclusive: 5000 and 18000 pass, while 4999 and 18001 fail.
					if (time >= 5000 && time <= 18000) {
						//大于5秒，小于18秒
						messageHandler.post(firstFrameLoader);
					} else {
						videoPath = null;
						uploadVideoView.setImageDrawable(getResources().getDrawable(R.drawable.video_auth_upload_v));
						CommonUtil.showToast(this, "请选择一段5~18秒的视频");
					}
				}
			} catch (Exception e) {
				// Any failure is logged; videoPath may already hold the new value.
				LogUtil2.getInstance().error(e);
			}
		}
	}
	
	/**
	 * Both uploads start together, and each completion calls checkAndSubmit. A flag stays true
	 * after success until new media is picked, so a retry only re-sends the part that failed.
	 */
	private void submit() {
		if (pictureBytes == null) {
			CommonUtil.showToast(this, "请上传照片");
			return;
		}
		if (TextUtils.isEmpty(videoPath)) {
			CommonUtil.showToast(this, "请上传视频");
			return;
		}
		
		// The dialog stays up until a failure path or the approval response dismisses it.
		loading();
		
		if (!pictureUploaded) {
			prepareUploadPhoto();
		}
		
		if (!videoUploaded) {
			requestUploadToken();
		}
	}
	
	/**
	 * Adds device system name and version code to the login parameters.
	 */
	private void prepareUploadPhoto() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("deviceSystemName", "android");
		params.put("version_code", "" + LoginManager.getInstance().getVersionCode());
		uploadPhoto(params);
	}
	
	/**
	 * 获取七牛上传token
	 */
	private void requestUploadToken() {
		HashMap<String, String> pramas = CommonUtil.getLoginParams();
		// A response with result 1 supplies the upload token, which starts uploadVideo.
		HttpRequestHelper.post(ServerConfig.getUrl("/live/Shortvideo/uptoken"), new RequestParams(pramas),
				new JsonResponseHandler(GetQiniuUploadTokenResponse.class) {
					
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						dismissProgerssDialog();
					}
					
					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response == null || response.getResult() != 1) {
							dismissProgerssDialog();
							CommonUtil.showToast(getApplicationContext(), response.getMsg());
							return;
						}
						GetQiniuUploadTokenResponse res = (GetQiniuUploadTokenResponse) response;
						String uptoken = res.getData().getUptoken();
						uploadVideo(uptoken);
					}
				});
	}
	
	private void uploadVideo(final String token) {
		
		// An empty host selects automatic zone detection; otherwise the same host serves as both
		// the main and the backup address.
		String upHost = ServerConfig.getQiniuUpHost();
		Zone zone = TextUtils.isEmpty(upHost) ? Zone.httpAutoZone
				: new FixedZone(new ServiceAddress(upHost), new ServiceAddress(upHost));
		Configuration config = new Configuration.Builder().zone(zone) // 设置region
				.build();
		UploadManager uploadManager = new UploadManager(config);
		String path = videoPath;
		// The key joins uid and current millis with no separator, for example uid 1 and
		// millis 1234 give "11234". The same value is stored in videoUrl for the final submission.
		final String key = videoUrl = String.valueOf(DeviceInfo.getInstance().getUid()) + System.currentTimeMillis();
		final HashMap<String, String> params = new HashMap<String, String>();
		final String mime = "video/mp4";
		// Sends no custom params, mime video/mp4 and CRC checking on. The progress callback does
		// nothing, and the cancellation signal returns false, so the upload is never cancelled.
		UploadOptions opts = new UploadOptions(params, mime, true, new UpProgressHandler() {
			public void progress(String key, double percent) {
				//上传进度更新
			}
		}, new UpCancellationSignal() {
			public boolean isCancelled() {
				//返回true则停止上传
				return false;
			}
		});
		uploadManager.put(path, key, token, new UpCompletionHandler() {
			public void complete(String key, ResponseInfo info, JSONObject res) {
				//res包含hash、key等信息，具体字段取决于上传策略的设置
				Log.i("qiniu", "key:" + key + ",\r\n info:" + info + ",\r\n res:" + res);
				// Without info there is no status code to check, so nothing changes.
				if (info == null) {
					return;
				}
				try {
					int status = info.statusCode;
					Log.i("qiniu", "status:" + status);
					// Only HTTP 200 counts as success.
					if (status == 200) {
						videoUploaded = true;
						checkAndSubmit();
					} else {
						dismissProgerssDialog();
						String error = info.error;
						videoUploaded = false;
						CommonUtil.showToast(VideoAuthActivity.this, "提交失败，请重新提交");
						Log.e("qiniu", "error:" + error);
					}
				} catch (Exception e) {
					dismissProgerssDialog();
					videoUploaded = false;
					CommonUtil.showToast(VideoAuthActivity.this, "提交失败，请重新提交");
					e.printStackTrace();
				}
			}
		}, opts);
	}
	
	
	/**
	 * Called after each upload succeeds. For example, if the photo finishes first the flags are
	 * true and false and nothing happens; the video finishing then makes both true and starts the
	 * post.
	 */
	private void checkAndSubmit() {
		if (pictureUploaded && videoUploaded) {
			submitVideoAuth();
		}
	}
	
	private void submitVideoAuth() {
		if (submitting) {
			return;
		}
		// Shown again because this can be reached from either completion path.
		loading();
		submitting = true;
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("img_url", imageUrl);
		params.put("video_url", videoUrl);
		
		HttpRequestHelper.post(ServerConfig.getUrl("/live/approve/upload"), new RequestParams(params),
				new JsonResponseHandler(HttpBaseResponse.class) {
					
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						submitting = false;
						dismissProgerssDialog();
					}
					
					@Override
					public void onSuccess(HttpBaseResponse response) {
						dismissProgerssDialog();
						submitting = false;
						if (response == null || response.getResult() != 1) {
							CommonUtil.showToast(getApplicationContext(), response.getMsg());
							return;
						}
						
						// State 0 is passed to the result page.
						openResultPage();
					}
					
				});
	}
	
	private void openResultPage() {
		Intent intent = new Intent(this, VideoAuthResultActivity.class);
		intent.putExtra("state", 0);
		startActivity(intent);
	}
	
	private void uploadPhoto(HashMap<String, String> params) {
		// prepareUploadPhoto adds two entries, so this passes only when getLoginParams supplied at
		// least one entry of its own.
		if (params.size() <= 2 || pictureBytes == null || pictureBytes.length == 0) {
			CommonUtil.showToast(this, "未作任何修改！！！");
			return;
		}
		UploadManager2 uploadManager2 = UploadManager2.getInstance();
		// The manager is a shared instance, so this activity becomes the receiver of its
		// callbacks.
		uploadManager2.setUploadListener(this);
		// The photo file name puts millis before uid, the reverse of the video key.
		uploadManager2.upload(pictureBytes,
				System.currentTimeMillis() + String.valueOf(DeviceInfo.getInstance().getUid()), "album",
				ServerConfig.getUrl("/photo/upload_photo"), params);
	}
	
	//选择视频
	private void chooseVideo() {
		// Request code 2 with ACTION_GET_CONTENT, limited to openable video content.
		Intent getVideoIntent = new Intent();
		getVideoIntent.setType("video/*");
		getVideoIntent.setAction(Intent.ACTION_GET_CONTENT);
		getVideoIntent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(getVideoIntent, 2);
	}
	
	
	@Override
	public void onUploadResult(int result, String resp) {
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = result;
		msg.obj = resp;
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * A null parse, a result other than 1, missing data or malformed JSON each clear
	 * pictureUploaded and dismiss the dialog. On success the returned key becomes imageUrl.
	 */
	protected void handlePhotoResponse(String response) {
		LogUtil2.getInstance().debug(response);
		try {
			Gson gson = new Gson();
			UploadPhotoResponse res = gson.fromJson(response, UploadPhotoResponse.class);
			if (res == null) {
				dismissProgerssDialog();
				pictureUploaded = false;
				CommonUtil.showToast(this, getResources().getString(R.string.fail_to_net));
				return;
			}
			
			if (res.getResult() != 1 || res.getData() == null) {
				dismissProgerssDialog();
				pictureUploaded = false;
				CommonUtil.showToast(this, res.getMsg());
				return;
			}
			pictureUploaded = true;
			imageUrl = res.getData().getKey();
			checkAndSubmit();
		} catch (JsonSyntaxException ex) {
			dismissProgerssDialog();
			pictureUploaded = false;
			CommonUtil.showToast(this, "提交失败，请重新提交");
		}
	}
	
	@Override
	public void onUploadProgress(int progress) {
		//进度条
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = progress;
		messageHandler.sendMessage(msg);
	}
	
	@Override
	public void onUploadStatus(int progress) {
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = progress;
		messageHandler.sendMessage(msg);
	}
	
	@Override
	protected void onDestroy() {
		// Set before anything else so the polling thread and pictureHandler stop touching views.
		destroyed = true;
		super.onDestroy();
		if (firstFrame != null && !firstFrame.isRecycled()) {
			firstFrame.recycle();
		}
		// Drops a posted FirstFrameLoader that has not run yet.
		messageHandler.removeCallbacks(firstFrameLoader);
		messageHandler.removeCallbacks(demoFrameLoader);
	}
	
}
