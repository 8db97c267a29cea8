package com.zenroro.club.sv.recharge.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenroro.club.sv.adapter.HolderListAdapter;
import com.zenroro.club.sv.bean.RechargeRebate;
import com.wealove.chat.R;

import java.util.ArrayList;

/**
 * Grid of recharge prices. Each cell shows the energy bought (price x rate, plus the rebate in
 * percent of it), the price in yuan and, when there is one, the bonus tag. The cell at
 * selectedPosition is drawn selected.
 */
public class PriceAdapter extends HolderListAdapter<RechargeRebate, PriceAdapter.ViewHolder> {
    private final int selectedPosition;
    private int rate;

    public PriceAdapter(Context context, int selectedPosition, ArrayList<RechargeRebate> prices) {
        super(context, prices, R.layout.item_recharge_price);
        this.selectedPosition = selectedPosition;
    }

    /** Energy per yuan. */
    public void setRate(int rate) {
        this.rate = rate;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        ViewHolder holder = new ViewHolder();
        holder.energy = (TextView) row.findViewById(R.id.price_item_energy);
        holder.money = (TextView) row.findViewById(R.id.price_item_money);
        holder.tag = (TextView) row.findViewById(R.id.price_item_tag);
        return holder;
    }

    @Override
    protected void bindView(ViewHolder holder, RechargeRebate item, int position, View row) {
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
        row.setSelected(position == selectedPosition);
    }

    static class ViewHolder {
        TextView energy;
        TextView money;
        TextView tag;
    }
}
