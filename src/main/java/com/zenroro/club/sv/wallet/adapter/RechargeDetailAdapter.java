package com.zenroro.club.sv.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.recharge.RechargeDetailResponse;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Rows of the recharge records: time, money paid, energy got (the columns of the list's title row).
 */
public class RechargeDetailAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<RechargeDetailResponse.RechargeDetail> items;

    public RechargeDetailAdapter(Context context, ArrayList<RechargeDetailResponse.RechargeDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_detail_item, parent, false);
        }
        RechargeDetailResponse.RechargeDetail item = items.get(position);
        ((TextView) convertView.findViewById(R.id.detail_item_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.detail_item_amount)).setText(item.getMoney());
        ((TextView) convertView.findViewById(R.id.detail_item_coin)).setText(String.valueOf(item.getCoin()));
        return convertView;
    }
}
