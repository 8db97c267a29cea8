/*
 * setData stores the poster's uid and a copy of the lines. onBindViewHolder then builds each row
 * as a writer-name span followed by either the grey comment text or a pink gift phrase with its
 * icon. Both spans share one click listener, which finds the row's writer through tags set on the
 * TextView while binding, not through per-row state.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleComment;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.sweetcircle.adapter.holder.CommentViewHolder;
import com.zenroro.club.sv.util.TextFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment and gift lines under a moment. Tapping the writer's name opens the profile, the rest
 * of another user's line opens a chat with the writer.
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentViewHolder> {
    private final List<SweetCircleComment> comments = new ArrayList<>();
    /** The poster: a gift line reads "送你" to the poster and "送Ta" to everyone else. */
    private String posterUid;

    /**
     * One listener serves every row and reads the writer's uid and nickname from the tapped
     * TextView's tags. A text that starts with the nickname plus ':' counts as the name part,
     * since the name span is appended as uname + ':  '. A content tap on one's own line does
     * nothing.
     */
    private final TextFormatUtils.OnSpanClickListener writerClickListener = new TextFormatUtils.OnSpanClickListener() {
        @Override
        public void onSpanClick(TextView tv, String text) {
            Activity activity = (Activity) tv.getContext();
            String uid = (String) tv.getTag(R.id.room_msg_tag_uid);
            String nickName = (String) tv.getTag(R.id.room_msg_tag_nickname);
            if (text.startsWith(nickName + ":")) {
                activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra("touid", Integer.valueOf(uid)));
            } else if (!uid.equals(DeviceInfo.getInstance().getUid() + "")) {
                ChatLauncher.startChat(activity, uid, null, nickName);
            }
        }
    };

    public void setData(String uid, List<SweetCircleComment> data) {
        posterUid = uid;
        // The lines are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setData runs again.
        comments.clear();
        comments.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sweet_circle_comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        SweetCircleComment comment = comments.get(position);
        String content;
        int contentColor = 0xff999999;
        if ("gift".equals(comment.getType())) {
            // Gift wording depends on the viewer: with posterUid "123" and device uid 123 the line
            // reads 送你“name”X3, and any other viewer sees 送Ta“name”X3.
            boolean toMe = (DeviceInfo.getInstance().getUid() + "").equals(posterUid);
            content = (toMe ? "送你“" : "送Ta“") + comment.getGiftname() + "”X" + comment.getGiftnum();
            contentColor = 0xffff3473;
            holder.giftView.setVisibility(View.VISIBLE);
            // setOldController hands Fresco the view's current controller so it can be reused on
            // recycled rows.
            holder.giftView.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                    .setUri(ServerConfig.getGiftImageUrl(Integer.valueOf(comment.getGiftid())))
                    .setOldController(holder.giftView.getController()).build());
        } else {
            content = comment.getContent();
            // Visibility is set in both branches because a recycled holder may still show the gift
            // icon of its previous row.
            holder.giftView.setVisibility(View.GONE);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        TextFormatUtils.appendClickable(builder, comment.getUname() + ":  ", 0xFF333333, holder.contentView, writerClickListener);
        TextFormatUtils.appendClickable(builder, content, contentColor, holder.contentView, writerClickListener);
        // The tags are refreshed on every bind because the shared listener reads them at tap time,
        // and a reused holder would otherwise point at the previous writer.
        holder.contentView.setTag(R.id.room_msg_tag_uid, comment.getUid());
        holder.contentView.setTag(R.id.room_msg_tag_nickname, comment.getUname());
        holder.contentView.setText(builder);
    }
}
