/*
 * Binds one HallMasterData to a row of the newest-live list and routes a tap on its cover.
 * bindCover loads the cover and attaches a listener that goes through onItemClick. A guest is sent
 * to LoginActivity, an online host's live room is opened, and otherwise the user's profile opens.
 * bindItem switches the row between online and offline: the status icon and viewer count appear
 * only when online, and the region's width limit changes with them.
 */
package com.zenroro.club.sv.live.holder;

import android.content.Context;
import android.content.Intent;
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
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.login.activity.LoginActivity;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;

/**
 * 最新直播列表ViewHolder
 */
public class LiveNewViewHolder extends BetterViewHolder {

    private Context context;
    private ImageView coverImg;
    private ImageView statusImg;
    private TextView nicknameText;
    private TextView positionText;
    private TextView viewNumText;

    public LiveNewViewHolder(View itemView) {
        super(itemView, null);
        context = itemView.getContext();
        coverImg = itemView.findViewById(R.id.live_new_item_img);
        statusImg = itemView.findViewById(R.id.live_new_item_status);
        nicknameText = itemView.findViewById(R.id.live_new_item_nickname);
        positionText = itemView.findViewById(R.id.live_new_item_pos);
        viewNumText = itemView.findViewById(R.id.live_new_item_view_num);
    }

    private void openLiveRoom(HallMasterData data) {
        BannerClickHelper.enterRoom(new WeakReference<>(context), data, false);
    }

    /**
     * The profile is addressed by the item's roomid, passed as the touid extra together with the
     * appface value.
     */
    private void openUserInfo(HallMasterData data) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("touid", data.getRoomid());
        intent.putExtra("appface", data.getAppface());
        context.startActivity(intent);
    }

    /**
     * Login is checked first, so a guest reaches neither the room nor the profile; any nonzero
     * isonline value counts as online.
     */
    private void onItemClick(HallMasterData data, View view) {
        if (!DeviceInfo.getInstance().getLoggedIn()) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else if (data.getIsonline() != 0) {
            openLiveRoom(data);
        } else {
            openUserInfo(data);
        }
    }

    private void setTextOrEmpty(String text, TextView view) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
        } else {
            view.setText("");
        }
    }

    /**
     * Glide is bound to the item view's context here. With no URL it clears any pending load and
     * sets the default cover, so a recycled row cannot show the previous item's cover.
     */
    private void bindCover(HallMasterData data, ImageView imageView) {
        String url = data.getRoombg();
        if (url != null && url.length() > 0) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.default_newblogface)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            requestBuilder.apply(requestOptions).into(imageView);
        } else {
            Glide.with(context).clear(imageView);
            imageView.setImageResource(R.drawable.default_newblogface);
        }
        // Reassigned on each bind so the lambda always acts on the item currently shown.
        imageView.setOnClickListener(v -> onItemClick(data, v));
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        // Any exception while binding is logged and swallowed, which can leave the row partly
        // bound with the previous item's values.
        try {
            HallMasterData data = (HallMasterData) visitable;
            bindCover(data, coverImg);
            if (data.getIsonline() == 0) {
                statusImg.setVisibility(View.GONE);
                viewNumText.setVisibility(View.GONE);
                // Offline rows show no viewer count beside the region, so the region may widen to
                // 12 ems; online rows cap it at 4 ems to leave room for the count.
                positionText.setMaxEms(12);
            } else {
                statusImg.setVisibility(View.VISIBLE);
                viewNumText.setVisibility(View.VISIBLE);
                // For a view_num of 35 this reads "35人在看".
                setTextOrEmpty(data.getView_num() + "人在看", viewNumText);
                positionText.setMaxEms(4);
            }
            setTextOrEmpty(data.getNickname(), nicknameText);
            setTextOrEmpty(data.getRegion(), positionText);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }
}
