/*
 * Renders records into rows in one of two modes, fixed by the type passed to the constructor. In
 * the cash mode a row hides title and time, shows the getYmd value in the cash view, and builds a
 * message that combines the bean and gold amounts. In any other mode it shows the record message,
 * its timeline and a signed coin amount; coin_type picks the unit and the sign picks the colour.
 * Row views are reused through a ViewHolder stored in the view tag.
 */
package com.zenroro.club.sv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.RecordDetailsResponse;
import com.wealove.chat.R;

import java.util.List;

public class RecordListAdapter extends BaseAdapter {
    private List<RecordDetailsResponse.RecordDetails> records;
    private Context context;
    private String type;

    public RecordListAdapter(List<RecordDetailsResponse.RecordDetails> records, Context context,String type) {
        this.records = records;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Expects a non-null list; a null one throws here.
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.record_list_item_layout,null);
            holder.title = (TextView)convertView.findViewById(R.id.record_title);
            holder.time = (TextView)convertView.findViewById(R.id.record_time);
            holder.message = (TextView)convertView.findViewById(R.id.record_msg);
            holder.cash = (TextView)convertView.findViewById(R.id.record_cash);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        RecordDetailsResponse.RecordDetails record = records.get(position);
        // type never changes after construction, so every row takes the same branch; visibilities
        // are still set on each bind.
        if ("cash".equals(type)){
            holder.title.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.cash.setVisibility(View.VISIBLE);
            holder.cash.setText(record.getYmd());
            // Checked in order: gold 0 and bean 50 give 50蜜友豆; bean 0 and gold 20 give 20积分; bean
            // 30 and gold -5 give 30蜜友豆-5积分, with the minus coming from the number itself; bean 30
            // and gold 5 give 30蜜友豆+5积分. When both are zero the first case wins, giving 0蜜友豆.
            if (record.getGold() == 0){
                holder.message.setText(record.getBean()+"蜜友豆");
            }else if (record.getBean() == 0){
                holder.message.setText(record.getGold()+"积分");
            }else if(record.getGold() < 0){
                holder.message.setText(record.getBean()+"蜜友豆"+record.getGold()+"积分");
            }else {
                holder.message.setText(record.getBean()+"蜜友豆+"+record.getGold()+"积分");
            }
        }else{
            holder.title.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.cash.setVisibility(View.GONE);
            holder.title.setText(record.getMsg());

            holder.time.setText(record.getTimeline());
            // The sign decides the prefix and the colour. Coin 15 with type 2 gives +15蜜友豆 in
            // record_lovenumber colour. Coin -15 with type 1 gives -15能量 in black, with no prefix
            // because the number already carries its minus. Zero counts as non-negative and shows
            // as +0.
            if(Integer.valueOf(record.getCoin()) >= 0){
                // Only types 1, 2 and 3 set the text; for any other type the message view keeps
                // whatever it already holds, while the colour is still set.
                if(record.getCoin_type() == 1){
                    holder.message.setText("+"+record.getCoin()+"能量");
                }else if(record.getCoin_type() == 2){
                    holder.message.setText("+"+record.getCoin()+"蜜友豆");
                }else if(record.getCoin_type() == 3){
                    holder.message.setText("+"+record.getCoin()+"积分");
                }
                holder.message.setTextColor(context.getResources().getColor(R.color.record_lovenumber));
            }else{
                if(record.getCoin_type() == 1){
                    holder.message.setText(record.getCoin()+"能量");
                }else if(record.getCoin_type() == 2){
                    holder.message.setText(record.getCoin()+"蜜友豆");
                }else if(record.getCoin_type() == 3){
                    holder.message.setText(record.getCoin()+"积分");
                }
                holder.message.setTextColor(context.getResources().getColor(R.color.black));
            }
        }
        return convertView;
    }
    class ViewHolder{
        TextView title;
        TextView time;
        TextView message;
        TextView cash;
    }
}
