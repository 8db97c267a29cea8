/*
 * Lets the anchor view the current live-room cover and replace it. Choosing an image requests
 * storage and camera permissions and opens a one-image picker (10025). The pick goes to a clip
 * screen (2), which sets coverPath and coverChanged. Confirming converts the cover to bytes, adds
 * device fields to the login parameters and uploads to the change_roombg endpoint. UploadManager2
 * callbacks are turned into messages for messageHandler, which parses the response. On success the
 * new cover data is returned through setResult and the screen closes.
 */
package com.zenroro.club.sv.live.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.live.view.CoverDialog;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.activity.PhotoClipActivity;
import com.zenroro.club.sv.util.Base64Util;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;
import com.yanzhenjie.permission.AndPermission;

import io.valuesfeng.picker.Picker;
import io.valuesfeng.picker.engine.ImageLoaderEngine;
import io.valuesfeng.picker.utils.PicturePickerUtils;

import java.util.HashMap;
import java.util.List;

public class ReplaceLiveCoverActivity extends BaseActivity implements View.OnClickListener, UploadManager2.UploadListener{

	private RelativeLayout coverMenuLayout;
	private RelativeLayout backLayout;
	private ImageView coverImage;
	private TextView chooseImgText;
	private RelativeLayout confirmLayout;
	private List<Uri> selectedUris;
	private String currentCover;
	private String coverPath;
	/**
	 * Taken from the "bg_statue" extra, which defaults to 0. A value of 1 locks the screen into
	 * read-only mode.
	 */
	private int bgStatue;

	/**
	 * Filled by decodeCover and then read by uploadCover as the upload body.
	 */
	private byte[] coverBytes;
	private String encodedCover;
	private boolean isPendingUpload;
	private boolean needsPermissionRequest;
	/**
	 * Set only by clip results (2) or request 10026. While false, the confirm button just closes
	 * the screen.
	 */
	private boolean coverChanged;

	private PreferenceHelper settings;
	private CoverDialog coverDialog;
	/**
	 * Created with the activity, so its messages run on that thread. Message 1 starts
	 * prepareUpload after decoding, and message 2 parses the server reply. Upload callbacks post
	 * here rather than touching the UI directly.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				prepareUpload();
				break;
			case 2:
				String errorMsg = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
						+ UploadManager2.getInstance().getElapsedTime() + "毫秒";
				String msg1 = (String) msg.obj;
	        	handleUploadResponse(msg1);
				break;
			case 4:
				int value = msg.arg1;
				int total = coverBytes.length;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void initView(){
		coverImage = (ImageView) findViewById(R.id.livecover_img);
		coverMenuLayout = (RelativeLayout) findViewById(R.id.livecover_menu);
		backLayout = (RelativeLayout) findViewById(R.id.topaddchat_back);
		backLayout.setOnClickListener(this);
		chooseImgText = (TextView) findViewById(R.id.choice_img);
		confirmLayout = (RelativeLayout) findViewById(R.id.yes_btn);
		// Makes the cover area a square whose side equals the display width.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)coverMenuLayout.getLayoutParams();
		lp.height = lp.width = ScreenUtil.getDisplayWidth();
		coverMenuLayout.setLayoutParams(lp);
		if (!TextUtils.isEmpty(currentCover)) {
			 CommonUtil.loadImageCrossFade(this, currentCover, 0, coverImage);
		}
		// Status 1 shows under-review text and attaches no click listeners to the choose or
		// confirm views, so the cover cannot be changed.
		if (bgStatue == 1) {
			confirmLayout.setVisibility(View.GONE);
			chooseImgText.setText("审核中");
		}else {
			chooseImgText.setText("编辑封面");
			confirmLayout.setVisibility(View.VISIBLE);
			confirmLayout.setOnClickListener(this);
			chooseImgText.setOnClickListener(this);
		}
	}
	
	/**
	 * Null or empty input does nothing. A decoding exception is logged and no upload starts.
	 * Success posts message 1, so prepareUpload runs from the handler.
	 */
	private void decodeCover(String filePath){
		if(!TextUtils.isEmpty(filePath)){
			try {
				coverBytes = Base64Util.decode(filePath);
				messageHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				LogUtil2.getInstance().error(e);
			}
		}
	}

	private void prepareUpload(){
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("deviceSystemName", "android");
		params.put("version_code", "" + LoginManager.getInstance().getVersionCode());
		uploadCover(params);
	}

	/**
	 * Asks for storage and camera permissions under request 100. If granted, the picker opens for
	 * a single image with a camera option and returns under 10025. If denied, a settings dialog is
	 * shown, and any exception from showing it is swallowed.
	 */
	private void checkPermissions(){
		new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
			
			@Override
			public void onSucceed(int requestCode, List<String> grantedPermissions) {
				Picker callPicture = Picker.from(ReplaceLiveCoverActivity.this);
					callPicture.count(1);
					callPicture.enableCamera(true);
					callPicture.setEngine(new ImageLoaderEngine());
					callPicture.forResult(10025);
				
			}
			
			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				try {
					AndPermission.defaultSettingDialog(ReplaceLiveCoverActivity.this, requestCode).show();
				} catch (Exception e) {
				}
				
			}
		}).checkPermission(this, 100, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		
	}
	
	@Override
	public void onClick(View v) {
		int resId = v.getId();

		if (resId == R.id.topaddchat_back) {
			finish();
		}else if (resId == R.id.yes_btn) {
			// Which source is decoded depends on the pending-upload and permission flags. Without
			// a change, confirming simply finishes.
			if (coverChanged) {
				if (isPendingUpload) {
					decodeCover(encodedCover);
				} else {
					if (needsPermissionRequest) {
						checkPermissions();
					} else {
						decodeCover(coverPath);
					}
				}
			} else {
				finish();
			}
		} else if (resId == R.id.choice_img) {
			checkPermissions();
		}
	}
	
	private void uploadCover(HashMap<String, String> params) {
		// Stops with a toast only when the map holds at most two entries and no cover bytes were
		// produced.
		if (params.size() <= 2 && coverBytes.length == 0) {
			CommonUtil.showToast(this, "未作任何修改！！！");
			return;
		}
		// The listener is registered before upload starts, so no callback is missed. The file name
		// is built from the current time and the device uid.
		loading();
		UploadManager2 manager = UploadManager2.getInstance();
		manager.setUploadListener(this);
		manager.upload(coverBytes, "" + (System.currentTimeMillis() + DeviceInfo.getInstance().getUid()), "roombg", ServerConfig.getUrl("/live/anchor/change_roombg"), params);
	}

	/**
	 * Returns null for a null Uri or an unrecognised scheme. A missing scheme or the file scheme
	 * gives the Uri's path. A content Uri is looked up through its DATA column, and the cursor is
	 * closed whether or not a row was found.
	 */
	public String getRealPathFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		String filePath = null;
		String scheme = uri.getScheme();
		if (scheme == null)
			filePath = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			filePath = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						filePath = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return filePath;
	}

	/**
	 * A result of 1 returns the clipped path, the server cover URL and the new status to the
	 * caller, then finishes. Any other result shows the server's message. A null parse shows a
	 * network failure toast, and an exception shows a retry toast.
	 */
	protected void handleUploadResponse(String msg) {
		LogUtil2.getInstance().debug(msg);
		try {
			Gson gson = new Gson();
            LiveStatusResponse mLiveStatusResponse = gson.fromJson(msg, LiveStatusResponse.class);
			if(mLiveStatusResponse!=null){
				if (mLiveStatusResponse.getResult() == 1) {
					Intent data = new Intent();
					data.putExtra("livebg", coverPath);
					data.putExtra("livebg_url", mLiveStatusResponse.getData().getRoombg());
					data.putExtra("bg_statue", mLiveStatusResponse.getData().getBg_statue());
					setResult(RESULT_OK, data);
					finish();
				}
				else
				{
					CommonUtil.showToast(this, mLiveStatusResponse.getMsg());
				}
			}
			else
			{
				CommonUtil.showToastWithAppContext(getResources().getString(R.string.fail_to_net));
			}
		} catch (Exception e) {
			CommonUtil.showToast(this, "更换失败，请重试");
		}
	}
	
	public void startPhotoClip(String path){
        Intent intent = new Intent(this, PhotoClipActivity.class);
        intent.putExtra("path",path );
        // The clip screen answers under request code 2, handled in onActivityResult.
        startActivityForResult(intent,2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10025 && resultCode == RESULT_OK) {
			selectedUris = PicturePickerUtils.obtainResult(data);
			// Each selected image gets its own clip screen, though the picker is limited to one
			// image. The path may be null if getRealPathFromUri cannot resolve it.
			for(Uri circleImage : selectedUris){
				startPhotoClip(getRealPathFromUri(circleImage));
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			coverChanged = true;
			// This path is what decodeCover receives on confirm and what is returned as "livebg"
			// on success.
			coverPath = data.getStringExtra("path");
			CommonUtil.loadImageCrossFade(this, coverPath, 0, coverImage);
		} else if (requestCode == 10026 && resultCode == RESULT_OK) {
			coverChanged = true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replacelive);
		settings = PreferenceHelper.getInstance(this, "file_settings");
		currentCover = getIntent().getStringExtra("live_replace");
		bgStatue = getIntent().getIntExtra("bg_statue",0);
		// The cover dialog appears whenever the "live_cover" preference is false or absent.
		if (!(Boolean)settings.get("live_cover", Boolean.FALSE)) {
			coverDialog = new CoverDialog(this);
			coverDialog.show();
		}
		initView();
	}

	@Override
	public void onUploadProgress(int progress) {
		// Progress and status updates are forwarded to messageHandler as messages 4 and 3, so they
		// are handled on the handler's thread.
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = progress;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void onUploadResult(int code, String msg) {
		// Closes the loading dialog and then posts the response string as message 2, with the
		// response code in arg1.
		dismissProgerssDialog();
		Message msg1 = Message.obtain();
		msg1.what = 2;
		msg1.arg1 = code;
		msg1.obj = msg;
		messageHandler.sendMessage(msg1);
	}

	@Override
	public void onUploadStatus(int what) {
		Message msg = Message.obtain();
		msg.what = 3;
		msg.arg1 = what;
		messageHandler.sendMessage(msg);
	}
}
