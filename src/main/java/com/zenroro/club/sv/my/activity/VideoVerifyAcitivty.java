/*
 * Shows a profile picture and a verification video for one user, with buttons to play that video,
 * start verification, or close the screen. onCreate reads the intent extras "userimg", "path" and
 * "isver" into fields, binds the views and loads the picture with Glide. A single onClick then
 * acts on those fields, choosing the action by the id of the clicked view.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.zenroro.club.sv.videoauth.activity.VideoAuthPlayActivity;
import com.wealove.chat.R;

public class VideoVerifyAcitivty extends BaseActivity implements View.OnClickListener{
    private RelativeLayout closeLayout;
    private RelativeLayout verifyButton;
    private ImageView startVideoButton;
    private ImageView userImage;
    private String userImageUrl;

    /**
     * Holds the "path" extra, which is passed on unchanged to the playback screen under the same
     * key.
     */
    private String videoPath;
    /**
     * 0 means not yet verified and shows the verify button; any other value hides it.
     */
    private int verifiedState;

    @Override
    public void onClick(View v) {
        // The activity is the listener for all three clickable views, so the view id decides the
        // action; other ids do nothing.
        switch (v.getId()){
            case R.id.starVerfy_btn:
                VerifyHelper.startVerify(this);
                break;
            case R.id.top_close:
                finish();
                break;
            case R.id.user_start_video:
                // Playback starts only when the path is not an empty string.
                if(startVideoButton != null && !"".equals(videoPath)){
                    Intent intent = new Intent(this, VideoAuthPlayActivity.class);
                    intent.putExtra("path", videoPath);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoahcation_layout);
        userImage= (ImageView) findViewById(R.id.user_img);
        closeLayout = (RelativeLayout) findViewById(R.id.top_close);
        startVideoButton = (ImageView) findViewById(R.id.user_start_video);
        RelativeLayout titleMenu = (RelativeLayout) findViewById(R.id.verfy_title_menu);
        this.verifyButton = (RelativeLayout) findViewById(R.id.starVerfy_btn);
        this.verifyButton.setOnClickListener(this);

        userImageUrl = getIntent().getStringExtra("userimg");

        videoPath = getIntent().getStringExtra("path");
        // A missing "isver" extra reads as 0, so the screen then treats the user as unverified and
        // shows the button.
        verifiedState = getIntent().getIntExtra("isver", 0);
        if(verifiedState == 0){
            this.verifyButton.setVisibility(View.VISIBLE);
        }else {
            this.verifyButton.setVisibility(View.GONE);
        }

        startVideoButton.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        // With no URL, no load is made and the image view keeps its layout content.
        if(userImageUrl != null && !"".equals(userImageUrl)){
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(userImageUrl);

            // White shows while the picture loads, and the disk cache keeps the decoded image.
            requestBuilder.apply(new RequestOptions()
                    .placeholder(R.color.white)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.into(userImage);
        }
    }
}
