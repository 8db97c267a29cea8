/*
 * onBindViewHolder writes the uid-or-action, nickname and mystery tags onto the line's TextView,
 * then buildLine composes the text by MessageType using append and appendNickname. Clickable spans
 * and the long-press both hand that same TextView to the listener, so the listener works from the
 * tags, not the message. The adapter reads the caller's Vector on each bind and never changes it;
 * the caller adds messages and notifies.
 */
package com.zenroro.club.sv.liveroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.state.MessageType;
import com.wealove.chat.R;

import java.util.Vector;

import rich.text.view.click.OnTextClickListener;

/**
 * The room chat list. Each line is one TextView: system lines in yellow, user lines as the level,
 * the nickname (in the honor color if any) and the text. Tapping the nickname reports onUidClick
 * with the line's uid, nickname and mystery level in the view's tags; the "点我" lines of the red
 * bag, the wheel and the share notice carry an action tag (unit_red_bag_get, unit_wheel_surf_bao,
 * unit_wheel_surf_award, unit_share) in place of the uid. The list is the caller's Vector.
 */
public class RoomMessageAdapter extends RecyclerView.Adapter<RoomMessageAdapter.MessageHolder> {

    /**
     * Gift and win amounts use COLOR_GIFT; system-style parts use COLOR_SYSTEM.
     */
    private static final int COLOR_SYSTEM = Color.parseColor("#FFE04C");
    private static final int COLOR_NICKNAME = Color.parseColor("#8FD3FF");
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_GIFT = Color.parseColor("#FF9BD2");

    private final Context context;
    private final Vector<RoomMsgBean> messages;
    private final OnTextClickListener listener;

    public RoomMessageAdapter(Context context, Vector<RoomMsgBean> messages, OnTextClickListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    public int getMessageCount() {
        return messages.size();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.room_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        // Read by position from the live Vector, so the caller must notify after each change for
        // positions to match.
        RoomMsgBean msg = messages.get(position);
        final TextView tv = holder.content;
        String action = actionOf(msg.getType());
        // Tags are rewritten on every bind because holders are recycled; for the four action types
        // the uid tag holds the action string, so the listener must tell the two apart.
        tv.setTag(R.id.room_msg_tag_uid, action != null ? action : msg.getUid());
        // The real nickname goes in the tag even when the line shows the mystery name.
        tv.setTag(R.id.room_msg_tag_nickname, msg.getNickname());
        tv.setTag(R.id.room_msg_tag_mystery, msg.getMystery());
        tv.setText(buildLine(msg, action));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onNicknameClick(tv);
                }
                return true;
            }
        });
    }

    /**
     * Only these four types map to an action; null and every other type give null, leaving the uid
     * in the tag.
     */
    private static String actionOf(MessageType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case RedBagSended:
                return "unit_red_bag_get";
            case WheelSurfBao:
                return "unit_wheel_surf_bao";
            case WheelSurfAward:
                return "unit_wheel_surf_award";
            case Share:
                return "unit_share";
            default:
                return null;
        }
    }

    private CharSequence buildLine(RoomMsgBean msg, String action) {
        SpannableStringBuilder line = new SpannableStringBuilder();
        // A null type is treated as Normal and falls to the default branch.
        MessageType type = msg.getType() == null ? MessageType.Normal : msg.getType();
        // A mystery level above 0 replaces the shown name with user_info_mystery.
        String nickname = msg.getMystery() > 0 ? context.getString(R.string.user_info_mystery) : msg.getNickname();
        String text = msg.getMsg() == null ? "" : msg.getMsg();
        switch (type) {
            case System:
            case Master:
                // System and Master lines prefix the nickname and a full-width colon only when
                // there is a nickname; nothing in them is clickable.
                if (!TextUtils.isEmpty(nickname)) {
                    append(line, nickname + "：", COLOR_SYSTEM, false);
                }
                append(line, text, COLOR_SYSTEM, false);
                break;
            case RedBagSended:
            case WheelSurfBao:
            case WheelSurfAward:
                // The whole text is clickable and reports through onUidClick, where the tag holds
                // this type's action.
                append(line, text, COLOR_SYSTEM, true);
                break;
            case Share:
                appendNickname(line, msg, nickname);
                // Both the nickname and the share text are clickable, and since the tag holds
                // unit_share, tapping either reports that action.
                append(line, context.getString(R.string.room_msg_share), COLOR_SYSTEM, true);
                break;
            case Follow:
                appendNickname(line, msg, nickname);
                append(line, context.getString(R.string.room_msg_follow), COLOR_SYSTEM, false);
                break;
            case Thumbsup:
                appendNickname(line, msg, nickname);
                append(line, context.getString(R.string.room_msg_thumbs_up), COLOR_SYSTEM, false);
                break;
            case InRoom:
                appendNickname(line, msg, nickname);
                append(line, context.getString(R.string.room_msg_in_room), COLOR_SYSTEM, false);
                break;
            case Gift:
                appendNickname(line, msg, nickname);
                append(line, " " + text, COLOR_GIFT, false);
                break;
            case Win:
                appendNickname(line, msg, nickname);
                // The win string is formatted with the line's winCoin.
                append(line, context.getString(R.string.room_msg_win, msg.getWinCoin()), COLOR_GIFT, false);
                break;
            case SystemNoble:
                // A room title, when present, leads the line in brackets, e.g. "[title] ".
                if (msg.getRoom() != null && !TextUtils.isEmpty(msg.getRoom().getTitle())) {
                    append(line, "[" + msg.getRoom().getTitle() + "] ", COLOR_SYSTEM, false);
                }
                appendNickname(line, msg, nickname);
                append(line, " " + text, COLOR_SYSTEM, false);
                break;
            default:
                // Shows the higher of level and costlevel, e.g. level 3 and costlevel 7 give "Lv.7
                // "; 0 or less shows no prefix.
                int level = Math.max(msg.getLevel(), msg.getCostlevel());
                if (level > 0) {
                    append(line, "Lv." + level + " ", COLOR_SYSTEM, false);
                }
                appendNickname(line, msg, nickname);
                append(line, "：" + text, COLOR_TEXT, false);
                break;
        }
        return line;
    }

    private void appendNickname(SpannableStringBuilder line, RoomMsgBean msg, String nickname) {
        int color = COLOR_NICKNAME;
        // An honor color that Color.parseColor rejects leaves the default nickname color.
        if (!TextUtils.isEmpty(msg.getNicknameColor())) {
            try {
                color = Color.parseColor(msg.getNicknameColor());
            } catch (IllegalArgumentException ignored) {
            }
        }
        append(line, nickname == null ? "" : nickname, color, true);
    }

    /**
     * Each span covers exactly the text just appended, from the old to the new length, and
     * EXCLUSIVE_EXCLUSIVE keeps later appends from joining it.
     */
    private void append(SpannableStringBuilder line, String part, final int color, boolean clickable) {
        int start = line.length();
        line.append(part);
        int end = line.length();
        if (clickable) {
            line.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Taps reach the listener only when it is set and the span sits in a TextView,
                    // whose tags identify the line.
                    if (listener != null && widget instanceof TextView) {
                        listener.onUidClick((TextView) widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Paints the span in the chosen color instead of the default link color, and
                    // without an underline.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            line.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Caches the line's TextView so binds skip findViewById.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView content;

        MessageHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.room_msg_content);
        }
    }
}
