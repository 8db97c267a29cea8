package com.zenroro.club.sv.home.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.PositionDialog;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.live.hall.LiveHomeFragment;
import com.zenroro.club.sv.message.MessageFragment;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.my.ui.MyFragment;
import com.zenroro.club.sv.newlike.recommend.NewLikeFragment;
import com.zenroro.club.sv.room.activity.RoomPlayerNewActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The home screen: a tab bar (推荐, 直播, 消息, 我的) over a content area. It opens on the tab
 * named by extra "tab" (a tab key or its index), and acts on what its callers send:
 * "notification_extra_bundle" (type 2: a chat or the message tab, 3: a live room, 4: a web
 * page) and an ad's "jump_key"/"jump_vlaue" (an app page or a tab).
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAB_NEWLIKE = "newlike";
    public static final String TAB_LIVE = "live";
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_MY = "my";

    private static final String[] TAB_KEYS = {TAB_NEWLIKE, TAB_LIVE, TAB_MESSAGE, TAB_MY};
    private static final int[] TAB_IDS = {R.id.home_tab_newlike, R.id.home_tab_live, R.id.home_tab_message, R.id.home_tab_my};
    private static final int[] TAB_TITLES = {R.string.home_tab_newlike, R.string.home_tab_live, R.string.home_tab_message, R.string.home_tab_my};

    private String currentTab;
    private TextView unreadView;
    private long lastBackPressed;

    private final Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            refreshUnreadCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        unreadView = (TextView) findViewById(R.id.home_tab_message_unread);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getString("current_tab");
        }
        selectTab(currentTab != null ? currentTab : TAB_NEWLIKE);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, true);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUnreadCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_tab", currentTab);
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(recentContactObserver, false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressed > 2000) {
            lastBackPressed = now;
            CommonUtil.showToast(this, "再按一次退出");
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                selectTab(TAB_KEYS[i]);
                return;
            }
        }
    }

    /** The key of the tab shown now. */
    public String getCurrentTab() {
        return currentTab;
    }

    /**
     * Shows the tab with this key ("newlike", "live", "message", "my") or index ("0".."3");
     * anything else is ignored.
     */
    public void selectTab(String tab) {
        String key = tabKey(tab);
        if (key == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (String other : TAB_KEYS) {
            Fragment fragment = fm.findFragmentByTag(other);
            if (fragment != null && !other.equals(key)) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(key);
        if (fragment == null) {
            ft.add(R.id.home_content, createTabFragment(key), key);
        } else {
            ft.show(fragment);
        }
        ft.commitNowAllowingStateLoss();
        currentTab = key;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(TAB_KEYS[i].equals(key));
        }
    }

    private static String tabKey(String tab) {
        if (TextUtils.isEmpty(tab)) {
            return null;
        }
        for (String key : TAB_KEYS) {
            if (key.equalsIgnoreCase(tab.trim())) {
                return key;
            }
        }
        try {
            int index = Integer.parseInt(tab.trim());
            if (index >= 0 && index < TAB_KEYS.length) {
                return TAB_KEYS[index];
            }
        } catch (NumberFormatException ignored) {
        }
        return null;
    }

    /**
     * The screen of a tab.
     */
    private Fragment createTabFragment(String key) {
        switch (key) {
            case TAB_LIVE:
                return LiveHomeFragment.newInstance();
            case TAB_MESSAGE:
                return MessageFragment.newInstance();
            case TAB_MY:
                return MyFragment.newInstance();
            default:
                return NewLikeFragment.newInstance();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("isfirstapp", false)) {
            // A new account starts on the first tab, whatever tab was saved.
            selectTab(TAB_NEWLIKE);
        }
        String tab = intent.getStringExtra("tab");
        if (!TextUtils.isEmpty(tab)) {
            selectTab(tab);
        }
        Bundle bundle = intent.getBundleExtra("notification_extra_bundle");
        if (bundle != null) {
            handleNotification(bundle);
        }
        String jumpKey = intent.getStringExtra("jump_key");
        if (!TextUtils.isEmpty(jumpKey)) {
            handleAdJump(jumpKey, intent.getStringExtra("jump_vlaue"));
        }
    }

    private void handleNotification(Bundle bundle) {
        int type = bundle.getInt("notification_type", 0);
        String target = bundle.getString("notification_target");
        if (type == 2) {
            selectTab(TAB_MESSAGE);
            if (!TextUtils.isEmpty(target)) {
                startActivity(ChatLauncher.buildChatIntent(this, target, null, bundle.getString("notification_im_nickname")));
            }
        } else if (type == 3) {
            Bundle room = bundle.getBundle("hall_master_bundle");
            if (room != null) {
                Intent intent = new Intent(this, RoomPlayerNewActivity.class);
                intent.putExtra("hall_master_bundle", room);
                startActivity(intent);
            }
        } else if (type == 4) {
            if (!TextUtils.isEmpty(target)) {
                Intent intent = new Intent(this, BannerWebViewActivity.class);
                intent.putExtra("hall_master_data", target);
                intent.putExtra("title", bundle.getString("notification_webview_title"));
                startActivity(intent);
            }
        }
    }

    /**
     * An ad's target: its uri type names an app page (BannerClickHelper: "web", "task",
     * "recharge", "rank", ...) with its uri param, or else a home tab.
     */
    private void handleAdJump(String jumpKey, String jumpValue) {
        if (!BannerClickHelper.jumpToPage(new WeakReference<>(this), jumpKey, jumpValue)) {
            selectTab(jumpKey);
        }
    }

    /**
     * Before a tab asks for the location permission: with it granted the tab goes on at once
     * (onConfirm); else the position dialog tells why and lets the user go on or not. Asked by
     * the tab itself (auto), the dialog shows once; after that the tab is let go on only when the
     * permission is granted.
     */
    public void checkLocationPermission(boolean auto, PositionDialog.PositionCallback callback) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.onConfirm();
            return;
        }
        PreferenceHelper settings = PreferenceHelper.getInstance(this, "file_settings");
        if (auto && (Boolean) settings.get("position_dialog_shown", false)) {
            return;
        }
        settings.put("position_dialog_shown", true);
        new PositionDialog(this, callback).show();
    }

    /**
     * Counts the unread one-to-one messages (official accounts that show none left out) and
     * shows the count on the message tab.
     */
    public void refreshUnreadCount() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                int unread = 0;
                if (code == ResponseCode.RES_SUCCESS && recents != null) {
                    for (RecentContact recent : recents) {
                        if (recent.getSessionType() == SessionTypeEnum.P2P
                                && !SystemMessageConfig.isOfficialIdShowNone(recent.getContactId())) {
                            unread += recent.getUnreadCount();
                        }
                    }
                }
                showUnread(unread);
            }
        });
    }

    private void showUnread(int unread) {
        if (unreadView == null || isFinishing()) {
            return;
        }
        if (unread <= 0) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        }
    }
}
