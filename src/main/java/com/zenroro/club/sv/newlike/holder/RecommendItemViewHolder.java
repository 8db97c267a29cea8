/*
 * Views are found once in the constructor and filled on each bind from a RecommendItem. The status
 * line shows a live label when isLive is 1. Otherwise it shows the time since the user was last
 * active, formatted from seconds. A tap first reports the position to the ListTypeFactory, then
 * opens UserInfoActivity with the uid and screenshot.
 */
package com.zenroro.club.sv.newlike.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

/**
 * A recommended user in the recommend lists: photo, nickname, sex and age, intro and whether the
 * user is live, online or when last active. A tap opens the user's profile.
 */
public class RecommendItemViewHolder extends BetterViewHolder {

    private final ImageView photoView;
    private final TextView nicknameView;
    private final TextView ageView;
    private final TextView introView;
    private final TextView statusView;

    public RecommendItemViewHolder(View itemView, ListTypeFactory typeFactory) {
        super(itemView, typeFactory);
        photoView = itemView.findViewById(R.id.new_like_recommend_item_photo);
        nicknameView = itemView.findViewById(R.id.new_like_recommend_item_nickname);
        ageView = itemView.findViewById(R.id.new_like_recommend_item_age);
        introView = itemView.findViewById(R.id.new_like_recommend_item_intro);
        statusView = itemView.findViewById(R.id.new_like_recommend_item_status);
    }

    @Override
    public void bindItem(Visitable visitable, final int position) {
        // The visitable must be a RecommendItem; any other type throws ClassCastException here.
        final RecommendItem item = (RecommendItem) visitable;
        CommonUtil.loadCenterCropImage(itemView.getContext(), item.getScreenshot(), R.drawable.default_newlike_icon, photoView);
        nicknameView.setText(item.getNickname());
        CommonUtil.setSexAge(ageView, item.getSex(), item.getAge());
        introView.setText(item.getIntro());
        // Only exactly 1 counts as live. 0, 2 or any other value falls back to the active time.
        if (item.getIsLive() == 1) {
            statusView.setText(R.string.new_like_live);
        } else {
            statusView.setText(CommonUtil.formatActiveTime(item.getBeforeSecond()));
        }
        // Replaced on each bind, so the item and position belong to this binding. The position is
        // the one from bind time and is not read again at the tap.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no factory the tap still opens the profile; only the click report is
                // skipped.
                if (typeFactory != null) {
                    typeFactory.clickItem(position);
                }
                Intent intent = new Intent(v.getContext(), UserInfoActivity.class);
                intent.putExtra("touid", item.getUid());
                // The same screenshot shown as the photo is sent as the profile image, under
                // webappface.
                intent.putExtra("webappface", item.getScreenshot());
                v.getContext().startActivity(intent);
            }
        });
    }
}
