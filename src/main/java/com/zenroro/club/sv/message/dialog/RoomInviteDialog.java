/*
 * One dialog with four ways of filling it: group invites, chat-group invites, and two level-up
 * notices. Each setter goes through the private show, which stores the target, sets the title,
 * name and icon, and then the level-up setters replace the title. "去看看" opens
 * BannerWebViewActivity with the stored target, and "忽略" only closes. The setters only fill the
 * views; the caller still has to call Dialog.show().
 */
package com.zenroro.club.sv.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.extension.attachment.CustomMsgAttachment;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * An invitation into a group (room system tips 208 and 209): who invites, the group's name and icon;
 * "去看看" opens the invitation's page, "忽略" closes. In a chat the same tips show a user's level-up.
 */
public class RoomInviteDialog extends Dialog {

    private final ImageView iconImage;
    private final TextView titleText;
    private final TextView nameText;
    /**
     * The page data for the web view. The level-up setters store null here, so on those dialogs
     * "去看看" just closes.
     */
    private String target;

    public RoomInviteDialog(final Context context) {
        super(context, R.style.LiveDialog);
        setContentView(R.layout.live_dialog_invite);
        iconImage = findViewById(R.id.invite_icon);
        titleText = findViewById(R.id.invite_title);
        nameText = findViewById(R.id.invite_name);
        findViewById(R.id.invite_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.invite_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, so the dialog goes away even when there is no target to open.
                dismiss();
                if (TextUtils.isEmpty(target)) {
                    return;
                }
                Intent intent = new Intent(context, BannerWebViewActivity.class);
                intent.putExtra("hall_master_data", target);
                intent.putExtra("title", nameText.getText().toString());
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or Android throws an exception.
                if (!(context instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    public void setGroupInvite(String inviter, String groupName, String groupIcon, String target) {
        show(inviter, groupName, groupIcon, target);
    }

    public void setChatGroupInvite(String inviter, CustomMsgAttachment.ChatGroup chatGroup, String target) {
        // The chatGroup must not be null, since its name and icon are read directly.
        show(inviter, chatGroup.getName(), chatGroup.getIcon(), target);
    }

    /** A user's level-up in a chat (tip 208): who, the new level's name and icon (else the user's avatar). */
    public void setUpgradeInfo(String nickname, String levelName, String levelIcon, String appface) {
        // Falls back to the avatar when the level icon is empty; for example, levelIcon "" and
        // appface "a.png" load "a.png".
        show(null, levelName, TextUtils.isEmpty(levelIcon) ? appface : levelIcon, null);
        // Overwrites the invite title that show just set, so the level-up wording wins.
        titleText.setText(getContext().getString(R.string.chat_upgrade_title, nickname));
    }

    /** A female user's star-level up in a chat (tip 209). */
    public void setStarUpgradeInfo(String nickname, String starInfo, String appface) {
        show(null, starInfo, appface, null);
        titleText.setText(getContext().getString(R.string.chat_upgrade_title, nickname));
    }

    /**
     * A private overload: it fills the views but does not display the dialog.
     */
    private void show(String inviter, String name, String icon, String target) {
        this.target = target;
        // A null or empty inviter is formatted as an empty string rather than the text "null".
        titleText.setText(getContext().getString(R.string.live_invite_title, TextUtils.isEmpty(inviter) ? "" : inviter));
        nameText.setText(name);
        if (!TextUtils.isEmpty(icon)) {
            CommonUtil.loadCenterCropImage(getContext(), icon, 0, iconImage);
        } else {
            // Clears the icon so a reused dialog does not keep the previous image when the new
            // icon is empty.
            iconImage.setImageDrawable(null);
        }
    }
}
