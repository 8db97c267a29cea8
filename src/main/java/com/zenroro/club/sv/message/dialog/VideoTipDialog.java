package com.zenroro.club.sv.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.wealove.chat.R;

/**
 * Reminder shown before a video chat starts: keep the chat decent. With "不再提示" ticked, the
 * setting "video_she_huang" in file_settings is turned off and the reminder is not shown again.
 * Callers go on with the chat in their dismiss listener.
 */
public class VideoTipDialog extends Dialog {
    private CheckBox noMoreBox;

    public VideoTipDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_tip);
        setCanceledOnTouchOutside(false);
        noMoreBox = (CheckBox) findViewById(R.id.video_tip_no_more);
        findViewById(R.id.video_tip_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noMoreBox.isChecked()) {
                    PreferenceHelper.getInstance(getContext(), "file_settings").put("video_she_huang", Boolean.FALSE);
                }
                dismiss();
            }
        });
    }
}
