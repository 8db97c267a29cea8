/*
 * Starts the mission flow. requestMission refuses to run while a live-room float window or an
 * audio/video overlay is showing, and otherwise posts the login parameters to the mission
 * endpoint. On success with tips, it checks camera and microphone access before opening
 * MissionActivity with those tips. A static flag keeps a second request from being sent while one
 * is still in flight, and server errors appear either as a dismissable dialog or as a toast.
 */
package com.zenroro.club.sv.mission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.MissionResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.mission.activity.MissionActivity;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.device.CameraUtil;
import com.zenroro.club.sv.util.device.MicUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MissionTipsHelper {

    /**
     * Shared by all callers; set just before the post and cleared first thing in both response
     * handlers, so repeated taps during a request are ignored.
     */
    private static  boolean requesting=false;

    /**
     * 请求约聊
     */
    public static void requestMission(final WeakReference<Context>contextRef){
        //判断是否正在看直播
        if (RoomState.getInstance().isFloatWindowShown()){
            CommonUtil.showToast(contextRef.get(),"你正在看直播，无法使用约聊");
            return;
        }else if (AvChatCache.getInstance().isOverlayShowing()){
            CommonUtil.showToast(contextRef.get(),"你正在音视频中，无法使用约聊");
            return;
        }
        // Checked after the state checks, so those refusal toasts still appear while a request is
        // pending.
        if (requesting){
            return;
        }
        requesting=true;
        HashMap<String, String> maps = CommonUtil.getLoginParams();
        RequestParams params = new RequestParams(maps);
        HttpRequestHelper.post(ServerConfig.getUrl("/social/mission/"), params, new JsonResponseHandler(MissionResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                // Cleared before anything else so a failure never leaves the flag set; the toast
                // is skipped when the context has been collected.
                requesting=false;
                super.onFailure(arg0);
                Context context = contextRef.get();
                if (context != null) {
                    CommonUtil.showToast(context, context.getString(R.string.fail_to_net));
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                requesting=false;
                // Result 1 with a non-empty tips array continues to the permission step; result 1
                // without tips ends with nothing shown.
                if (response.getResult()==1){
                    MissionResponse mResponse=(MissionResponse)response;
                    if(mResponse.getData()!=null&&mResponse.getData().getTips_content()!=null
                            &&mResponse.getData().getTips_content().length>0){
                        checkPermissionsAndStart(contextRef,mResponse.getData().getTips_content(),mResponse.getData().getTips_chatting());
                    }

                }else if(response.getResult()==-3){
                    // Result -3 shows the server message in a dialog; if building or showing it
                    // throws, the same message falls back to a toast.
                    try {
                        final CommonDialog dialog = new CommonDialog(contextRef.get());
                        dialog.setMessage(response.getMsg());
                        dialog.setPositiveButton("知道了", new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil2.getInstance().error(e);
                        CommonUtil.showToast(contextRef.get(), response.getMsg());
                    }
                }else{
                    CommonUtil.showToast(contextRef.get(), response.getMsg());
                }
            }

        });
    }

    /**
     * Passes the tips array and the chatting text as extras named tips_content and tips_chatting
     * for MissionActivity to read.
     */
    private static void startMissionActivity(WeakReference<Context>contextRef,
                                             String[] tipsContents,String chatting) {
        Intent intent = new Intent(contextRef.get(), MissionActivity.class);
        intent.putExtra("tips_content", tipsContents);
        intent.putExtra("tips_chatting",chatting);
        contextRef.get().startActivity(intent);
    }

    private static void checkPermissionsAndStart(final WeakReference<Context> contextRef,
                                                 final String[] tipsContents, final String chatting) {
        // Below API 23 there are no runtime permissions, so the code probes whether camera and
        // microphone are usable and reports the first unusable one.
        if (Build.VERSION.SDK_INT < 23) {
            if (!CameraUtil.isAvailable(contextRef.get())) {
                CommonUtil.showToast(contextRef.get(), "您的相机不可用,请检查相机是否被禁用");
            } else if (!MicUtil.isAvailable(contextRef.get())) {
                CommonUtil.showToast(contextRef.get(), "您的麦克风不可用,请检查麦克风是否被禁用");
            } else {
                startMissionActivity(contextRef,tipsContents,chatting);
            }
        } else {
            // On API 23 and above, CAMERA and RECORD_AUDIO are requested together under request
            // code 100; a denial opens the permission settings dialog instead of the activity.
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    startMissionActivity(contextRef,tipsContents,chatting);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    com.yanzhenjie.permission.AndPermission.defaultSettingDialog(contextRef.get()).show();
                }
            }).checkPermission(contextRef.get(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
    }


}
