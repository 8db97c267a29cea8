/*
 * Fills one reusable room dialog with a user and lets the viewer follow that user or open their
 * profile. setUser must run before the dialog is shown. It stores uid and mystery, which the
 * avatar tap and follow both read later, and it resets the follow button each time. follow posts
 * the login parameters plus the user and the room. On result 1 it turns the button into a disabled
 * followed label.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

/**
 * 用户卡片 of a user tapped in the room: nickname and id (a mystery user shows as 神秘人 without
 * id). "关注" follows the user through /live/fans/follow; it is hidden on the user's own card and
 * on mystery users. The avatar opens the user's profile (not a mystery user's).
 */
public class UserInfoDialog extends Dialog {

    private final Activity activity;
    private LiveRoomView presenter;
    private final TextView nicknameText;
    private final TextView uidText;
    private final TextView followButton;
    /**
     * The button's label as inflated from the layout. It is kept so setUser can restore it after a
     * successful follow has replaced it with the followed text.
     */
    private final CharSequence followText;
    private String uid;
    /**
     * Above 0 marks a mystery user and 0 a normal one; setUser and the avatar tap are the only
     * readers.
     */
    private int mystery;

    public UserInfoDialog(Activity activity) {
        super(activity, R.style.RoomDialog);
        this.activity = activity;
        setContentView(R.layout.room_dialog_user_info);
        nicknameText = findViewById(R.id.user_info_nickname);
        uidText = findViewById(R.id.user_info_uid);
        followButton = findViewById(R.id.user_info_follow);
        followText = followButton.getText();
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                follow();
            }
        });
        findViewById(R.id.user_info_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setUser to have run with a uid, and a mystery card never opens a profile.
                // The dialog closes before the new screen starts.
                if (uid != null && mystery == 0) {
                    dismiss();
                    activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra("touid", Integer.parseInt(uid)));
                }
            }
        });
        findViewById(R.id.user_info_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setPresenter(LiveRoomView presenter) {
        this.presenter = presenter;
    }

    public LiveRoomView getPresenter() {
        return presenter;
    }

    public String getUid() {
        return uid;
    }

    public void setUser(String uid, String nickname, int mystery) {
        this.uid = uid;
        this.mystery = mystery;
        // True when the card shows the logged-in user. It compares the uid string with the
        // device's numeric uid as text, e.g. "1024" against 1024.
        boolean self = uid != null && uid.equals(String.valueOf(DeviceInfo.getInstance().getUid()));
        if (mystery > 0) {
            nicknameText.setText(R.string.user_info_mystery);
            uidText.setVisibility(View.GONE);
        } else {
            // A missing or empty nickname falls back to the uid, so the line is never blank for a
            // normal user.
            nicknameText.setText(nickname == null || nickname.length() == 0 ? uid : nickname);
            uidText.setVisibility(View.VISIBLE);
            uidText.setText(activity.getString(R.string.user_info_uid, uid));
        }
        // The dialog is reused for different users, so a followed, disabled button left from the
        // last user is reset here.
        followButton.setText(followText);
        followButton.setEnabled(true);
        followButton.setVisibility(self || mystery > 0 ? View.GONE : View.VISIBLE);
    }

    private void follow() {
        if (uid == null) {
            return;
        }
        HashMap<String, String> paramsMap = CommonUtil.getLoginParams();
        paramsMap.put("follow_uid", uid);
        // The room id is sent as an empty string when no room is set.
        paramsMap.put("roomid", RoomState.getInstance().getRoomId() == null ? "" : RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/follow"), new RequestParams(paramsMap),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 is success. Any other result shows the server's own message and
                        // leaves the button as it was.
                        if (response.getResult() == 1) {
                            followButton.setText(R.string.user_info_followed);
                            followButton.setEnabled(false);
                            CommonUtil.showToast(activity, activity.getString(R.string.follow_success));
                        } else {
                            CommonUtil.showToast(activity, response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(activity, activity.getString(R.string.fail_to_net));
                    }
                });
    }
}
