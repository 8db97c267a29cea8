/*
 * Fills each recharge-record row of settings_detail_item from one RechargeDetail, putting the
 * time, the money paid and the coin count into the row's three text views.
 */
package com.zenroro.club.sv.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.http.recharge.RechargeDetailResponse;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Rows of the recharge records: time, money paid, energy got (the columns of the list's title row).
 */
public class RechargeDetailAdapter extends HolderListAdapter<RechargeDetailResponse.RechargeDetail, View> {

    public RechargeDetailAdapter(Context context, ArrayList<RechargeDetailResponse.RechargeDetail> items) {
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
     * The money goes in as its getter returns it, while the coin count is turned into text with
     * String.valueOf; an int given straight to setText would be read as a resource id.
     */
    @Override
    protected void bindView(View holder, RechargeDetailResponse.RechargeDetail item, int position, View row) {
        ((TextView) row.findViewById(R.id.detail_item_time)).setText(item.getTime());
        ((TextView) row.findViewById(R.id.detail_item_amount)).setText(item.getMoney());
        ((TextView) row.findViewById(R.id.detail_item_coin)).setText(String.valueOf(item.getCoin()));
    }
}
