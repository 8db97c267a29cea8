/*
 * Runs the account log-off screen, where the confirm button stays blocked until a 30-second
 * countdown ends and the agreement box is ticked. onCreate wires the clicks and starts
 * countdownHandler, which relabels the button once a second until countdown reaches zero. A
 * confirm tap that passes both checks opens a dialog, and its positive button calls requestLogout.
 * A result of 1 goes on to onClickQuit, which closes the screens above this one and opens the
 * login screen. onDestroy drops any countdown messages still pending.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 账号注销
 */
public class LogoutActivity extends BaseActivity implements View.OnClickListener {
    private ImageView choiceImage;       // 勾选状态图标
    private TextView logoutButton;      // 注销确认按钮
    private boolean agreementChecked = false;  // 用户是否已勾选同意协议
    /**
     * Only countdownHandler lowers this, and it stops at 0; onClick treats any value above 0 as
     * the agreement not yet read.
     */
    private int countdown = 30;         // 倒计时秒数

    // 倒计时处理Handler
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown == 0) {
                // 倒计时结束，恢复按钮状态
                logoutButton.setText("确认注销");
                return;
            }
            // 更新倒计时显示
            logoutButton.setText("确认注销（" + countdown + "）");
            countdown--;
            // 1秒后继续执行
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    };

    /**
     * 发起注销请求
     */
    private void requestLogout() {
        // Both callbacks call dismissProgerssDialog, so the loading state started here ends on
        // success and on failure alike.
        loading();
        // The request body is the shared login parameters with nothing added.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        String requestUrl = ServerConfig.getUrl("/user/log_off");
        // The reply is parsed with ToUserRoomInfoResponse, but only its result code and message
        // are read here.
        HttpRequestHelper.post(requestUrl, new RequestParams(params), new JsonResponseHandler(ToUserRoomInfoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgerssDialog();
                CommonUtil.showToastWithAppContext("你的网络不好，请稍候重试");
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgerssDialog();
                // Result 1 counts as success; any other code shows the server's own message and
                // leaves the user on this screen.
                if (response.getResult() == 1) {
                    onClickQuit(); // 注销成功后退出
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the give-up button both just close the screen without a request.
        switch (v.getId()) {
            case R.id.top_back:
            case R.id.tv_give_up:
                // 返回或放弃注销
                finish();
                break;
            case R.id.iv_choice:
                // 切换协议勾选状态
                if (!agreementChecked) {
                    agreementChecked = true;
                    choiceImage.setImageResource(R.drawable.choice_yes);
                } else {
                    agreementChecked = false;
                    choiceImage.setImageResource(R.drawable.choice_no);
                }
                break;
            case R.id.tv_logout:
                // 检查倒计时和协议勾选
                if (countdown > 0) {
                    CommonUtil.showToastWithAppContext("请认真阅读协议");
                } else if (!agreementChecked) {
                    CommonUtil.showToastWithAppContext("请阅读并勾选协议");
                } else {
                    // 弹出注销确认对话框
                    final CommonDialog logoutDialog = new CommonDialog(this);
                    logoutDialog.setMessage("是否确认注销");
                    logoutDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutDialog.dismiss(); // 取消注销
                        }
                    });
                    logoutDialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request starts, so only the
                            // loading state is shown while it runs.
                            logoutDialog.dismiss();
                            requestLogout(); // 确认注销
                        }
                    });
                    logoutDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onClickQuit() {
        // The base class's quit handling runs first; then the activities above this one are
        // finished, the login screen is started with a slide-in animation, and this screen closes
        // itself.
        super.onClickQuit();
        // 跳转至登录页
        ActivityStack.finishActivitiesAbove(this);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);

        TextView titleView = (TextView) findViewById(R.id.top_title);
        RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.top_back);
        backBtn.setOnClickListener(this);
        titleView.setText("账号注销");

        findViewById(R.id.tv_give_up).setOnClickListener(this);

        logoutButton = (TextView) findViewById(R.id.tv_logout);
        logoutButton.setOnClickListener(this);

        choiceImage = (ImageView) findViewById(R.id.iv_choice);
        choiceImage.setOnClickListener(this);

        // The first message is sent without delay, so the button shows "(30)" as soon as the
        // screen opens.
        countdownHandler.sendEmptyMessage(1); // 启动倒计时
    }

    @Override
    protected void onDestroy() {
        // Removing every pending message breaks the self-re-posting chain, so handleMessage stops
        // touching logoutButton after the screen is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
