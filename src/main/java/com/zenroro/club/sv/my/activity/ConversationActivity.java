/*
 * Shows three notification toggles (voice invites, video invites and a nightly do-not-disturb)
 * plus a row that opens PreventActivity. Each toggle is kept in step with the server and a local
 * preference file. onCreate loads the stored values, defaulting to false, to set the icons. Each
 * tap flips the field and icon at once, then posts the change with a numeric type. A server result
 * of 1 writes the field to preferences; any other result, or a network failure, flips it back
 * through revertSetting. The type codes 8, 9 and 14 link each toggle to its field and preference
 * key in both pushSetting and revertSetting.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.my.view.MyItemLayout;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.HashMap;

public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private RelativeLayout backLayout;
    private MyItemLayout audioInviteItem, videoInviteItem, nightItem, preventItem;
    private TextView nightTipsText;

    /**
     * Backed by the preference file "file_settings"; obtained in onCreate before loadSettings
     * reads it.
     */
    private PreferenceHelper settingsStore;
    /**
     * These mirror the toggle icons: they change before the server answers, and revertSetting
     * restores them on failure.
     */
    private boolean audioEnabled, videoEnabled, nightEnabled;

    private void bindListeners() {
        audioInviteItem.setRightImgClick((v) -> onAudioToggle(v));
        videoInviteItem.setRightImgClick((v) -> onVideoToggle(v));
        nightItem.setRightImgClick((v) -> onNightToggle(v));
        preventItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConversationActivity.this, PreventActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadSettings() {
        audioEnabled = (Boolean) settingsStore.get("setting_sppedaudio", Boolean.FALSE);
        videoEnabled = (Boolean) settingsStore.get("setting_sppedviedo", Boolean.FALSE);
        nightEnabled = (Boolean) settingsStore.get("setting_imdnd_night", Boolean.FALSE);

        updateToggleIcon(audioInviteItem, audioEnabled);
        updateToggleIcon(videoInviteItem, videoEnabled);
        updateToggleIcon(nightItem, nightEnabled);
    }

    private void onAudioToggle(View v) {
        audioEnabled = !audioEnabled;
        pushSetting(8, audioEnabled);
        updateToggleIcon(audioInviteItem, audioEnabled);
    }

    private void onVideoToggle(View v) {
        videoEnabled = !videoEnabled;
        pushSetting(9, videoEnabled);
        updateToggleIcon(videoInviteItem, videoEnabled);
    }

    private void onNightToggle(View v) {
        nightEnabled = !nightEnabled;
        pushSetting(14, nightEnabled);
        updateToggleIcon(nightItem, nightEnabled);
    }

    private void updateToggleIcon(MyItemLayout item, boolean isOn) {
        if (isOn) {
            item.setRightImg(getResources().getDrawable(R.drawable.on));
        } else {
            item.setRightImg(getResources().getDrawable(R.drawable.off));
        }
    }

    /**
     * Example: turning video on sends type "9" with status "0", and turning it off sends status
     * "1", so status 0 means enabled.
     */
    public void pushSetting(final int type, final boolean on) {
        HashMap hashMap = CommonUtil.getLoginParams();
        hashMap.put("type", type + "");
        if (on) {
            hashMap.put("status", "0");
        } else {
            hashMap.put("status", "1");
        }
        HttpRequestHelper.post(ServerConfig.getUrl("/pushsetting/set"), new RequestParams(hashMap), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                revertSetting(type, on);
                CommonUtil.showToast(ConversationActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Stores the field's current value rather than on; any result other than 1 counts
                // as rejected.
                if (response.getResult() == 1) {
                    if (type == 8) {
                        settingsStore.put("setting_sppedaudio", audioEnabled);
                    } else if (type == 9) {
                        settingsStore.put("setting_sppedviedo", videoEnabled);
                    } else if (type == 14) {
                        settingsStore.put("setting_imdnd_night", nightEnabled);
                    }
                } else {
                    revertSetting(type, on);
                }
            }
        });

    }

    /**
     * Sets the field to the opposite of the value that was sent. For example, a failed enable of
     * type 14 leaves nightEnabled false and the icon off.
     */
    private void revertSetting(int type, boolean on) {
        if (type == 8) {
            audioEnabled = !on;
            updateToggleIcon(audioInviteItem, audioEnabled);
        } else if (type == 9) {
            videoEnabled = !on;
            updateToggleIcon(videoInviteItem, videoEnabled);
        } else if (type == 14) {
            nightEnabled = !on;
            updateToggleIcon(nightItem, nightEnabled);
        }
    }

    public void initView() {
        titleText = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleText.setText("防骚扰");
        backLayout.setOnClickListener(this);
        audioInviteItem = (MyItemLayout) findViewById(R.id.settings_Strangeseniors_au);
        videoInviteItem = (MyItemLayout) findViewById(R.id.settings_Strangeseniors_vu);
        nightTipsText = (TextView) findViewById(R.id.settings_night_tips);
        nightItem = (MyItemLayout) findViewById(R.id.settings_night);
        preventItem = (MyItemLayout) findViewById(R.id.settings_prevent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converstion_layout);
        settingsStore = PreferenceHelper.getInstance(this, "file_settings");
        // initView must run first, because bindListeners and loadSettings dereference the views it
        // looks up.
        initView();
        bindListeners();
        loadSettings();
        if (DeviceInfo.getInstance().getSex() == 2) {
            audioInviteItem.setTextTitle("接收陌生蜜友语音邀请");
            videoInviteItem.setTextTitle("接收陌生蜜友视频邀请");
            nightTipsText.setText("开启后，每天23:00~8:00，收到蜜友语音/视频邀请，都不会响铃提醒。");
        } else {
            audioInviteItem.setTextTitle("接收陌生蜜友语音邀请");
            videoInviteItem.setTextTitle("接收陌生蜜友视频邀请");
            nightTipsText.setText("开启后，每天23:00~8:00，收到蜜友语音/视频邀请，都不会响铃提醒。");
        }
    }
}
