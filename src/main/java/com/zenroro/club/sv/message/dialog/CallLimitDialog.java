/*
 * A title-less dialog telling the user that a call cannot be made yet. The call type given at
 * construction picks the text: the video text for VIDEO, the audio text otherwise. Its one button
 * closes it.
 */
package com.zenroro.club.sv.message.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;

/**
 * 通话检查返回 12（还不能和对方通话，需要先成为蜜友）时的提示，按语音 / 视频说明。
 */
public class CallLimitDialog extends Dialog {
    private final AVChatType callType;

    public CallLimitDialog(Activity activity, AVChatType callType) {
        super(activity);
        this.callType = callType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_call_limit);
        TextView contentView = (TextView) findViewById(R.id.call_limit_content);
        // Any value other than VIDEO, including null, gets the audio text.
        contentView.setText(callType == AVChatType.VIDEO ? R.string.call_limit_video : R.string.call_limit_audio);
        findViewById(R.id.call_limit_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public AVChatType getCallType() {
        return callType;
    }
}
