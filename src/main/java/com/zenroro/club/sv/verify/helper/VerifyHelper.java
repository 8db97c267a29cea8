package com.zenroro.club.sv.verify.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.GetAuthInfoResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.videoauth.activity.VideoAuthActivity;
import com.zenroro.club.sv.videoauth.activity.VideoAuthResultActivity;
import com.wealove.chat.R;

/**
 * Entry to video verification. It asks /live/approve/get for the user's state: with nothing sent
 * yet (-2) the submit screen opens with the demo picture and video, otherwise the result screen
 * shows the state (1 approved, 0 under review, -1 rejected with its reason).
 */
public class VerifyHelper {

    private VerifyHelper() {
    }

    public static void startVerify(final Context context) {
        HttpRequestHelper.post(ServerConfig.getUrl("/live/approve/get"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(GetAuthInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToastWithAppContext(context.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        GetAuthInfoResponse authResponse = (GetAuthInfoResponse) response;
                        if (response.getResult() != 1 || authResponse.getData() == null) {
                            CommonUtil.showToastWithAppContext(response.getMsg());
                            return;
                        }
                        GetAuthInfoResponse.AuthInfo info = authResponse.getData();
                        Intent intent;
                        if (info.getState() == -2) {
                            intent = new Intent(context, VideoAuthActivity.class);
                        } else {
                            intent = new Intent(context, VideoAuthResultActivity.class);
                            intent.putExtra("state", info.getState());
                            intent.putExtra("userUrl", info.getImg_url());
                            intent.putExtra("userVideo", info.getVideo_url());
                            intent.putExtra("denyReason", info.getDeny_reason());
                        }
                        intent.putExtra("demoUrl", info.getDemo_img_url());
                        intent.putExtra("demoVideo", info.getDemo_video_url());
                        Context starter = context;
                        while (!(starter instanceof Activity) && starter instanceof ContextWrapper
                                && ((ContextWrapper) starter).getBaseContext() != null) {
                            starter = ((ContextWrapper) starter).getBaseContext();
                        }
                        if (!(starter instanceof Activity)) {
                            starter = context;
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        starter.startActivity(intent);
                    }
                });
    }
}
