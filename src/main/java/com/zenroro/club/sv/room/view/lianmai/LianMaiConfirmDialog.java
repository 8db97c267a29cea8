/*
 * One dialog instance can be filled again and again. setContent and setData each set every part of
 * the view they touch, including visibility, and both then route through bindButtons. A button
 * given no listener falls back to dismissListener. A given listener replaces the dismiss, so it
 * must close the dialog itself if that is wanted. Tapping outside doesn't close it.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * 连麦确认框 with two buttons. setContent shows a plain message; setData also shows the applicant
 * (avatar, nickname, level, description) for the anchor to accept or refuse.
 */
public class LianMaiConfirmDialog extends Dialog {

    private final View userLayout;
    private final ImageView avatar;
    private final TextView nickname;
    private final TextView level;
    private final TextView title;
    private final TextView content;
    private final Button positive;
    private final Button negative;

    public LianMaiConfirmDialog(Context context) {
        super(context, R.style.RoomDialog);
        setContentView(R.layout.room_dialog_lianmai_confirm);
        userLayout = findViewById(R.id.lianmai_confirm_user_layout);
        avatar = findViewById(R.id.lianmai_confirm_avatar);
        nickname = findViewById(R.id.lianmai_confirm_nickname);
        level = findViewById(R.id.lianmai_confirm_level);
        title = findViewById(R.id.lianmai_confirm_title);
        content = findViewById(R.id.lianmai_confirm_content);
        positive = findViewById(R.id.lianmai_confirm_positive);
        negative = findViewById(R.id.lianmai_confirm_negative);
        setCanceledOnTouchOutside(false);
    }

    public void setContent(String msg, String positiveText, View.OnClickListener positiveListener,
                           String negativeText, View.OnClickListener negativeListener) {
        // Hidden here because an earlier setData may have shown the applicant block and title.
        userLayout.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        content.setText(msg);
        bindButtons(positiveText, positiveListener, negativeText, negativeListener);
    }

    public void setData(String appface, String nick, int userLevel, String desc, String titleText,
                        String positiveText, View.OnClickListener positiveListener,
                        String negativeText, View.OnClickListener negativeListener) {
        userLayout.setVisibility(View.VISIBLE);
        CommonUtil.loadCenterCropImage(getContext(), appface, R.drawable.default_newblogfaceico, avatar);
        nickname.setText(nick);
        // The level as text with a Lv. prefix, e.g. 12 gives Lv.12.
        level.setText("Lv." + userLevel);
        // An empty title hides the title line. Otherwise it is shown again, since an earlier
        // setContent may have hidden it.
        if (TextUtils.isEmpty(titleText)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleText);
        }
        content.setText(desc);
        bindButtons(positiveText, positiveListener, negativeText, negativeListener);
    }

    private void bindButtons(String positiveText, View.OnClickListener positiveListener,
                             String negativeText, View.OnClickListener negativeListener) {
        positive.setText(positiveText);
        positive.setOnClickListener(positiveListener != null ? positiveListener : dismissListener);
        negative.setText(negativeText);
        negative.setOnClickListener(negativeListener != null ? negativeListener : dismissListener);
    }

    /**
     * An instance field initializer, so it is set before the constructor body and any later call
     * to bindButtons, even though it sits at the end of the class.
     */
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
