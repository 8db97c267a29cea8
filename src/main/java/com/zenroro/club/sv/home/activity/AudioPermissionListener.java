/*
 * Permission callback for a voice call: when the microphone check passes, it has the click
 * listener's adapter start an audio call for that listener's item; when it is denied, it shows the
 * permission library's settings dialog.
 */
package com.zenroro.club.sv.home.activity;

import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

class AudioPermissionListener implements AndPermissionCheck.AndPermissionCheckListener {
    final CallClickListener callListener;

    AudioPermissionListener(CallClickListener callListener) {
        this.callListener = callListener;
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        AndPermission.defaultSettingDialog(callListener.adapter.activity).show();
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        callListener.adapter.startCall(AVChatType.AUDIO, callListener.item);
    }
}
