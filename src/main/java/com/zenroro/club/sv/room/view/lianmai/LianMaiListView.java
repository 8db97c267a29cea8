/*
 * Keeps users as its own copy of the last list shown and rebuilds every child view from it on each
 * showUsers call. getList fetches the list for RoomState's current room and passes it to
 * showUsers. showUsers and clear both set visibility, so the view appears only while it has users.
 * A tapped item hands its user to the room view set through setOnUpdateRoomInfoListener.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users linked with the anchor (or waiting), shown as a column of avatars. getList loads
 * /live/linkmic/list for the current room; an empty list hides the view. Tapping a user opens
 * the user card through the room view.
 */
public class LianMaiListView extends LinearLayout {

    private RoomEventView roomView;
    private final List<LianMaiListResponse.LianMaiUser> users = new ArrayList<>();

    public LianMaiListView(Context context) {
        super(context);
        init();
    }

    public LianMaiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public void setOnUpdateRoomInfoListener(RoomEventView view) {
        this.roomView = view;
    }

    /**
     * Returns the live list, not a copy; it changes on the next showUsers or clear.
     */
    public List<LianMaiListResponse.LianMaiUser> getUsers() {
        return users;
    }

    public void getList() {
        String roomId = RoomState.getInstance().getRoomId();
        // Without a room id no request is sent, and the shown list stays as it is.
        if (roomId == null || roomId.length() == 0) {
            return;
        }
        java.util.HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("roomid", roomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/linkmic/list"), new RequestParams(paramsMap),
                new JsonResponseHandler(LianMaiListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 updates the view. A response without data shows an empty
                        // list and hides the view.
                        if (response.getResult() == 1) {
                            LianMaiListResponse.LianMaiListData data = ((LianMaiListResponse) response).getData();
                            showUsers(data == null ? null : data.getList());
                        }
                    }
                });
    }

    public void showUsers(List<LianMaiListResponse.LianMaiUser> list) {
        // Everything is cleared first, so repeated calls replace the items rather than add to
        // them.
        users.clear();
        removeAllViews();
        if (list != null) {
            users.addAll(list);
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final LianMaiListResponse.LianMaiUser user : users) {
            // Inflated with this view as parent but not attached, so it gets this layout's
            // parameters and is added once by addView below.
            View item = inflater.inflate(R.layout.room_item_lianmai_user, this, false);
            ImageView avatar = item.findViewById(R.id.lianmai_user_avatar);
            TextView name = item.findViewById(R.id.lianmai_user_name);
            CommonUtil.loadCenterCropImage(getContext(), user.getAppface(), R.drawable.default_newblogfaceico, avatar);
            // State 1 shows the plain nickname; any other state wraps it in the waiting text.
            name.setText(user.getState() == 1 ? user.getNickname() : getContext().getString(R.string.lianmai_user_waiting, user.getNickname()));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does nothing until a room view has been set.
                    if (roomView != null) {
                        roomView.showGiftPopup(user.getUid(), user.getNickname(), 0);
                    }
                }
            });
            addView(item);
        }
        setVisibility(users.isEmpty() ? GONE : VISIBLE);
    }

    public void clear() {
        users.clear();
        removeAllViews();
        setVisibility(GONE);
    }
}
