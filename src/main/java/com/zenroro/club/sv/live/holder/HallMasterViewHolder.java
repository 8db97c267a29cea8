/*
 * Binds one HallMasterData to a grid cell that shows a room cover, nickname, region, view count
 * and several badges. bindItem runs each time the holder is reused, so every view is set on both
 * branches of its condition. loadBackground installs a fresh click listener that captures the item
 * currently bound. Tapping the cover enters the room through BannerClickHelper unless the item's
 * is_common value is 1. The context stored at construction is the item view's context and is
 * passed to the room helper weakly.
 */
package com.zenroro.club.sv.live.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.lang.ref.WeakReference;

public class HallMasterViewHolder extends BetterViewHolder {

    /**
     * The item view's context; the Glide loads use its application context, so they are not tied
     * to an activity's lifecycle.
     */
    private Context context;
    private View rightDivider;
    private View leftDivider;

    private ImageView avatarImg;
    private ImageView livingTag;
    private ImageView rocketImg;
    private TextView positionText;
    private TextView nicknameText;
    private TextView viewNumText;
    private View redBagView;

    public HallMasterViewHolder(View itemView) {
        super(itemView, null);
        context = itemView.getContext();
        leftDivider = itemView.findViewById(R.id.diver_left);
        rightDivider = itemView.findViewById(R.id.diver_right);

        avatarImg = (ImageView) itemView.findViewById(R.id.hall_list_item_img);
        livingTag = (ImageView) itemView.findViewById(R.id.hall_list_item_living_tag);
        rocketImg = (ImageView) itemView.findViewById(R.id.hall_list_item_rocket);
        positionText = (TextView) itemView.findViewById(R.id.hall_list_item_pos);
        nicknameText = (TextView) itemView.findViewById(R.id.hall_list_item_nickname);
        viewNumText = (TextView) itemView.findViewById(R.id.hall_list_item_view_num);
        redBagView = itemView.findViewById(R.id.hall_list_item_red_bag);
    }

    private void openRoom(HallMasterData data) {
        BannerClickHelper.enterRoom(new WeakReference<>(context), data, false);
    }

    /**
     * With a roombg URL, Glide loads it into avatarImg, showing the default cover until it arrives
     * and caching the final resource on disk rather than the source data.
     */
    private void loadBackground(HallMasterData masterData, final int isCommon) {
        final HallMasterData data = masterData;
        String roombg = masterData.getRoombg();
        if (!TextUtils.isEmpty(roombg)) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext()).load(roombg);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_newblogface)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder.apply(requestOptions).into(avatarImg);
        } else {
            // With no roombg, the default is set explicitly so a recycled view does not keep the
            // previous cover, and a load still pending for that cover is cancelled.
            Glide.with(context.getApplicationContext()).clear(avatarImg);
            avatarImg.setImageDrawable(context.getResources().getDrawable(R.drawable.default_newblogface));
        }

        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCommon is captured per bind: for 1 the tap does nothing, and any other value
                // enters the room for the captured data.
                if (1 != isCommon) {
                    openRoom(data);
                }
            }
        });
    }

    /**
     * Null or empty text becomes an empty string, so a recycled cell never keeps the previous
     * item's value.
     */
    private void setTextOrEmpty(String text, TextView view) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        HallMasterData data = (HallMasterData) visitable;
        loadBackground(data, data.getIs_common());
        setTextOrEmpty(data.getNickname(), nicknameText);
        setTextOrEmpty(data.getRegion(), positionText);
        setTextOrEmpty(String.valueOf(data.getView_num()), viewNumText);
        // The rocket icon shows only for a non-empty rocketRoomid other than "0"; null and empty
        // both hide it.
        if ("0".equals(data.getRocketRoomid()) || TextUtils.isEmpty(data.getRocketRoomid())) {
            rocketImg.setVisibility(View.GONE);
        } else {
            rocketImg.setVisibility(View.VISIBLE);
        }
        // The honor tag needs both honor and its tag. Its image comes from the tag_v2 honor URL
        // for the tag's hid and is rounded with an 8 dp radius at the top-left corner only.
        if (data.getHonor() == null || data.getHonor().getTag() == null) {
            livingTag.setVisibility(View.GONE);
        } else {
            livingTag.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext()).load(ServerConfig.getHonorImageUrlById("tag_v2", data.getHonor().getTag().getHid()));
            requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(ScreenUtil.dip2px(8), 0, RoundedCornersTransformation.CornerType.TOP_LEFT))).into(livingTag);
        }

        // Parity picks the divider: positions 0, 2 and 4 show the left one, positions 1, 3 and 5
        // show the right one, and the other is hidden each time.
        if (position % 2 == 0) {
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.GONE);
        } else {
            leftDivider.setVisibility(View.GONE);
            rightDivider.setVisibility(View.VISIBLE);
        }

        // Only a redbag value of exactly 1 shows the red bag marker; 0 or any other value hides
        // it.
        if (data.getRedbag() == 1) {
            redBagView.setVisibility(View.VISIBLE);
        } else {
            redBagView.setVisibility(View.GONE);
        }
    }
}
