/*
 * Composes a text post with up to nine pictures or one video, then uploads the media one file at a
 * time and publishes the post. Option screens for visibility and recommendation return under
 * request 100, the gallery under 188 and the video trimmer under 189, and each result updates the
 * fields read at publish time. On publish, prepareAndUpload sums the byte length of every item for
 * the progress bar and starts the chain at index 0. loadCurrentFileBytes, prepareUpload and
 * uploadFile send that one item, and uploadCallback posts each result to handler as what 2.
 * handleUploadResponse then records the returned URL and either uploads the next item or calls
 * publishDynamic. The upload fields currentIndex, uploadedBytes, currentFileSize, totalBytes,
 * uploadedUrls and mediaType are shared across these steps and are reset only by prepareAndUpload.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.UploadProgressDialog;
import com.zenroro.club.sv.base.ui.view.scrollview.FullyGridLayoutManager;
import com.zenroro.club.sv.bean.http.SweetCircleDetailResponse;
import com.zenroro.club.sv.bean.http.UploadFileResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.sweetcircle.adapter.SweetCircleMediaAdapter;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleTipsDialog;
import com.zenroro.club.sv.util.Base64Util;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.UploadManager2;
import com.zenroro.club.sv.videoauth.activity.VideoAuthPlayActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweetCirclePublicActivity extends BaseActivity implements OnClickListener {
	private View cancelButton, okButton;
	private EditText contentEditText;
	private RecyclerView mediaRecyclerView;
	/**
	 * The same list instance is given to the adapter and passed back to the gallery as
	 * preselection, so earlier picks stay checked when it reopens; picker and trimmer results
	 * replace its contents instead of appending.
	 */
	private List<LocalMedia> selectedMedia = new ArrayList<>();
	private SweetCircleMediaAdapter mediaAdapter;
	/**
	 * Passed to both the gallery and the adapter, so the picker and the add slot use the same
	 * limit of 9.
	 */
	private int maxSelectNum = 9;
	private int themeStyle;
	private View lookView, recommendView;
	private TextView lookText, recommendText;
	/**
	 * Both stay 0 until the options screen returns a choice, and are sent as "visible" and "recom"
	 * in publishDynamic.
	 */
	private int visibleType, recommendValue;
	private TextView tipsText;//推荐规则提示
	/**
	 * Holds the bytes of the item at currentIndex only; loadCurrentFileBytes refills it before
	 * each upload.
	 */
	private byte[] fileBytes;
	private UploadProgressDialog progressDialog;
	/**
	 * Either "video" or "pic", set from the first selected item in prepareAndUpload and sent as
	 * "type" in both the upload and the publish request.
	 */
	private String mediaType;
	/**
	 * Progress bookkeeping: totalBytes is the sum over all items, uploadedBytes the sum over items
	 * already confirmed, currentFileSize the length of the item in flight.
	 */
	private int currentIndex;
	private int uploadedBytes;
	private int currentFileSize;
	private int totalBytes;

	/**
	 * Opens the gallery for result 188, which onActivityResult handles; because selectedMedia is
	 * passed in, the picker returns the full new selection rather than only additions.
	 */
	private SweetCircleMediaAdapter.AddMediaListener addMediaListener = new SweetCircleMediaAdapter.AddMediaListener() {
		@Override
		public void onAddClick() {
			// 进入相册
			PictureSelector.create(SweetCirclePublicActivity.this)
					.openGallery(PictureMimeType.ofAll())
					.theme(themeStyle)// 主题样式设置 具体参考 values/styles
					.maxSelectNum(maxSelectNum)// 最大图片选择数量 int
					.minSelectNum(1)// 最小选择数量 int
					.imageSpanCount(4)// 每行显示个数 int
					.sex(DeviceInfo.getInstance().getSex())
					.selectionMode(3)// 选择模式
					.previewImage(true)// 是否可预览图片 true or false
					.previewVideo(true)// 是否可预览视频 true or false
					.enablePreviewAudio(false) // 是否可播放音频 true or false
					.isCamera(false)// 是否显示拍照按钮 true or false
					.isZoomAnim(true)// 图片列表点击 缩放效果 默认true
					.enableCrop(false)// 是否裁剪 true or false
					.compress(false)// 是否压缩 true or false
					.synOrAsy(true)//同步true或异步false 压缩 默认同步
					.glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
					.withAspectRatio(0, 0)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
					.hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
					.isGif(false)// 是否显示gif图片 true or false
					.freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
					.circleDimmedLayer(false)// 是否圆形裁剪 true or false
					.showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
					.showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
					.openClickSound(false)// 是否开启点击声音 true or false
					.selectionMedia(selectedMedia)// 是否传入已选图片 List<LocalMedia> list
					.minimumCompressSize(100)// 小于100kb的图片不压缩
					.forResult(188);//结果回调onActivityResult code
		}
	};
	/**
	 * One URL per successfully uploaded item, in selection order; publishDynamic reads it and
	 * prepareAndUpload clears it before each attempt.
	 */
	private List<String> uploadedUrls=new ArrayList<>();

	/**
	 * 返回时确认是否放弃发布
	 */
	@Override
	public void onBackPressed() {
		// Shares the cancel button's logic, so a non-empty draft always asks before closing.
		exitWithConfirm();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweet_circle_public);

		themeStyle = R.style.picture_default_style;
		initView();
		bindClickListeners();

		// The counter is written before the dialog is shown, so stored values 0 and 1 show the
		// tips and any value from 2 up skips them.
		PreferenceHelper prefenterceHelper = PreferenceHelper.getInstance(this, "file_settings");
		int count = (Integer) prefenterceHelper.get("sweet_circle_recommend_tips", 0);
		if (count < 2) {
			prefenterceHelper.put("sweet_circle_recommend_tips", ++count);
			//第前两次发布进入显示推荐规则提示
			SweetCircleTipsDialog tipsDialog = new SweetCircleTipsDialog(this);
			tipsDialog.show();
		}
	}

	/**
	 * 绑定监听器
	 */
	private void bindClickListeners() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		lookView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		tipsText.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and option screens fall through here, leaving the current selection
		// and options unchanged.
		if (resultCode == RESULT_OK) {
			// Both option screens share request code 100; the "type" extra they return (1 or 2, as
			// sent in onClick) decides which field and label to update.
			if (requestCode == 100) {
				// 可见范围 / 推荐选项
				int type = data.getIntExtra("type", 0);
				int value = data.getIntExtra("value", 0);
				String valueName = data.getStringExtra("value_name");
				if (type == 1) {
					visibleType = value;
					lookText.setText(valueName);
				} else if (type == 2) {
					recommendValue = value;
					recommendText.setText(valueName);
				}
			} else if (requestCode == 188) {
				// 图片选择结果回调
				List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
				for (LocalMedia media : selectList) {
					LogUtil2.getInstance().info(media.toString());
				}
				// Only the first returned item is checked: if it is a video, the selection is not
				// stored yet and the trimmed result from request 189 replaces it instead.
				if (selectList.size() > 0) {
					LocalMedia media = selectList.get(0);
					String pictureType = media.getPictureType();
					//选择视频时先进入视频裁剪
					if (pictureType.startsWith("video")) {
						Intent videoTrimIntent = new Intent(this, VideoTrimActivity.class);
						videoTrimIntent.putExtra("path", media.getPath());
						videoTrimIntent.putExtra("width", media.getWidth());
						videoTrimIntent.putExtra("height", media.getHeight());
						startActivityForResult(videoTrimIntent, 189);
						return;
					}
				}
				// Also reached with an empty result list, which clears the current selection.
				selectedMedia.clear();
				selectedMedia.addAll(selectList);
				mediaAdapter.setList(selectedMedia);
				mediaAdapter.notifyDataSetChanged();
			} else if (requestCode == 189) {
				// 视频裁剪结果回调
				String path = data.getStringExtra("path");
				// An empty path leaves the previous selection in place.
				if (!TextUtils.isEmpty(path)) {
					long duration = data.getLongExtra("duration", 0);
					int width = data.getIntExtra("width", 0);
					int height = data.getIntExtra("height", 0);
					// The trimmed clip is rebuilt with type "video/mp4", so prepareAndUpload
					// classifies it as video and uploadFile sends that mime type.
					LocalMedia media = new LocalMedia();
					media.setPictureType("video/mp4");
					media.setDuration(duration);
					media.setWidth(width);
					media.setHeight(height);
					media.setPath(path);
					selectedMedia.clear();
					selectedMedia.add(media);
					mediaAdapter.setList(selectedMedia);
					mediaAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Created on the thread that constructs the activity; what 1 calls prepareUpload, and what 2
	 * carries the status code and body posted by uploadCallback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 开始上传
				prepareUpload();
				break;
			}
			case 2: {
				// 上传结束
				String errorMsg = "响应码：" + msg.arg1 + ",响应信息：" + msg.obj + ",耗时：" + UploadManager2.getInstance().getElapsedTime() + "毫秒";
				LogUtil2.getInstance().debug(errorMsg);
				final String response = (String) msg.obj;
				handleUploadResponse(response);
				break;

			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initView() {
		cancelButton = findViewById(R.id.sweet_circle_public_cancel);
		okButton = findViewById(R.id.sweet_circle_public_ok);
		contentEditText = (EditText) findViewById(R.id.sweet_circle_public_content);
		contentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removed so that the setText and delete calls below do not re-enter
				// afterTextChanged; it is re-added at the end.
				contentEditText.removeTextChangedListener(this);
				boolean hasShow = false;
				// Over 10 lines, exactly one character is removed per change. With a collapsed
				// caret at index 5 inside the text, the character at index 4 (the one just typed)
				// is dropped; otherwise the last character is.
				if(contentEditText.getLineCount() > 10){//限制行数
					String etstring = s.toString();
					int curentIndex = contentEditText.getSelectionStart();
					// A caret at the end or with a selection takes the else branch, which drops
					// the final character, so selecting all and deleting is never blocked.
					if(curentIndex == contentEditText.getSelectionEnd() && curentIndex < etstring.length() && curentIndex >= 1)//只有在光标移动状态下才限制，在选择状态下不限制,防止不能全选删除
					{
						etstring = etstring.substring(0,curentIndex - 1) + etstring .substring(curentIndex);
					}else {
						etstring = etstring.substring(0,s.length() - 1);
					}
					contentEditText.setText(etstring);
					// After setText the caret is moved to the end of the shortened text.
					contentEditText.setSelection(contentEditText.getText().length());
					CommonUtil.showToastWithAppContext("字数已达上限");
				}else{
					int curentIndex = contentEditText.getSelectionEnd();
					// Deletes characters just before the caret, one at a time, until
					// StringUtil.counterChars reports at most 280 or the caret reaches 0. For
					// example, with a count of 285 and the caret at 290, it removes indices 289
					// down to 285 if each deletion lowers the count by one. hasShow keeps the
					// toast to once per edit.
					while (StringUtil.counterChars(s.toString()) > 280 && curentIndex > 0){//限制字数
						if(!hasShow){
							hasShow = true;
							CommonUtil.showToastWithAppContext("字数已达上限");
						}
						s.delete(curentIndex - 1, curentIndex);
						curentIndex --;
					}
					// The caret stays where the deletion stopped, not at the end of the text.
					contentEditText.setSelection(curentIndex);
				}
				contentEditText.addTextChangedListener(this);
			}
		});
		mediaRecyclerView = (RecyclerView) findViewById(R.id.sweet_circle_public_imgs);
		// Four columns, matching imageSpanCount(4) in the gallery.
		FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
		mediaRecyclerView.setLayoutManager(manager);
		mediaAdapter = new SweetCircleMediaAdapter(this, addMediaListener);
		mediaAdapter.setList(selectedMedia);
		mediaAdapter.setMaxSelectNum(maxSelectNum);
		mediaRecyclerView.setAdapter(mediaAdapter);
		mediaAdapter.setOnItemClickListener(new SweetCircleMediaAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// position indexes selectedMedia directly, since the adapter shows that same list.
				if (selectedMedia.size() > 0) {
					LocalMedia media = selectedMedia.get(position);
					int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
					switch (pictureType) {
					case 1:
						// 图片
						PictureSelector.create(SweetCirclePublicActivity.this)
								.themeStyle(themeStyle)
								.openExternalPreview(position, selectedMedia);
						break;
					case 2:
						// 视频
						if (!DoubleUtils.isFastDoubleClick()) {
                            Intent intent = new Intent(SweetCirclePublicActivity.this, VideoAuthPlayActivity.class);
                            intent.putExtra("path", media.getPath());
                            startActivity(intent);
                        }
						break;
					case 3:
						// 音频
						PictureSelector.create(SweetCirclePublicActivity.this).externalPictureAudio(media.getPath());
						break;
					}
				}
			}
		});

		lookView = findViewById(R.id.sweet_circle_public_look);
		recommendView = findViewById(R.id.sweet_circle_public_recommend);
		lookText = (TextView) findViewById(R.id.sweet_circle_public_look_content);
		recommendText = (TextView) findViewById(R.id.sweet_circle_public_recommend_content);
		tipsText = findViewById(R.id.sweet_circle_public_tips);
		// Only the trailing part is coloured, but the listener is on the whole TextView, so any
		// tap on it opens the tips dialog.
		tipsText.setText(Html.fromHtml("优质动态可获得官方推荐，获得更多粉丝！<font color='#ff346f'>如何获得推荐>></font>"));
	}

	private void dismissProgressDialog() {
		// progressDialog is null until showUploadProgress first runs.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sweet_circle_public_cancel: {
			exitWithConfirm();
			break;
		}
		case R.id.sweet_circle_public_ok: {
			// Both text and at least one media item are required; TextUtils.isEmpty only checks
			// length, so whitespace-only text passes.
			if (selectedMedia == null || selectedMedia.size() == 0 || TextUtils.isEmpty(contentEditText.getText())) {
                CommonUtil.showToastWithAppContext("文字或图片不能为空");
			} else {
				prepareAndUpload();
			}
			break;
		}
		case R.id.sweet_circle_public_look: {
			// The current value is sent so the options screen can mark it; its answer arrives
			// under request 100 with type 1.
			Intent lookIntent = new Intent(this, SweetCircleOptionsActivity.class);
			lookIntent.putExtra("type", 1);
			lookIntent.putExtra("value", visibleType);
			startActivityForResult(lookIntent, 100);
			break;
		}
		case R.id.sweet_circle_public_recommend: {
			Intent recommendIntent = new Intent(this, SweetCircleOptionsActivity.class);
			recommendIntent.putExtra("type", 2);
			recommendIntent.putExtra("value", recommendValue);
			startActivityForResult(recommendIntent, 100);
			break;
		}
		case R.id.sweet_circle_public_tips: {
			//发布前前显示推荐规则提示
			SweetCircleTipsDialog tipsDialog = new SweetCircleTipsDialog(this);
			tipsDialog.show();
			break;
		}
		default:
			break;
		}
	}

	private void exitWithConfirm() {
		// Closes at once only when the text and the media list are both empty; otherwise the
		// dialog lets the user keep editing or discard.
		if (TextUtils.isEmpty(contentEditText.getText().toString()) && selectedMedia.size() <= 0) {
			CommonUtil.toggleSoftInput(false, this, contentEditText);
			finish();
		} else {
			final CommonDialog dialog = new CommonDialog(this);
			dialog.setMessage("确定放弃发布吗？");
			dialog.setNegativeButton("继续编辑", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton("放弃", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.toggleSoftInput(false, SweetCirclePublicActivity.this, contentEditText);
					finish();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 基本内容准备 和 提交
	 */
	private void prepareUpload() {
		// Runs for every item, from loadCurrentFileBytes and from handler message 1, so each
		// upload carries the login parameters plus device, version and mediaType.
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("deviceSystemName", "android");
		params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
		params.put("type", mediaType);
		uploadFile(params);
	}

	/**
	 * The dialog is created once and reused across publish attempts; this method only sets its
	 * message.
	 */
	private void showUploadProgress() {
		if (progressDialog == null) {
			progressDialog = new UploadProgressDialog(this);
		}
		progressDialog.setMessage("正在上传...");
	}

	private void uploadFile(HashMap<String, String> params) {
		if (params.size() <= 2 && (fileBytes.length == 0)) {
			CommonUtil.showToast(this, "未作任何修改！！！");
			return;
		}
		// Kept so that handleUploadResponse can add this item's size to uploadedBytes once the
		// server confirms it.
		currentFileSize = fileBytes.length;
		LogUtil2.getInstance().debug("fileBytes:" + fileBytes.length);
		UploadManager2 instance = UploadManager2.getInstance();
		instance.setUploadListener(uploadCallback);
		// The mime type comes from the item at currentIndex, and the last argument is 60 * 1000,
		// i.e. 60000.
		instance.upload(fileBytes, (System.currentTimeMillis() + DeviceInfo.getInstance().getUid()) + "", "file", ServerConfig.getUploadUrl(), params, selectedMedia.get(currentIndex).getPictureType(), 60 * 1000);
	}

	/**
	 * On any exception the dialog is dismissed and no upload call is made, so the chain stops at
	 * this item.
	 */
	private void loadCurrentFileBytes() {
		if (selectedMedia != null && selectedMedia.size() > 0) {
			try {
				String picPath = selectedMedia.get(currentIndex).getPath();
				fileBytes = Base64Util.decode(picPath);
				prepareUpload();
			} catch (Exception ex) {
				CommonUtil.showToastWithAppContext("文件读取失败");
				LogUtil2.getInstance().error(ex);
				dismissProgressDialog();
			}
		}
	}

	private UploadManager2.UploadListener uploadCallback = new UploadManager2.UploadListener() {
		@Override
		public void onUploadProgress(int progress) {
			// Treats progress as bytes of the current file sent. With items of 300 and 700 bytes,
			// totalBytes is 1000; after the first succeeds uploadedBytes is 300, so progress 350
			// on the second shows (300 + 350) * 100 / 1000 = 65.
			int totalUploadedBytes = uploadedBytes + progress;
			int displayProgress = (int) (totalUploadedBytes * 100f / totalBytes);
			progressDialog.setProgress(displayProgress);
		}

		@Override
		public void onUploadResult(int statusCode, String errorResponse) {
			// All upload results arrive through this callback, because onUploadStatus does nothing. The
			// status code and body are posted to the handler as what 2, so the body is parsed on
			// the main thread.
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = statusCode;
			msg.obj = errorResponse;
			handler.sendMessage(msg);
		}

		@Override
		public void onUploadStatus(int statusCode) {
		}


	};

	/**
	 * A body that Gson cannot parse throws into the catch block, which dismisses the dialog and
	 * asks the user to retry.
	 */
	protected void handleUploadResponse(String response) {
		if (handler != null) {
			handler.removeMessages(4);
		}
		try {
			Gson gson = new Gson();
			UploadFileResponse uploadResponse = gson.fromJson(response, UploadFileResponse.class);
			if (uploadResponse != null) {
				// A result other than 1 shows the server message and falls through to dismiss the
				// dialog, with no further uploads.
				if (uploadResponse.getResult() != 1) {
					CommonUtil.showToastWithAppContext(uploadResponse.getMsg());
				} else {
					// Bookkeeping is updated before currentIndex advances, so the progress base
					// for the next item includes this one.
					uploadedBytes += currentFileSize;
					uploadedUrls.add(uploadResponse.getData());
					//重置当前上传索引到下一个
					if (++currentIndex < selectedMedia.size()) {
						loadCurrentFileBytes();
						return;
					}
					if (uploadedUrls != null || uploadedUrls.size() == selectedMedia.size()) {
						//所有文件上传完成，发布动态
						publishDynamic();
						return;
					}
				}
			}
			// Reached when parsing yields null or the server rejects the item; selection and
			// uploadedUrls stay as they are until the next tap resets them.
			dismissProgressDialog();
		} catch (Exception e) {
			dismissProgressDialog();
			CommonUtil.showToast(this, "提交失败，请重试");
		}
	}

	/**
	 * Runs after the last item has uploaded; the progress dialog stays open until this request
	 * returns.
	 */
	private void publishDynamic() {
		HashMap<String, String> params = CommonUtil.getLoginParams();
		params.put("type", mediaType);
		params.put("content", contentEditText.getText().toString());
		// For pictures the URLs are joined with "|" and the trailing separator cut off, so [a, b,
		// c] becomes "a|b|c"; a video post sends only the first URL.
		if(mediaType.equals("pic")){
			StringBuilder sb = new StringBuilder();
			for(String url:uploadedUrls){
				sb.append(url).append("|");
			}
			params.put("imgs", sb.substring(0, sb.length() - 1));
		}else{
			params.put("video", uploadedUrls.get(0));
		}
		params.put("visible", visibleType + "");
		params.put("recom", recommendValue + "");

		// The response is parsed into SweetCircleDetailResponse, which onSuccess casts back when
		// the result is 1.
		String url = ServerConfig.getUrl("/feed/dynamic/add");
		HttpRequestHelper.post(url, new RequestParams(params), new JsonResponseHandler(SweetCircleDetailResponse.class) {
			@Override
			public void onFailure(java.lang.Throwable error) {
				dismissProgressDialog();
				CommonUtil.showToast(getApplicationContext(), getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				dismissProgressDialog();
				// On success the new post is handed back to the caller under "new_dynamic" with
				// RESULT_OK before the screen closes.
				if (response.getResult() == 1) {
					CommonUtil.showToastWithAppContext("动态已发布");
					//return result
					SweetCircleDetailResponse baseResponse = (SweetCircleDetailResponse) response;
					Intent intent = new Intent();
					intent.putExtra("new_dynamic", baseResponse.getData());
					setResult(RESULT_OK, intent);
					finish();
				} else if (response.getResult() == -10009) {
					final CommonDialog dialog = new CommonDialog(SweetCirclePublicActivity.this);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("通过实名认证后，才可发布动态，快去认证吧~");
					dialog.setPositiveButton("去认证", new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent iRealName = new Intent(SweetCirclePublicActivity.this, NewRealNameActivity.class);
							startActivity(iRealName);
							dialog.dismiss();
							finish();
						}
					});
					dialog.setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

						}
					});
					dialog.show();
				} else if (response.getResult() == -10050) {
					final CommonDialog dialog = new CommonDialog(SweetCirclePublicActivity.this);
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage("你的实名认证正在审核中，通过后即可发布动态。");
					dialog.setPositiveButton("知道了", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else {
					CommonUtil.showToast(getApplicationContext(), response.getMsg());
				}
			};
		});
	}

	/**
	 * The first pass decodes every item only to total their lengths as the progress denominator;
	 * null results add nothing, and any exception aborts before anything is uploaded.
	 */
	private void prepareAndUpload() {
		if (selectedMedia != null && selectedMedia.size() > 0) {
			showUploadProgress();
			String picPath;
			int maxLength = 0;
			for (int i = 0; i < selectedMedia.size(); i++) {
				try {
					LocalMedia media = selectedMedia.get(i);
					// mediaType is taken from the first item only; a video selection reaches here
					// as a single trimmed item.
					if (i == 0) {
						if (media.getPictureType().startsWith("video")) {
							mediaType = "video";
						} else {
							mediaType = "pic";
						}
					}
					picPath = media.getPath();
					byte[] bytes = Base64Util.decode(picPath);
					if (bytes != null) {
						maxLength += bytes.length;
					}
				} catch (Exception ex) {
					CommonUtil.showToastWithAppContext("文件读取失败");
					LogUtil2.getInstance().error(ex);
					dismissProgressDialog();
					return;
				}
			}
			totalBytes = maxLength;
			LogUtil2.getInstance().debug("mMaxLength:" + totalBytes);
			// All counters and the URL list are reset, so a retry after a failure starts again
			// from the first item.
			uploadedBytes = 0;
			currentFileSize = 0;

			currentIndex = 0;

			uploadedUrls.clear();
			loadCurrentFileBytes();
		} else {
			CommonUtil.showToastWithAppContext("请添加");
		}
	}
}
