/*
 * Binds recommended users into cards and routes taps on them. Items with uid -1 or -2 are shown as
 * plain gray cards with only the last-text view. Every other item shows avatar, nickname, sex and
 * age, and intro, plus either a live icon or, depending on its active time, an online dot. A tap
 * on uid -1 opens NewLikeMyActivity. Any other tap looks up the user's chat room and enters it
 * when isLive is 1, and opens the profile otherwise. The list is supplied by setList, which does
 * not notify, and avatars load through Glide with a default icon.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.newlike.activity.NewLikeMyActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
    /**
     * Held by reference from setList; getItemCount treats null as empty.
     */
    private List<RecommendItem> recommendItems;
    private LayoutInflater inflater;
    private Context context;
    public RecommendAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sends the user's id as roomid, copies the returned room fields into a HallMasterData and
     * enters the room through BannerClickHelper. A failure, a result other than 1, or null data
     * leaves the screen unchanged.
     */
    private void requestChatRoomInfo(String path){
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", path);
        String url = ServerConfig.getUrl("/live/room/user_chatroom_info");
        HttpRequestHelper.post(url, new RequestParams(params), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {
            @Override
            public void onFailure(Throwable error) {}
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if(response.getResult()==1){
                    ChatRoomUserInfoResponse chatRoomResponse = (ChatRoomUserInfoResponse)response;
                    if(chatRoomResponse.getData()!=null){
                        ChatRoomUserInfoResponse.ChatRoomUserInfo userInfo = chatRoomResponse.getData();
                        HallMasterData masterData = new HallMasterData();
                        masterData.setRoomid(userInfo.getRoomid());
                        masterData.setNumid(userInfo.getNumid());
                        masterData.setAppface(userInfo.getMasterIcon());
                        masterData.setNickname(userInfo.getMasterName());
                        masterData.setRoomname(userInfo.getRoomname());
                        masterData.setChatRoomid(userInfo.getChatRoomid());
                        // The response's push stream is stored as the pull stream of the room
                        // entry.
                        masterData.setPull_stream(userInfo.getPushStream());
                        masterData.setRoombg(userInfo.getRoombg());
                        BannerClickHelper.enterRoom(new WeakReference<Context>(context), masterData,false);
                    }
                }
            }
        });
    }
    private void openUserInfo(RecommendItem item){
        Intent intent = new Intent(context,UserInfoActivity.class);
        intent.putExtra("touid", item.getUid());
        intent.putExtra("webappface", item.getScreenshot());
        context.startActivity(intent);
    }

    /**
     * A null or empty webp url cancels any pending load and shows the default icon, which also
     * serves as placeholder and error image.
     */
    private void loadAvatar(RecommendItem item,ImageView imageView){
        String url = item.getAppface_webp();
        if (url != null && url.length() > 0) {
            // Loading through the application context ties the request to the application
            // lifecycle rather than to an activity's lifecycle.
            RequestBuilder<Drawable> mRequestBuilder = Glide.with(context.getApplicationContext())
                    .load(url);
            RequestOptions mRequestOptions = new RequestOptions();
            mRequestOptions.error(R.drawable.default_newlike_icon)
                    .placeholder(R.drawable.default_newlike_icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            mRequestBuilder.apply(mRequestOptions);
            mRequestBuilder.into(imageView);
        } else {
            Glide.with(context.getApplicationContext()).clear(imageView);
            imageView.setImageResource(R.drawable.default_newlike_icon);
        }
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        // Any exception thrown while binding is caught, and the steps after it are skipped for
        // that item.
        try{
        final RecommendItem item = this.recommendItems.get(position);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        // Every card gets a 10dp left margin, and only the last one also gets a 10dp right margin;
        // with five items, only position 4 has both.
        if (position == recommendItems.size() - 1) {
            params.setMargins(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(10), 0);
        } else {
            params.setMargins(ScreenUtil.dip2px(10), 0, 0, 0);
        }
        holder.itemLayout.setLayoutParams(params);

        // A new listener is set on each bind so it captures this position's item.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uid -1 opens NewLikeMyActivity. Any other uid, including -2, opens the live room
                // when isLive is 1 and the profile otherwise.
                if (item.getUid() == -1) {
                      Intent intent = new Intent(context, NewLikeMyActivity.class);
                      context.startActivity(intent);
                } else {
                    if (item.getIsLive() == 1) {
                        requestChatRoomInfo(item.getUid() + "");
                    } else {
                        openUserInfo(item);
                    }
                }
            }
        });
        // Both -1 and -2 take the placeholder branch, which hides every detail and shows only the
        // last-text view.
        if (item.getUid() != -1 && item.getUid() != -2) {
            holder.ageView.setVisibility(View.VISIBLE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.nicknameView.setVisibility(View.VISIBLE);
            holder.lastTextView.setVisibility(View.GONE);
            loadAvatar(item,holder.photoView);
            if (item.getIsLive() == 0) {
                holder.liveView.setVisibility(View.GONE);
                // The online dot appears only when the text from formatActiveTime is shorter than
                // five characters. A live user shows the live icon instead.
                if (CommonUtil.formatActiveTime(item.getBeforeSecond()).length() < 5) {
                    holder.onlineView.setVisibility(View.VISIBLE);
                } else {
                    holder.onlineView.setVisibility(View.GONE);
                }
            } else {
                holder.onlineView.setVisibility(View.GONE);
                holder.liveView.setVisibility(View.VISIBLE);
            }

            holder.nicknameView.setText(item.getNickname());
            CommonUtil.setSexAge(holder.ageView, item.getSex(), item.getAge());
            holder.infoView.setText(item.getIntro());

        } else {
            // Clearing first cancels any earlier avatar load for this recycled view, so that load
            // cannot overwrite the gray fill.
            Glide.with(context.getApplicationContext()).clear(holder.photoView);
            holder.photoView.setImageResource(R.color.gray_dc);
            holder.liveView.setVisibility(View.GONE);
            holder.onlineView.setVisibility(View.GONE);
            holder.ageView.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.GONE);
            holder.nicknameView.setVisibility(View.GONE);
            holder.lastTextView.setVisibility(View.VISIBLE);
        }
    }catch (Exception e){

    }
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.new_like_home_item_layout, viewGroup, false);
        RecommendViewHolder holder = new RecommendViewHolder(view);
        holder.itemLayout = view.findViewById(R.id.new_like_home_item_layout);
        holder.lastTextView = view.findViewById(R.id.new_like_home_item_last_text);
        holder.photoView = (ImageView) view.findViewById(R.id.new_like_home_item_photo);
        holder.onlineView = view.findViewById(R.id.new_like_home_item_online);
        holder.nicknameView = (TextView) view.findViewById(R.id.new_like_home_item_nickname);
        holder.ageView = (TextView) view.findViewById(R.id.new_like_home_item_age);
        holder.liveView = (ImageView) view.findViewById(R.id.new_like_home_item_live);
        holder.infoLayout = view.findViewById(R.id.new_like_home_item_info_layout);
        holder.infoView = (TextView) view.findViewById(R.id.new_like_home_item_info);
        return holder;
    }

    @Override
    public int getItemCount() {
        return recommendItems == null ? 0 : recommendItems.size();
    }

    /**
     * Replaces the reference without notifying; callers must call notifyDataSetChanged afterwards
     * for the change to show.
     */
    public void setList(List<RecommendItem> items){
        this.recommendItems = items;
    }


    /**
     * Plain holder whose fields are filled by onCreateViewHolder.
     */
    public static class RecommendViewHolder extends RecyclerView.ViewHolder{
        View itemLayout;
        View lastTextView;
        ImageView photoView;
        TextView nicknameView;
        TextView ageView;
        View infoLayout;
        TextView infoView;
        ImageView liveView;
        View onlineView;
        public RecommendViewHolder(View view){
            super(view);
        }
    }
}
