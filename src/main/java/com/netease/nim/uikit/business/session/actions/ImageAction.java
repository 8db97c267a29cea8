/*
 * Opens the system content picker for images on tap. When a result with this request code comes
 * back, it wraps the chosen URI in an ImageAttachment with an estimated server time and a
 * 10-second burn limit. It then sends this as a one-to-one custom message to the conversation's
 * account.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.wealove.chat.R;
import com.zenroro.club.sv.login.AppConfig;
import com.zenroro.club.sv.message.custom.attachment.ImageAttachment;

/**
 * Sends a picture chosen from the system's picker, as a burn-after-reading image message.
 */
public class ImageAction extends BaseAction {
    public static final int REQUEST_PICK_IMAGE = 0x1101;
    /** Seconds the receiver may look at the picture. */
    public static final int BURN_SECONDS = 10;

    public ImageAction() {
        super(R.string.input_panel_photo);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        getActivity().startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // InputPanel forwards every activity result to every action, so anything else is ignored:
        // results for other requests, cancelled picks and results without a URI.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Estimates server time as the server time last recorded plus the device uptime since it
        // was recorded. For example, serverTime 1000000 recorded at uptime 5000 gives 1003000 when
        // uptime reaches 8000.
        long serverNow = AppConfig.serverTime + SystemClock.elapsedRealtime() - AppConfig.serverTimeElapsed;
        ImageAttachment attachment = new ImageAttachment(data.getData().toString(), serverNow, BURN_SECONDS);
        sendMessage(MessageBuilder.createCustomMessage(getAccount(), SessionTypeEnum.P2P, attachment));
    }
}
