package com.zenroro.club.sv.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.PresentDetailResponse;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Rows of the exchange records: time, 蜜友豆 given, energy got (the columns of the list's title row).
 */
public class PresentDetailAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PresentDetailResponse.PresentDetail> items;

    public PresentDetailAdapter(Context context, ArrayList<PresentDetailResponse.PresentDetail> items) {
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
        PresentDetailResponse.PresentDetail item = items.get(position);
        ((TextView) convertView.findViewById(R.id.detail_item_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.detail_item_amount)).setText(String.valueOf(item.getBean()));
        ((TextView) convertView.findViewById(R.id.detail_item_coin)).setText(String.valueOf(item.getCoin()));
        return convertView;
    }
}
