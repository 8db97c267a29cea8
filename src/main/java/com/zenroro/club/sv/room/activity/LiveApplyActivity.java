/*
 * Shows the three steps of a live-streaming application (real name, video check and WeChat/QQ),
 * each as a status button, plus an optional banner. onCreate draws the first states and the banner
 * from intent extras. Tapping a step that is not started opens that step's screen and sets
 * pendingCheck. When the activity resumes, onResume posts one check to "/live/anchor/check" and
 * redraws the buttons and banner from the reply.
 */
package com.zenroro.club.sv.room.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RollHeaderBannerView;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.http.MySignGirlResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.my.activity.FillinWechatQqActivity;
import com.zenroro.club.sv.my.activity.NewRealNameActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveApplyActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backButton;
    private RollHeaderBannerView bannerView;

    private TextView realNameButton, videoAuthButton, wechatQqButton;

    /**
     * Set by a tap on any step button and cleared in onResume before the check is sent, so each
     * return from a step sends one request and a plain resume sends none.
     */
    private boolean pendingCheck;

    /**
     * Posts the login params; on result 1 with data it shows a toast when the state is 1, then
     * redraws the banner and the three buttons. A network failure only shows a toast and leaves
     * the buttons as they were.
     */
    private void checkAnchorState(){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/anchor/check"), new RequestParams(params), new JsonResponseHandler(MySignGirlResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToast(LiveApplyActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                MySignGirlResponse data = (MySignGirlResponse) response;
                if(response.getResult() == 1){
                    // A result of 1 with null data changes nothing and shows no message.
                    if(data.getData() != null){
                        if(data.getData().getState() == 1){
                            CommonUtil.showToast(LiveApplyActivity.this, "恭喜你可以开播啦~");
                        }

                        showBanner(data.getData().getBanner());
                        updateStatus(data.getData().getRealname(), data.getData().getApprove(), data.getData().getQq());
                    }
                } else {
                    CommonUtil.showToast(LiveApplyActivity.this, response.getMsg());
                }
            }
        });
    }

    /**
     * The single banner is wrapped in a one-item list for the rolling view; a null banner turns
     * display off with setDisPlay(false).
     */
    private void showBanner(Banner banner){
        if(banner != null){
            List<Banner> result = new ArrayList<>();
            result.add(banner);
            bannerView.setDisPlay(true);
            bannerView.setSource(result);
            bannerView.startRoll();
        } else {
            bannerView.setDisPlay(false);
        }
    }

    /**
     * States 2 and 1 give a grey button labelled done or under review with no click handler. State
     * 0 gives the active style, "go verify" text for types 0 and 1, "go fill in" for type 2, and
     * makes this activity the click handler again. Other state values leave the button untouched.
     * Example: updateStatus(2, 0, 1) makes real name done, video tappable and WeChat/QQ under
     * review.
     */
    private void setupStatusButton(TextView button, int state, int type){
        if(state == 2){
            button.setBackgroundResource(R.drawable.shape_rect_corners_5_eaeaea);
            button.setText("已完成");
            button.setTextColor(getResources().getColor(R.color.black));
            // Removing the listener makes a finished or pending step inert, even though initView
            // attached listeners to all three buttons.
            button.setOnClickListener(null);
        } else if(state == 1){
            button.setBackgroundResource(R.drawable.shape_rect_corners_5_eaeaea);
            button.setText("审核中");
            button.setTextColor(getResources().getColor(R.color.black));
            button.setOnClickListener(null);
        } else if(state == 0){
            button.setBackgroundResource(R.drawable.btn_bg_selector);
            if(type == 0 || type == 1){
                button.setText("去认证");
            } else {
                button.setText("去填写");
            }
            button.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            button.setOnClickListener(this);
        }
    }

    /**
     * Types 0, 1 and 2 only choose the label text that setupStatusButton uses for state 0.
     */
    private void updateStatus(int realState, int videoState, int qqWechatState){
        setupStatusButton(realNameButton, realState, 0);
        setupStatusButton(videoAuthButton, videoState, 1);
        setupStatusButton(wechatQqButton, qqWechatState, 2);
    }

    public void initView() {

        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("直播申请");

        backButton = (RelativeLayout) findViewById(R.id.top_back);
        backButton.setOnClickListener(this);

        // Banner
        bannerView = (RollHeaderBannerView) findViewById(R.id.live_apply_banner);
        bannerView.setOnHeaderViewClickListener(new RollHeaderBannerView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(Banner banner, int index) {
                BannerClickHelper.onBannerClick(new WeakReference<>(LiveApplyActivity.this), banner, index);
            }
        });

        realNameButton = (TextView) findViewById(R.id.live_apply_real_name_btn);
        videoAuthButton = (TextView) findViewById(R.id.live_apply_video_auth_btn);
        wechatQqButton = (TextView) findViewById(R.id.live_apply_wechat_qq_btn);

        // These listeners are kept or removed by updateStatus, which onCreate calls right after
        // initView.
        realNameButton.setOnClickListener(this);
        videoAuthButton.setOnClickListener(this);
        wechatQqButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.live_apply_real_name_btn:
                // 实名认证
                pendingCheck = true;
                startActivity(new Intent(LiveApplyActivity.this, NewRealNameActivity.class));
                break;
            case R.id.live_apply_video_auth_btn:
                // 视频认证
                pendingCheck = true;
                // VerifyHelper starts the video check from this activity, and the flag set just
                // above makes onResume fetch the new state afterwards.
                VerifyHelper.startVerify(this);
                break;
            case R.id.live_apply_wechat_qq_btn:
                // 微信/QQ号
                pendingCheck = true;
                startActivity(new Intent(LiveApplyActivity.this, FillinWechatQqActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_apply);

        initView();

        // 获取直播申请的状态
        int realNameState = getIntent().getIntExtra("realname", 0);
        int videoState = getIntent().getIntExtra("approve", 0);
        int wechatState = getIntent().getIntExtra("qq", 0);

        // A missing banner extra gives null, which makes showBanner turn the banner off.
        Banner banner = (Banner) getIntent().getSerializableExtra("banner");
        showBanner(banner);

        // Missing status extras default to 0, which setupStatusButton treats as not started, so
        // all three buttons become tappable.
        updateStatus(realNameState, videoState, wechatState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingCheck){
            pendingCheck = false;
            // After returning from a step screen, the states are fetched again from the server
            // instead of kept from the intent.
            checkAnchorState();
        }
    }
}
