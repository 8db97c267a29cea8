/*
 * Fills a ListView with FriendMatchResponse.myFriends entries, each row showing a circular avatar,
 * nickname, signature, sex/age and level badges, and an activity time built from the entry's
 * seconds value. Rows are recycled: the first call for a row inflates the layout and fills a
 * FriendViewHolder stored in the view's tag, and later calls read it back and only rebind the
 * data.
 */
package com.zenroro.club.sv.friend.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.zenroro.club.sv.bean.http.recharge.FriendMatchResponse;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; a null list yields zero rows, so getItem and getView are not reached for
     * it.
     */
    private List<FriendMatchResponse.myFriends> friends;

    public FriendListAdapter(List<FriendMatchResponse.myFriends> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendViewHolder holder = null;
        View inflate;
        if (convertView == null) {
            holder = new FriendViewHolder();
            inflate = LayoutInflater.from(context).inflate(R.layout.friend_list_relation_and_normal_item_layout, null);
            holder.icon = (ImageView) inflate.findViewById(R.id.friend_list_item_icon);
            holder.nickname = (TextView) inflate.findViewById(R.id.friend_list_item_nickname);
            holder.age = (TextView) inflate.findViewById(R.id.friend_list_item_ageeee);
            holder.grade = (TextView) inflate.findViewById(R.id.friend_list_item_grade);
            TextView qingmiduTv = (TextView) inflate.findViewById(R.id.friend_list_item_qingmidu);
            holder.sign = (TextView) inflate.findViewById(R.id.friend_list_item_sign);
            holder.cardTime = (TextView) inflate.findViewById(R.id.cardtime);
            // Only a fresh inflation performs the lookups; the tag lets recycled rows reuse the
            // same view references.
            inflate.setTag(holder);
        } else {
            inflate = convertView;
            holder = (FriendViewHolder) inflate.getTag();
        }
        FriendMatchResponse.myFriends myFriends = friends.get(position);
        // Glide loads the avatar with a circle crop, no placeholder resource and no fade-in, and
        // caches only the transformed result on disk (RESOURCE), so a cached circle is reused
        // without cropping again; into() replaces any earlier request still pending on the same
        // recycled ImageView.
        RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(context).load(myFriends.getAppface());
        drawableRequestBuilder.apply(new RequestOptions().transform(new CircleCrop()).placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        drawableRequestBuilder.into(holder.icon);

        holder.nickname.setText(myFriends.getNickname());
        holder.sign.setText(myFriends.getSign());
        CommonUtil.setSexAge(holder.age, myFriends.getSex(), myFriends.getAge());
        CommonUtil.setLevelBadge(holder.grade, myFriends.getSex(), myFriends.getLevel());

        // beforeSecond is turned into display text by CommonUtil.formatActiveTime and shown in the
        // cardtime view.
        String s2 = CommonUtil.formatActiveTime(myFriends.getBeforeSecond());
        holder.cardTime.setText(s2);

        return inflate;
    }

    /**
     * Plain field holder with no logic of its own; getView fills it once per inflated row.
     */
    class FriendViewHolder {
        ImageView icon;
        TextView nickname;
        TextView age;
        TextView grade;
        TextView sign;
        TextView cardTime;

    }
}
