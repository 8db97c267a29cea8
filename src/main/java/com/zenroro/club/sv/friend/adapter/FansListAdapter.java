/*
 * Binds a list of MsgSystem records into ListView rows, one per record, showing avatar, nickname,
 * sex/age and level badges, a relative time and the content text. getView reuses recycled rows
 * through the FansViewHolder kept in each row's tag, so the findViewById lookups run only once per
 * inflated row. Tapping a row opens UserInfoActivity for that row's record.
 */
package com.zenroro.club.sv.friend.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.wealove.chat.R;

import java.util.List;

public class FansListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes show up after
     * notifyDataSetChanged; a null list counts as zero rows.
     */
    private List<MsgSystemOfficiResponse.MsgSystem> data;
    private Context context;

    public FansListAdapter(Context context, List<MsgSystemOfficiResponse.MsgSystem> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FansViewHolder holder = null;

        if (convertView == null) {
            // Inflating with a null parent drops the item root's own layout params; the holder
            // goes into the tag so recycled calls skip the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.im_fans_list_item_layout, null);
            holder = new FansViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FansViewHolder) convertView.getTag();
        }
        // Final so the click listener below captures this position's record.
        final MsgSystemOfficiResponse.MsgSystem item = data.get(position);
        CommonUtil.loadImageTransform(context, item.getAppface(), R.drawable.default_newblogfaceico, holder.portrait);
        holder.nickname.setText(item.getNickname());
        CommonUtil.setSexAge(holder.age, item.getSex(), item.getAge());
        CommonUtil.setLevelBadge(holder.level, item.getSex(), item.getLevel());

        holder.followTime.setText(TimeUtil.getTimeShowString((item.getTimeline()), false));
        holder.sign.setText(item.getContent());

        // A fresh listener is set on every bind and replaces the one from the row's previous
        // record; without this a recycled row would open the wrong user.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserInfoActivity.class);
                // The uid is sent as an Integer under "touid", along with the avatar URL under
                // "appface".
                intent.putExtra("touid", Integer.valueOf(item.getUid()));
                intent.putExtra("appface",item.getAppface());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    class FansViewHolder {

        ImageView portrait;
        TextView nickname;
        TextView age;
        TextView level;
        TextView followTime;
        TextView sign;

        public FansViewHolder(View itemView) {
            portrait = (ImageView) itemView.findViewById(R.id.im_fans_list_item_portrait);
            nickname = (TextView) itemView.findViewById(R.id.im_fans_list_item_nickname);
            age = (TextView) itemView.findViewById(R.id.im_fans_list_item_age);
            level = (TextView) itemView.findViewById(R.id.im_fans_list_item_level);
            followTime = (TextView) itemView.findViewById(R.id.im_fans_list_item_follow_time);
            sign = (TextView) itemView.findViewById(R.id.im_fans_list_item_sign);
        }
    }
}
