/*
 * Shows the result of the user's video verification and, while it is pending or approved, previews
 * the submitted photo and the video's first frame. onCreate reads the state and URLs from the
 * launching intent, binds views, and lets updateStateView pick the layout for that state. When a
 * pending state arrives without demo URLs, loadAuthInfo fetches them from the server and
 * applyAuthInfo refreshes the preview. The video thumbnail comes from FrameExtractor, which
 * retries on a background thread and hands the decoded frame to the main-thread handler through
 * the shared volatile firstFrame field. The destroyed flag, set in onDestroy, stops both the retry
 * loop and the thumbnail update.
 */
package com.zenroro.club.sv.videoauth.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.imageview.RoundedImageView;
import com.zenroro.club.sv.bean.http.GetAuthInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoAuthResultActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout topBackLayout;
    private TextView topTitle;

    // 上传结果 层
    private LinearLayout resultLayout;
    private ImageView resultImage;
    private TextView resultTips;
    private RoundedImageView previewPicture;
    private RoundedImageView previewVideo;
    private ImageView pictureSuccessIcon;
    private ImageView previewVideoSuccessIcon;
    private ImageView previewVideoPlayIcon;
    private ImageView pictureTipsImage;
    private ImageView previewVideoTipsImage;
    /**
     * Verification state from the "state" extra: 1 approved, 0 pending, -1 rejected; -2 when the
     * extra is absent.
     */
    private int authState;
    private String demoImageUrl;
    private String demoVideoUrl;

    // 审核失败原因
    private RelativeLayout failLayout;
    private TextView failReason;
    private String denyReason;

    private TextView resultButton;
    private RelativeLayout authenticationBtn;
    private String userImageUrl;
    private String userVideoUrl;
    /**
     * Failed extraction attempts in the current run, capped at 300 by FrameExtractor and reset to
     * 0 by the handler once a frame arrives.
     */
    private int frameRetryCount;
    /**
     * Written by the extractor thread and read by the handler and onDestroy, hence volatile;
     * non-null also ends the extractor loop.
     */
    private volatile Bitmap firstFrame;
    private FrameExtractor frameExtractor;
    private volatile boolean destroyed;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and can touch
     * views; the message content is ignored and the frame is read from firstFrame.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(firstFrame!=null&&!destroyed) {
                frameRetryCount=0;//抽取成功重置次数
                //获得一帧数据后立即更新控件显示图片
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG bytes because Glide is given a byte array rather
                // than the Bitmap itself.
                firstFrame.compress(Bitmap.CompressFormat.PNG, 100, baos);
                //取V的第一帧作为缩略图
                Glide.with(VideoAuthResultActivity.this).load(baos.toByteArray()).apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(previewVideo);
            }
        }
    };

    public void initView() {
        topBackLayout = (RelativeLayout) findViewById(R.id.top_back);
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText(getString(R.string.my_auth));
        authenticationBtn = (RelativeLayout) findViewById(R.id.authentication_btn);
        authenticationBtn.setOnClickListener(this);

        resultLayout = (LinearLayout) findViewById(R.id.video_auth_result_layout);
        resultImage = (ImageView) findViewById(R.id.video_auth_result_img);
        resultTips = (TextView) findViewById(R.id.video_auth_result_tips);
        previewPicture = (RoundedImageView) findViewById(R.id.video_auth_result_preview_picture);
        previewVideo = (RoundedImageView) findViewById(R.id.video_auth_result_preview_v);
        pictureSuccessIcon = (ImageView) findViewById(R.id.video_auth_result_preview_picture_success);
        pictureTipsImage = (ImageView) findViewById(R.id.video_auth_result_preview_picture_tips_img);
        previewVideoSuccessIcon = (ImageView) findViewById(R.id.video_auth_result_preview_v_success);
        previewVideoTipsImage = (ImageView) findViewById(R.id.video_auth_result_preview_v_tips_img);
        previewVideoPlayIcon = (ImageView) findViewById(R.id.video_auth_result_preview_v_play);

        failLayout = (RelativeLayout) findViewById(R.id.video_auth_result_fail);
        failReason = (TextView) findViewById(R.id.video_auth_result_fail_reason);
        resultButton = (TextView) findViewById(R.id.video_auth_result_btn);
    }

    /**
     * Sets RESULT_OK before the default back handling, so the caller gets a result only when
     * leaving by back press.
     */
    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    private void finishWithResult() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The header back view finishes without setting a result. The authentication button opens
     * VideoAuthActivity on top of this screen, while the result button closes this screen first;
     * both pass the demo URLs on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.authentication_btn:
                Intent intent=new Intent(this, VideoAuthActivity.class);
                intent.putExtra("demoUrl", demoImageUrl);
                intent.putExtra("demoVideo", demoVideoUrl);
                startActivity(intent);
                break;
            case R.id.video_auth_result_btn:
                finish();
                Intent intent1=new Intent(this, VideoAuthActivity.class);
                intent1.putExtra("demoUrl", demoImageUrl);
                intent1.putExtra("demoVideo", demoVideoUrl);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_auth_result_layout);
        // A missing state falls to -2, which matches no case in updateStateView, so the views keep
        // their layout defaults.
        authState = getIntent().getIntExtra("state", -2);
        demoImageUrl = getIntent().getStringExtra("demoUrl");
        demoVideoUrl = getIntent().getStringExtra("demoVideo");
        userImageUrl = getIntent().getStringExtra("userUrl");
        userVideoUrl = getIntent().getStringExtra("userVideo");
        denyReason = getIntent().getStringExtra("denyReason");
        initView();
        setupViews();
        updateStateView(authState, denyReason);
        // Only a pending state with no demo image URL triggers a server fetch; approved and
        // rejected screens use the intent extras as given.
        if (authState == 0) {
            if (TextUtils.isEmpty(demoImageUrl)) {
                loadAuthInfo();
            }
        }
    }

    @Override
    protected void onDestroy() {
        destroyed=true;
        super.onDestroy();
        if(firstFrame!=null&&!firstFrame.isRecycled()) {
            firstFrame.recycle();
        }
        handler.removeCallbacks(frameExtractor);
    }

    /**
     * Replaces the demo and user URLs with those from the server and reloads the preview; the
     * state and sample arguments are not stored.
     */
    private void applyAuthInfo(String demoImageUrl, String demoVideoUrl, int state, String sampleImageUrl, String sampleVideoUrl, String userImageUrl, String userVideoUrl) {
        this.demoImageUrl = demoImageUrl;
        this.demoVideoUrl = demoVideoUrl;
        this.userImageUrl = userImageUrl;
        this.userVideoUrl = userVideoUrl;
        loadPreview();
    }

    private void loadAuthInfo() {
        loading();
        RequestParams params = new RequestParams(CommonUtil.getLoginParams());
        // Posts the login parameters to the approval endpoint; the dialog from loading() is
        // dismissed in both callbacks.
        HttpRequestHelper.post(ServerConfig.getUrl("/live/approve/get"), params, new JsonResponseHandler(GetAuthInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                VideoAuthResultActivity.this.dismissProgerssDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                VideoAuthResultActivity.this.dismissProgerssDialog();
                GetAuthInfoResponse response1 = (GetAuthInfoResponse) response;
                // A result other than 1 or a missing data object shows the server message as a
                // toast and leaves the current URLs unchanged.
                if (response == null || response.getResult() != 1 || response1.getData() == null) {
                    CommonUtil.showToast(VideoAuthResultActivity.this.getApplicationContext(), response.getMsg());
                } else {
                    // The response's demo URLs fill the demo and sample parameters, and its
                    // img_url and video_url fill the user URL parameters.
                    applyAuthInfo(response1.getData().getDemo_img_url(), response1.getData().getDemo_video_url(), response1.getData().getState(),
                            response1.getData().getDemo_img_url(), response1.getData().getDemo_video_url(),
                            response1.getData().getImg_url(), response1.getData().getVideo_url());
                }
            }
        });
    }

    /**
     * Must run after initView because it uses the bound views; it also creates frameExtractor,
     * which loadPreview starts.
     */
    private void setupViews() {
        frameExtractor=new FrameExtractor();
        topBackLayout.setOnClickListener(this);
        resultButton.setOnClickListener(this);
        // Default images sit in both previews until the user's photo or the video frame replaces
        // them.
        Glide.with(this).load(R.drawable.default_newblogface).into(previewPicture);
        Glide.with(this).load(R.drawable.default_newblogface).into(previewVideo);
    }

    /**
     * Approved and pending states show the preview layout and load previews, differing in success
     * icons versus tip images and the play button; rejected hides the previews and shows the fail
     * panel with the reason when one is given.
     */
    private void updateStateView(int state, String reason) {
        switch (state) {
            case 1: {
                resultImage.setImageDrawable(getResources().getDrawable(R.drawable.video_auth_success));
                resultTips.setText(getString(R.string.video_auth_tips_success));
                // Only the approved state makes the authentication button visible.
                authenticationBtn.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                pictureSuccessIcon.setVisibility(View.VISIBLE);
                pictureTipsImage.setVisibility(View.GONE);
                previewVideoSuccessIcon.setVisibility(View.VISIBLE);
                previewVideoTipsImage.setVisibility(View.GONE);
                previewVideoPlayIcon.setVisibility(View.GONE);
                loadPreview();
                break;
            }

            case 0: {
                resultImage.setImageDrawable(getResources().getDrawable(R.drawable.video_auth_ing));
                resultTips.setText(getString(R.string.video_auth_tips6));
                failLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                pictureSuccessIcon.setVisibility(View.GONE);
                pictureTipsImage.setVisibility(View.VISIBLE);
                previewVideoSuccessIcon.setVisibility(View.GONE);
                previewVideoTipsImage.setVisibility(View.VISIBLE);
                previewVideoPlayIcon.setVisibility(View.VISIBLE);
                // Opens the player only when userVideoUrl is non-empty. The player receives
                // userVideoUrl as "path".
                previewVideoPlayIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!TextUtils.isEmpty(userVideoUrl)) {
                            Intent intent=new Intent(VideoAuthResultActivity.this, VideoAuthPlayActivity.class);
                            intent.putExtra("path", userVideoUrl);
                            startActivity(intent);
                        }

                    }
                });
                loadPreview();
                break;
            }

            // An empty reason leaves the fail text at whatever the layout holds.
            case -1: {
                resultImage.setImageDrawable(getResources().getDrawable(R.drawable.video_auth_fail));
                resultTips.setText(getString(R.string.video_auth_tips_fail));
                if (!TextUtils.isEmpty(reason)) {
                    failReason.setText(reason);
                }
                failLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            }

            default:
                break;
        }


    }

    /**
     * Each call with a video URL starts a new thread on the same FrameExtractor; once firstFrame
     * is set, later threads exit their loop at once. For a pending state fetched from the server
     * this runs twice: once from updateStateView and again from applyAuthInfo.
     */
    private void loadPreview() {
        if(!TextUtils.isEmpty(userImageUrl)) {
            LogUtil2.getInstance().error("photoUrl:" + userImageUrl);
            Glide.with(this).load(userImageUrl).into(previewPicture);
        }
        if(!TextUtils.isEmpty(userVideoUrl)){
            new Thread(frameExtractor).start();//放到线程里面去抽取帧
        }
    }
    /**
     * Repeatedly opens the user's video with MediaMetadataRetriever until a first frame decodes,
     * the activity is destroyed, or 300 attempts fail.
     */
    private class FrameExtractor implements Runnable{
        @Override
        public synchronized void run() {
            while (frameRetryCount<300&&!destroyed&&firstFrame==null) {//重试次数300*50ms(15秒)，或者关闭界面就结束
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    // An empty header map is passed so the data source is opened as a remote URL.
                    mmr.setDataSource(userVideoUrl, new HashMap());
                    // getFrameAtTime(0) asks for the frame nearest to time zero; it may return
                    // null, which counts as a failed attempt.
                    firstFrame = mmr.getFrameAtTime(0);// 抽取第一帧
                } catch (IllegalArgumentException e) {
                } catch (RuntimeException e) {
                    LogUtil2.getInstance().error(e);
                } finally {
                    try {
                        // Released after every attempt whether or not it succeeded, since each
                        // loop pass creates a new retriever.
                        mmr.release();
                    } catch (RuntimeException | IOException e) {
                    }
                }
                // On success the loop ends because firstFrame is no longer null, and the handler
                // shows the frame.
                if (firstFrame != null) {
                    handler.sendEmptyMessage(0);
                } else {
                    try {
                        // With 300 attempts and a 50 ms pause, the loop waits about 15 seconds
                        // plus decoding time before giving up, e.g. a URL that never becomes
                        // readable stops after attempt 300.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.e("sym","videoUrl:"+userVideoUrl+",mFirstBitmap:"+firstFrame);
                    frameRetryCount++;
                }
            }
        }
    }
}
