/*
 * Hosts a live room player inside a three-page vertical pager: the middle page is the real player
 * and the two outer pages are cache layouts. After every swipe the pager snaps back to the middle,
 * and the page transformer decides whether the swipe meant the next or the previous room. Room
 * identity lives in the shared RoomState singleton, which readIntent, saveRoomInfo and the server
 * callbacks rewrite with the same reset-then-set sequence. The fromWindow flag marks a room
 * carried over from the floating window; enterRoom then skips a fresh chat-room join and replays
 * the cached chat messages instead. The main UI fragment is added once, when the middle page first
 * settles, and removed in onDestroy.
 */
package com.zenroro.club.sv.room.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.room.state.ChatRoomManager;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.room.fragment.RoomMainFragment;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.ksyfloat.FloatWindowManager;
import com.zenroro.club.sv.room.view.RoomEnterDialog;
import com.zenroro.club.sv.room.view.RoomLoadingDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiDialogType;
import com.zenroro.club.sv.room.view.main.RoomPlayerCacheLayout;
import com.zenroro.club.sv.room.view.main.RoomPlayerLayout;
import com.zenroro.club.sv.room.view.main.RoomVerticalViewPager;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Supplies the pager layout and overrides the room lifecycle hooks of RoomBaseNewActivity;
 * roomMainView, connected, switching and roomType are used here without being declared, so they
 * come from that base class.
 */
public class RoomPlayerNewActivity extends RoomBaseNewActivity {

    /**
     * Fixed order: index 0 is the previous cache, 1 the real RoomPlayerLayout and 2 the next
     * cache; getPlayerLayout relies on index 1.
     */
    protected ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Page that last settled in the transformer; -1 means none yet, which triggers the one-time
     * main fragment add. Example: the first settle at page 1 with -1 adds the fragment and stores
     * 1.
     */
    protected int lastPageIndex = -1;
    /**
     * Set by onPageSelected and compared with view ids, which instantiateItem makes equal to the
     * page position.
     */
    protected int currentPageIndex = 1;
    protected RoomVerticalViewPager playerPager;
    /**
     * True when this room continues from the floating window; saveRoomInfo clears it whenever
     * another room is loaded.
     */
    private boolean fromWindow;

    private RoomEnterDialog enterDialog;
    private RoomLoadingDialog loadingDialog;
    private View newSpeedGuideView;

    @Override
    protected void initViews2() {
        playerPager = (RoomVerticalViewPager) findViewById(R.id.room_player_view_pager);
        // With three pages a limit of 2 keeps every page instantiated, so a cache page always
        // exists on both sides of the player.
        playerPager.setOffscreenPageLimit(2);
        playerPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int viewId = ((ViewGroup) view).getId();
                // Acts only when the page whose id equals the selected index has fully settled
                // (position 0) and that index differs from the last handled one, so each settle is
                // handled once even though transformPage is called repeatedly.
                if (viewId == currentPageIndex && position == 0.0f
                        && currentPageIndex != lastPageIndex) {
                    // An out-of-range lastPageIndex, as with the initial -1, marks the first
                    // settle.
                    if (lastPageIndex < 0 || lastPageIndex >= pageViews.size()) {
                        // 添加主页面Fragment
                        addMainFragment();
                        getPlayerLayout().applyWindowState(fromWindow);
                    } else {
                        // Swiping from 1 to 2 gives 2-1==1, so the next room loads; swiping from 1
                        // to 0 gives -1, so the previous room loads. Touch is blocked here and
                        // released when the pager snaps back to page 1, which lands in the branch
                        // below.
                        if(currentPageIndex != 1) {
                            playerPager.setForbiddenHand(true);
                            // 页码前进（含2到0的回绕）时加载下一个房间
                            loadAdjacentRoom(currentPageIndex - lastPageIndex == 1 || (lastPageIndex == 2 && currentPageIndex == 0) );
                        } else {
                            playerPager.setForbiddenHand(false);
                            getPlayerLayout().applyWindowState(fromWindow);
                        }

                    }
                    // Recorded after handling, so the later snap back to page 1 counts as a new
                    // settle and re-enables touch.
                    lastPageIndex = currentPageIndex;
                }
            }
        });

        RoomPlayerCacheLayout preCache = new RoomPlayerCacheLayout(this);
        pageViews.add(preCache);

        final RoomPlayerLayout playerLayout = new RoomPlayerLayout(this);
        playerLayout.setOnProxyListener(this);
        pageViews.add(playerLayout);

        RoomPlayerCacheLayout nextCache = new RoomPlayerCacheLayout(this);
        pageViews.add(nextCache);

        // The adapter registers itself as both the pager's adapter and its page listener in its
        // constructor, so the instance need not be stored.
        new RoomPagerAdapter(pageViews);
        // Starting on the middle page leaves a cache page on each side to swipe to; this first
        // settle also triggers addMainFragment in the transformer.
        playerPager.setCurrentItem(1, false);

        newSpeedGuideView = findViewById(R.id.new_speed_chat_view_guide);
        newSpeedGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newSpeedGuideView.setVisibility(View.GONE);
            }
        });

        PreferenceHelper pref = PreferenceHelper.getInstance(this, "file_settings");
        // Defaults to true, so the guide shows on the first run and the stored false hides it on
        // every later run.
        Boolean showTips = (Boolean)pref.get("live_chat_tips", true);
        if (showTips) {
            newSpeedGuideView.setVisibility(View.VISIBLE);
            pref.put("live_chat_tips", false);
        } else {
            newSpeedGuideView.setVisibility(View.GONE);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_player_layout_new;
    }

    @Override
    protected void readIntent(Intent intent) {
        // A missing intent or bundle returns without finishing and without touching RoomState,
        // whereas a bundle lacking the data finishes the activity.
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if (bundle == null) {
            return;
        }
        HallMasterData data = (HallMasterData) bundle.getSerializable("hall_master_data");
        if (data == null) {
            finish();
            return;
        }
        fromWindow = intent.getBooleanExtra("fromWindow", false);
        // 浮窗下房间判断
        if (RoomState.getInstance().isFloatWindowShown()) {
            if (RoomState.getInstance().getFloatWindow() != null) {
                RoomState.getInstance().removeFloatWindow(this);
            }
            if (("" + data.getRoomid()).equals(RoomState.getInstance().getRoomId())) {
                fromWindow = true;
            }
        }
        // A fresh room registers for chat-room callbacks and rebuilds RoomState from the intent
        // data; a continued room keeps the existing state and cached messages.
        if (!fromWindow) {
            ChatRoomManager.getInstance().register(this);
            RoomState.getInstance().reset();
            RoomState.getInstance().setAnchorFace(data.getAppface());
            RoomState.getInstance().setAnchorName(data.getNickname());
            RoomState.getInstance().setCoverUrl(data.getRoombg());
            RoomState.getInstance().setRoomId("" + data.getRoomid());
            RoomState.getInstance().setChatRoomId(data.getChatRoomid());
            RoomState.getInstance().setPullUrl(data.getPull_stream());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike readIntent, a missing bundle or missing data here is ignored, and the current
        // room keeps playing.
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if (bundle == null) return;
        HallMasterData data = (HallMasterData) bundle.getSerializable("hall_master_data");
        if (data == null) return;
        handleHallMaster(data);
    }

    /**
     * Switches the already open activity to another room: saveRoomInfo releases the old room and
     * rewrites RoomState before the main view is cleared and shows the new anchor.
     */
    public void handleHallMaster(HallMasterData data) {
        saveRoomInfo(data.getAppface(), data.getNickname(), data.getRoombg(), data.getRoomid() + "", data.getChatRoomid(), data.getPull_stream());
        if (roomMainView != null) {
            roomMainView.hideRoomBox();
            roomMainView
                    .showSystemMessage(MessageType.System, "", getString(R.string.room_system_title), getString(R.string.room_system_msg));
            roomMainView.showUserCard(data.getAppface(), data.getNickname());
        }
        loadOnlineListOrSelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that any use of roomType during the base class's
        // creation already sees 1.
        roomType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindData() {
        // Reads the anchor data from RoomState, which readIntent or saveRoomInfo filled earlier.
        roomMainView.showUserCard(RoomState.getInstance().getAnchorFace(), RoomState.getInstance().getAnchorName());
        loadOnlineListOrSelf();
    }

    @Override
    protected void onLianMaiStart(String messages) {
        new LianMaiDialog(this, LianMaiDialogType.Accept).show();
        if (getPlayerLayout() != null) {
            getPlayerLayout().showNotice(messages);
        }
        if (roomMainView != null) {
            roomMainView.hideEventLayer();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The manual-exit flag is set after super.finish, because finish only schedules the close
        // and the player layout is still alive at this point.
        getPlayerLayout().setManualExit(true);
    }

    @Override
    public void onBackPressed() {
        // Skips the default back handling and goes straight to finish, so the player is marked as
        // a manual exit.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the fragment manager can still be used.
        removeMainFragment();
        super.onDestroy();
    }

    private void addMainFragment() {
        RoomMainFragment main = new RoomMainFragment();
        // 建立与主页面的联系-事件传递
        main.setRoomListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        // This tag must match the one removeMainFragment looks up.
        tr.add(R.id.room_main_parent, main, "roomMainFragment");
        tr.commit();
    }

    private void removeMainFragment() {
        getPlayerLayout().reset();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("roomMainFragment");
        if (fragment != null) {
            FragmentTransaction tr = fm.beginTransaction();
            tr.remove(fragment);
            // Uses a state-loss commit because this runs from onDestroy, after the activity state
            // may already be saved; a plain commit can throw at that point.
            tr.commitAllowingStateLoss();
        }
    }

    public RoomPlayerLayout getPlayerLayout() {
        // Valid only after initViews2 has filled pageViews; index 1 is always the
        // RoomPlayerLayout.
        return (RoomPlayerLayout) pageViews.get(1);
    }

    @Override
    protected void onSeatUpdate(Integer index) {
        // Index 0 hides the player's loading state and 1 opens the floating window; any other
        // value does nothing.
        if (index == 0) {
            getPlayerLayout().hideLoading();
        } else if (index == 1) {
            // 浮窗
            FloatWindowManager.getInstance().showFloatWindow(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Exceptions from resuming are printed and swallowed, so onResume always completes.
        try {
            getPlayerLayout().resumePlayer();
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getPlayerLayout().stopPlayer();
        FloatWindowManager.getInstance().onStopRoom();
    }

    @Override
    protected void enterRoom(int roomId, int userId, int videoUid, String nickName, String faceUrl, int appId,
            String roomUrl, ChatRoomUserInfoResponse.EffectRank rank, RoomHonor honor, int familyId, int familyVIPLevel, String chatroomId, int roomType, int serverAppId) {
        super.enterRoom(roomId, userId, videoUid, nickName, faceUrl, appId, roomUrl, rank, honor, familyId, familyVIPLevel, chatroomId, roomType, serverAppId);
        // A fresh room joins by id when the id is positive, otherwise with the full user
        // parameters; a continued room skips the join and goes straight to the enter result.
        if (!fromWindow) {
            if (roomId > 0) {
                ChatRoomManager.getInstance().enterRoomById(roomId);
            } else {
                ChatRoomManager.getInstance().enterRoom(userId, videoUid, nickName, faceUrl, appId, roomUrl, rank, honor, familyId, familyVIPLevel, chatroomId, roomType, serverAppId);
            }
        } else {
            onEnterResult(null);
        }
    }

    @Override
    public void onEnterResult(EnterChatRoomResultData result) {
        super.onEnterResult(result);
        if (fromWindow) {
            // No join took place, so the connected flag is set here. The chat messages cached in
            // RoomState are passed to joinRoom and then cleared, so they are not replayed twice.
            connected = true;
            ChatRoomManager.getInstance().joinRoom(RoomState.getInstance().getChatMessages());
            RoomState.getInstance().clearChatMessages();
        }
    }

    @Override
    protected void loadOnlineListOrSelf() {
        // 加载列表和自身消息
        loadOnlineList();
        // The online list is requested before the base class loads its own part.
        super.loadOnlineListOrSelf();
    }

    @Override
    protected void finishRoom() {
        getPlayerLayout().hideLoading();
        release();
        finish();
    }

    @Override
    protected void showToast(String msg) {
        // The message text is not displayed; every call opens the room enter dialog, which also
        // hides loading and releases the room.
        showEnterDialog();
    }

    @Override
    protected void showBanned(String content) {
        // The dialog is created once and reused; later calls only replace its content.
        if (loadingDialog == null) {
            loadingDialog = new RoomLoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCallback(this);
        }
        loadingDialog.setContent(content);
        loadingDialog.show();
        getPlayerLayout().hideLoading();
    }

    private void showEnterDialog() {
        // Any earlier enter dialog is dismissed first, so only one is showing at a time.
        if (enterDialog != null) {
            enterDialog.dismiss();
            enterDialog = null;
        }
        // The dialog is built on each call with the room id current at that moment.
        // Integer.valueOf throws if the stored room id is null or not numeric.
        enterDialog = new RoomEnterDialog(this, Integer.valueOf(RoomState.getInstance().getRoomId()),
            RoomState.getInstance().getAnchorFace(),
            RoomState.getInstance().getAnchorName());
        enterDialog.setCancelable(false);
        enterDialog.setCanceledOnTouchOutside(false);
        enterDialog.setCallback(this);
        // Showing can throw, for example once the activity window is gone; the error is logged and
        // the room is still released below.
        try {
            enterDialog.show();
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
        getPlayerLayout().hideLoading();
        release();
    }

    @Override
    public boolean isRedirecting() {
        // Reports the floating-window continuation flag as the redirect state.
        return fromWindow;
    }

    @Override
    public void onRoomRedirectRequest(final String chatRoomId) {
        // Looks up the chat room by id on the server and, on success, loads it as the current
        // room.
        HashMap<String, String> param = CommonUtil.getLoginParams();
        param.put("roomid", chatRoomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"), new RequestParams(param),
                new JsonResponseHandler(ChatRoomUserInfoResponse.class) {

                    @Override
                    public void onFailure(Throwable throwable) {
                        // The base switching flag is cleared on both failure and success, so
                        // another switch can start.
                        switching = false;
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        switching = false;
                        // Only result 1 with data changes the room; any other result leaves the
                        // current room as it is and skips onSelfInfoResponse.
                        if (response.getResult() == 1) {
                            ChatRoomUserInfoResponse response1 = (ChatRoomUserInfoResponse) response;
                            if (response1.getData() != null) {
                                ChatRoomUserInfoResponse.ChatRoomUserInfo data = response1.getData();
                                saveRoomInfo(data.getMasterIcon(), data.getMasterName(), data.getRoombg(), data.getRoomid() + "",
                                    data.getChatRoomid(), data.getPushStream());
                                if (roomMainView != null) {
                                    roomMainView.hideRoomBox();
                                    roomMainView.showSystemMessage(MessageType.System, "", getString(R.string.room_system_title),
                                        getString(R.string.room_system_msg));
                                    roomMainView.showUserCard(RoomState.getInstance().getAnchorFace(), RoomState.getInstance().getAnchorName());
                                }
                                loadOnlineList();
                                onSelfInfoResponse(response);
                            }
                        }
                    }
                });
    }

    /**
     * Called from the page transformer after a swipe to an outer page; it asks the server for the
     * room next to the current one and loads it.
     */
    private void loadAdjacentRoom(boolean isNext) {
        // The player is reset before the request, so the old stream stops while the adjacent room
        // is fetched.
        getPlayerLayout().reset();

        if(roomMainView != null) {
            roomMainView.hideRoomBox();
            roomMainView.showSystemMessage(MessageType.System, "", getString(R.string.room_system_title), getString(R.string.room_system_msg));
        }
        // isNext selects the next-room endpoint, otherwise the previous-room endpoint; both
        // receive the current room id.
        String url = isNext ? ServerConfig.getUrl("/live/room/get_next_chatroom_info") : ServerConfig.getUrl("/live/room/get_last_chatroom_info");

        HashMap<String, String> param = CommonUtil.getLoginParams();
        param.put("roomid", RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(url, new RequestParams(param), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // On failure only a toast appears, and RoomState still holds the previous room.
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomUserInfoResponse response1 = (ChatRoomUserInfoResponse) response;
                    if (response1.getData() != null) {
                        ChatRoomUserInfoResponse.ChatRoomUserInfo data = response1.getData();
                        // 重置数据
                        saveRoomInfo(data.getMasterIcon(), data.getMasterName(), data.getRoombg(), data.getRoomid() + "",
                            data.getChatRoomid(), data.getPushStream());
                        loadOnlineList();
                        roomMainView.showUserCard(RoomState.getInstance().getAnchorFace(), RoomState.getInstance().getAnchorName());
                    }
                }
                // Called for every successful response, including results other than 1 that did
                // not change the room.
                onSelfInfoResponse(response);
            }
        });
    }

    /**
     * Shared room switch used by handleHallMaster, redirects and swipes; it releases the old room,
     * clears the continuation flag, rebuilds RoomState and pushes the new data to the player.
     */
    private void saveRoomInfo(String masterIcon, String masterName, String roombg, String roomId, String chatRoomId, String rtmpUrl) {
        // 释放当前房间
        release();
        // Cleared so that a following enterRoom performs a real join instead of the
        // floating-window shortcut.
        fromWindow = false;
        // 注册房间消息回调
        ChatRoomManager.getInstance().register(this);
        // Reset runs before the setters, so no field of the previous room survives.
        RoomState.getInstance().reset();
        RoomState.getInstance().setAnchorFace(masterIcon);
        RoomState.getInstance().setAnchorName(masterName);
        RoomState.getInstance().setCoverUrl(roombg);
        RoomState.getInstance().setRoomId(roomId);
        RoomState.getInstance().setChatRoomId(chatRoomId);
        RoomState.getInstance().setPullUrl(rtmpUrl);
        // 数据更新到播放器
        getPlayerLayout().refreshInfo();
    }

    @Override
    public void onRoomRefresh() {
        // The UI update is posted through runOnMainThreadWith rather than run inside the callback.
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                showToast("主播下麦");
            }
        });
    }

    @Override
    public boolean isLianmaiActive() {
        if (getPlayerLayout() != null) {
            // Lianmai counts as active while the player layout reports that it has loaded.
            return getPlayerLayout().isLoaded();
        }
        return false;
    }

    @Override
    public void stopLianmai() {
        super.stopLianmai();
        if (getPlayerLayout() != null) {
            // onSwitch is called on the player only after the base class's stop has run.
            getPlayerLayout().onSwitch();
        }
    }

    @Override
    public void onVoiceEvent(final String avatar, final String income) {
        LogUtil2.getInstance().debug("onReceiveMasterInCome");
        // The message and the player refresh run on the main thread because both touch views.
        runOnMainThreadWith(new Runnable() {
            @Override
            public void run() {
                roomMainView
                        .showSystemMessage(MessageType.Master, avatar, getString(R.string.room_system_title), income);
                getPlayerLayout().refreshInfo();
            }
        });
    }

    /**
     * Pages never leave the pager: destroyItem does nothing and instantiateItem reattaches the
     * same view objects, so the three layouts keep their state across swipes.
     */
    private class RoomPagerAdapter extends PagerAdapter
            implements ViewPager.OnPageChangeListener {

        protected ArrayList<View> pageList;

        public RoomPagerAdapter(ArrayList<View> list) {
            // The adapter keeps its own copy of the list, so later changes to pageViews do not
            // reach it.
            pageList = new ArrayList<>();
            pageList.addAll(list);
            playerPager.setOnPageChangeListener(this);
            playerPager.setAdapter(this);
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageList.get(position);
            // A view can still be attached from an earlier instantiation; it is detached first
            // because a view cannot have two parents.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The id is set to the position so the page transformer can tell which page it is
            // transforming.
            view.setId(position);
            container.addView(view);
            return view;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 重置到中心
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once a swipe has settled, the pager jumps back to the middle page without
                // animation; this fires onPageSelected(1) and the touch-release branch of the
                // transformer.
                playerPager.setCurrentItem(1, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only records the index; all room switching happens in the page transformer once the
            // page has settled.
            currentPageIndex = position;
        }

    }

}
