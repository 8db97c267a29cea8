/*
 * Binds each gift record to an inflated my_gift_item row: the other user's avatar, the gift
 * picture, the nickname, a received or sent sentence with gift name and count, and the time. The
 * row view itself serves as the holder, so every bind looks the child views up again with
 * findViewById.
 */
package com.zenroro.club.sv.gift.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wealove.chat.R;
import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.http.MyGiftResponse;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.settings.activity.MyGiftActivity;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.List;

/**
 * Rows of the received (MyGiftActivity.TYPE_GET) or sent gifts: the other user, the gift and its
 * count, the time.
 */
public class GiftAdapter extends HolderListAdapter<MyGiftResponse.MyGift, View> {
    private final int type;

    public GiftAdapter(Context context, List<MyGiftResponse.MyGift> gifts, int type) {
        super(context, gifts, R.layout.my_gift_item);
        // Fixed for the adapter's life; any value other than MyGiftActivity.TYPE_GET picks the
        // sent wording in bindView.
        this.type = type;
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    @Override
    protected void bindView(View holder, MyGiftResponse.MyGift gift, int position, View view) {
        CommonUtil.loadImageTransform(context, gift.getAppface(), R.drawable.default_newblogfaceico, (ImageView) view.findViewById(R.id.my_gift_item_avatar));
        // The gift picture URL is built by ServerConfig from the gift id, not carried in the
        // record, and uses a different placeholder from the avatar.
        CommonUtil.loadImageCrossFade(context, ServerConfig.getGiftImageUrl(gift.getGiftid()), R.drawable.default_newblogface, (ImageView) view.findViewById(R.id.my_gift_item_icon));
        ((TextView) view.findViewById(R.id.my_gift_item_name)).setText(gift.getNickname());
        ((TextView) view.findViewById(R.id.my_gift_item_text)).setText(context.getString(
                type == MyGiftActivity.TYPE_GET ? R.string.my_gift_received : R.string.my_gift_sent, gift.getGiftname(), gift.getGiftnum()));
        ((TextView) view.findViewById(R.id.my_gift_item_time)).setText(gift.getTime());
    }
}
