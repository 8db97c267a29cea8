/*
 * Binds a list of Friends to adapter rows, each showing a circle-cropped avatar, nickname, level
 * number and a hint line. getView reuses row views through a ViewHolder kept in the view tag. The
 * hint line depends on sweetLevelThreshold: below it the row shows how much is left to the next
 * level, otherwise a fixed top-level text. setSweetLevelThreshold changes the threshold and
 * redraws the list.
 */
package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.Friends;
import com.wealove.chat.R;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    private List<Friends> friends;
    private Context context;
    private int sweetLevelThreshold = 10;// 甜蜜度提示阈值，大于等于此值只显示用户已达最高甜蜜度
    /**
     * Takes the next level, then the remaining amount; the font tag only colours the amount
     * because getView passes the result through Html.fromHtml.
     */
    private String distanceFormat = "距Lv.%d还差<font color='#ff8b7b'>%d</font>能量";
    private String maxLevelText = "已达最高级";

    public FriendListAdapter(List<Friends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    /**
     * 设置闺密度提示阈值<br>
     * 大于等于阈值提示已达最高级<br>
     * 小于阈值显示Lv.x 还差xxx能量
     */
    public void setSweetLevelThreshold(int threshold) {
        sweetLevelThreshold = threshold;
        // getView reads the threshold on every bind, so refreshing the data set is enough to apply
        // it to the visible rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only fresh rows inflate the layout and look up views; recycled rows reuse the holder
        // from the tag, so every field below must be set on each bind to overwrite the previous
        // friend.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.study_friend_list_item_layout, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.study_friend_list_item_icon);
            holder.nickname = (TextView) convertView.findViewById(R.id.study_friend_list_item_nickname);
            holder.sweetLevel = (TextView) convertView.findViewById(R.id.study_friend_list_item_qingmidu);
            holder.sign = (TextView) convertView.findViewById(R.id.study_friend_list_item_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Friends friend = friends.get(position);
        // Glide replaces any earlier request on the same ImageView, so a recycled row does not end
        // up showing the previous friend's avatar.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(friend.getAppface());
        RequestOptions options = new RequestOptions();
        options.transform(new CircleCrop());
        options.placeholder(0);
        options.dontAnimate();
        // RESOURCE stores the circle-cropped result on disk rather than the original download.
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestBuilder.apply(options);
        requestBuilder.into(holder.icon);
        holder.nickname.setText(friend.getNickname());
        // Concatenating with an empty string turns the level into text; an int passed to setText
        // would be read as a string resource id.
        holder.sweetLevel.setText(friend.getSweetLevel()+"");
        holder.sweetLevel.setVisibility(View.VISIBLE);
        String text;
        // Example with threshold 10: level 7, next level 8 and differ 120 give 距Lv.8还差<font
        // color='#ff8b7b'>120</font>能量, shown with 120 in colour; level 10 or higher takes the
        // else branch.
        if(friend.getSweetLevel() < sweetLevelThreshold){
            text = String.format(distanceFormat,friend.getNextSweetLevel(),friend.getDiffer());
        } else{
            // maxLevelText has no format specifiers, so String.format ignores the consume value
            // and returns the text unchanged.
            text = String.format(maxLevelText,friend.getConsume());
        }
        // 解析HTML
        holder.sign.setText(Html.fromHtml(text));
        return convertView;
    }

    class ViewHolder{
        ImageView icon;
        TextView nickname;
        TextView sweetLevel;
        TextView sign;
    }

}
