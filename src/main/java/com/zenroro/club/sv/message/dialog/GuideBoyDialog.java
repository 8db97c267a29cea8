package com.zenroro.club.sv.message.dialog;

import android.app.Activity;
import android.view.View;

import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;

/**
 * The guide a male user gets in a chat (system tip 214): how to get a reply.
 */
public class GuideBoyDialog extends CommonDialog {

    public GuideBoyDialog(Activity activity) {
        super(activity);
        setTopTitle("聊天小技巧");
        setMessage("真诚的问候更容易得到回复：先看看TA的资料，从共同的兴趣聊起；送一份小礼物或发起语音通话，能更快拉近距离。");
        setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
