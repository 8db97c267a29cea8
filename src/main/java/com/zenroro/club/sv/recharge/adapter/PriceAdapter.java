package com.zenroro.club.sv.recharge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.RechargeRebate;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Grid of recharge prices. Each cell shows the energy bought (price x rate, plus the rebate in
 * percent of it), the price in yuan and, when there is one, the bonus tag. The cell at
 * selectedPosition is drawn selected.
 */
public class PriceAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<RechargeRebate> prices;
    private final int selectedPosition;
    private int rate;

    public PriceAdapter(Context context, int selectedPosition, ArrayList<RechargeRebate> prices) {
        this.inflater = LayoutInflater.from(context);
        this.selectedPosition = selectedPosition;
        this.prices = prices;
    }

    /** Energy per yuan. */
    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    public int getCount() {
        return prices == null ? 0 : prices.size();
    }

    @Override
    public RechargeRebate getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recharge_price, parent, false);
            holder = new ViewHolder();
            holder.energy = (TextView) convertView.findViewById(R.id.price_item_energy);
            holder.money = (TextView) convertView.findViewById(R.id.price_item_money);
            holder.tag = (TextView) convertView.findViewById(R.id.price_item_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RechargeRebate item = getItem(position);
        int base = item.getPrice() * rate;
        int energy = base + base * item.getRebate() / 100;
        holder.energy.setText(energy + "能量");
        holder.money.setText("¥" + item.getPrice());
        if (item.isFirst_pay()) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText("首充送" + item.getRebate() + "%");
        } else if (item.getRebate() > 0) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText("送" + item.getRebate() + "%");
        } else {
            holder.tag.setVisibility(View.GONE);
        }
        convertView.setSelected(position == selectedPosition);
        return convertView;
    }

    private static class ViewHolder {
        TextView energy;
        TextView money;
        TextView tag;
    }
}
