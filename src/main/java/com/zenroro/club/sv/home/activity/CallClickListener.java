/*
 * Click handler for a card's status button that sends the tap to one of three flows: verification,
 * entering a live room, or a permission check that leads to a call. It keeps the adapter and item
 * so that the permission callbacks can reach startCall once access is granted.
 */
package com.zenroro.club.sv.home.activity;

import android.Manifest;
import android.view.View;

import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.verify.helper.VerifyHelper;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;

class CallClickListener implements View.OnClickListener {
    final NewSpeedChatActivity.SpeedChatPagerAdapter adapter;
    final RecommendItem item;

    CallClickListener(NewSpeedChatActivity.SpeedChatPagerAdapter adapter, RecommendItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // A cached sex value of 2 always goes to verification, before the live and online checks;
        // bindItem labels the button to match.
        if (DeviceInfo.getInstance().getSex() == 2) {
            VerifyHelper.startVerify(adapter.activity);
            return;
        }

        if (item.getIsLive() == 1) {
            adapter.fetchRoomInfo(item.getUid() + "");
            return;
        }

        // The order follows bindItem's labels: video when fast_chat_video is 0, otherwise voice
        // when fast_chat_voice is 0. Request code 200 is not read by either listener.
        if (item.getOnline() == 1) {
            if (item.getFast_chat_video() == 0) {
                AndPermissionCheck check = new AndPermissionCheck(new VideoPermissionListener(this));
                check.checkPermission(adapter.activity, 200, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            } else if (item.getFast_chat_voice() == 0) {
                AndPermissionCheck check = new AndPermissionCheck(new AudioPermissionListener(this));
                check.checkPermission(adapter.activity, 200, Manifest.permission.RECORD_AUDIO);
            }
        } else {
            CommonUtil.showToast(AppContext.getContext(),
                    "该密友暂未在线"
            );
        }
    }
}
