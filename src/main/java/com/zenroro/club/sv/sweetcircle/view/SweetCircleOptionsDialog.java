/*
 * The constructor sets the dialog at the bottom at full width. It shows either the delete row or
 * the hide and report rows, depending on whether uid matches the signed-in user.
 * setOnOptionClickListener then wires those three rows to one handler.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.wealove.chat.R;
import com.zenroro.club.sv.data.cache.DeviceInfo;

/**
 * The "more" menu of a moment, from the bottom: on one's own moment "删除", on another's
 * "不看TA的动态" and "举报"; "取消" closes it.
 */
public class SweetCircleOptionsDialog extends Dialog {

    public SweetCircleOptionsDialog(Activity activity, String uid) {
        super(activity, R.style.msDialogTheme);
        setContentView(R.layout.dialog_sweet_circle_item_options);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The device uid is turned into a string before the comparison, so a null uid counts as
        // another user's moment.
        boolean own = (DeviceInfo.getInstance().getUid() + "").equals(uid);
        findViewById(R.id.dialog_sweet_circle_item_options_delete).setVisibility(own ? View.VISIBLE : View.GONE);
        findViewById(R.id.dialog_sweet_circle_item_options_noun).setVisibility(own ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_sweet_circle_item_options_report).setVisibility(own ? View.GONE : View.VISIBLE);
        findViewById(R.id.dialog_sweet_circle_item_options_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * All three rows share one listener, so the handler tells them apart by view id. This dialog
     * does not dismiss itself after such a tap.
     */
    public void setOnOptionClickListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_sweet_circle_item_options_delete).setOnClickListener(listener);
        findViewById(R.id.dialog_sweet_circle_item_options_noun).setOnClickListener(listener);
        findViewById(R.id.dialog_sweet_circle_item_options_report).setOnClickListener(listener);
    }
}
