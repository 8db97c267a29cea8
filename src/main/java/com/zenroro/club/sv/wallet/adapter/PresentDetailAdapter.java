/*
 * Fills each exchange-record row of settings_detail_item from one PresentDetail, putting the time,
 * the bean amount and the coin count into the row's three text views.
 */
package com.zenroro.club.sv.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.http.PresentDetailResponse;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Rows of the exchange records: time, 蜜友豆 given, energy got (the columns of the list's title row).
 */
public class PresentDetailAdapter extends HolderListAdapter<PresentDetailResponse.PresentDetail, View> {

    public PresentDetailAdapter(Context context, ArrayList<PresentDetailResponse.PresentDetail> items) {
        super(context, items, R.layout.settings_detail_item);
    }

    /**
     * The row view serves as its own holder, so every bind looks the three text views up again
     * with findViewById.
     */
    @Override
    protected View createHolder(View row) {
        return row;
    }

    /**
     * String.valueOf turns the two counts into text. An int handed straight to TextView.setText
     * would be read as a string resource id instead.
     */
    @Override
    protected void bindView(View holder, PresentDetailResponse.PresentDetail item, int position, View row) {
        ((TextView) row.findViewById(R.id.detail_item_time)).setText(item.getTime());
        ((TextView) row.findViewById(R.id.detail_item_amount)).setText(String.valueOf(item.getBean()));
        ((TextView) row.findViewById(R.id.detail_item_coin)).setText(String.valueOf(item.getCoin()));
    }
}
