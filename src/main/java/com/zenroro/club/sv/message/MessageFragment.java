package com.zenroro.club.sv.message;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.http.MyMatchFriendsResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.login.LoginManager;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.message.dialog.ClearUnreadDialog;
import com.zenroro.club.sv.message.unread.SystemMessageEvent;
import com.zenroro.club.sv.message.unread.UnreadManager;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.msg.activity.IMStrangerActivity;
import com.zenroro.club.sv.msg.activity.MsgSwipeCardActivity;
import com.zenroro.club.sv.msg.activity.OfficialMsgActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.recent.viewholder.CommonRecentViewHolder;
import com.netease.nim.uikit.business.recent.viewholder.RecentContactAdapter;
import com.netease.nim.uikit.business.recent.viewholder.RecentViewHolder;
import com.netease.nim.uikit.business.recent.viewholder.TeamRecentViewHolder;
import com.netease.nim.uikit.business.session.helper.SystemMessageUnreadManager;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.drop.DropCover;
import com.netease.nim.uikit.common.ui.drop.DropManager;
import com.netease.nim.uikit.common.ui.listview.ListViewUtil;
import com.netease.nim.uikit.db.KitDBHelper;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements View.OnClickListener, UnreadManager.UnreadListener, TAdapterDelegate {
    private static final long tag_system = 1;
    private static Comparator<RecentContact> contactComparator;
    private ClearUnreadDialog moreMenu;
    private KitDBHelper dbHelper;
    private List<RecentContact> pendingRecentContacts;
    private boolean loggedIn;
    private WeakReference<Activity> activityRef;
    private RecentContactAdapter adapter;
    private ListView listView;
    private View emptyBg;
    private RecentConstactsItemLongClickPopuWindow longClickPopup;
    private List<RecentContact> recentContacts; // 最近联系人列表
    private RelativeLayout topBackLayout;
    private ImageView topBackImg, topLeftImg;
    private ImageView fastChatTipsImg;        //文字闪聊入口提醒
    private TextView topTitle, topRightText;
    private RelativeLayout topRightLayout;
    private RelativeLayout topRight2Layout;
    private ImageView topRightImg;
    private ImageView topRightImg2;

    private PreferenceHelper matchUidsPrefs;
    private PreferenceHelper noPushUidsPrefs;
    private PreferenceHelper remarkNamePrefs;
    private PreferenceHelper upPrefs;
    private boolean loaded = false;
    private boolean lazyLoaded;


    private int requestCode = 10001;
    private UserInfoObserver userInfoObserver;
    private Observer<StatusCode> onlineStatusObserver;
    private RecentContact fakeContact;

    static {
        contactComparator = new Comparator<RecentContact>() {
            public int compare(RecentContact o1, RecentContact o2) {
                int i = -1;
                if (o1.getContactId().equals("123460")) {
                    return -1;
                }
                if (o2.getContactId().equals("123460")) {
                    return 1;
                }
                if ((1 & o1.getTag()) - (1 & o2.getTag()) != 0) {
                    if (((o1.getTag() & 1) - (o2.getTag() & 1)) <= 0) {
                        i = 1;
                    }
                    return i;
                } else if (o1.getTime() != o2.getTime()) {
                    return o1.getTime() > o2.getTime() ? -1 : 1;
                } else {
                    return 0;
                }
            }
        };
    }

    public MessageFragment() {
        fakeContact = new FakeRecentContact() {

            @Override
            public String getFromAccount() {
                if (DeviceInfo.getInstance().getSex() == 1) {
                    return "想认识你的人";
                }
                return "想认识你的人";
            }

            @Override
            public String getFromNick() {
                if (DeviceInfo.getInstance().getSex() == 1) {
                    return "想认识你的人";
                }
                return "想认识你的人";
            }

            @Override
            public String getContactId() {
                return "123460";
            }
        };
    }

    private void addTag(RecentContact recentContact, long tag) {
        recentContact.setTag(tag | recentContact.getTag());
    }

    private void fetchFriendList() {
        HashMap<String, String> map = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/social/friend/friendlist/v2"), new RequestParams(map),
                new JsonResponseHandler(MyMatchFriendsResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response != null && response.getResult() == 1) {
                            MyMatchFriendsResponse resp = (MyMatchFriendsResponse) response;
                            if (resp.getData() != null) {
                                /*匹配好友列表*/
                                String old = (String) matchUidsPrefs.get("match_uids_md5", "");
                                if (!old.equals(resp.getData().getMd5()) || !loaded) {
                                    matchUidsPrefs.clear();
                                    matchUidsPrefs.put("match_uids_md5", resp.getData().getMd5());
                                    for (int i : resp.getData().getList()) {
                                        matchUidsPrefs.put("" + i, "" + i);
                                    }
                                }
                                /*无推送*/
                                int[] nopushList = resp.getData().getNopush();
                                if (nopushList != null) {
                                    noPushUidsPrefs.clear();
                                    for (int i : nopushList) {
                                        noPushUidsPrefs.put("" + i, "" + i);
                                    }
                                }
                                /*remark name*/
                                List<MyMatchFriendsResponse.RemarkNameBean> remarkName = resp.getData().getRemarkname();
                                if (remarkName != null) {
                                    remarkNamePrefs.clear();
                                    for (MyMatchFriendsResponse.RemarkNameBean nameBean : remarkName) {
                                        remarkNamePrefs.put(nameBean.getUid(), nameBean.getName());
                                    }
                                }
                                /*置顶聊天*/
                                int[] upList = resp.getData().getUp();
                                if (upList != null) {
                                    upPrefs.clear();
                                    for (int up : upList) {
                                        upPrefs.put("" + up, "" + up);
                                    }
                                }

                                requestMessages(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (!loaded) {
                            requestMessages(false);
                        }
                    }
                });
    }

    private void initTopBar(View parent) {
        topBackLayout = (RelativeLayout) parent.findViewById(R.id.top_back);
        topBackImg = (ImageView) parent.findViewById(R.id.top_back_img);
        topLeftImg = (ImageView) parent.findViewById(R.id.top_left_img);
        topTitle = (TextView) parent.findViewById(R.id.top_title);

        topRightLayout = (RelativeLayout) parent.findViewById(R.id.top_right);
        topRightLayout.setVisibility(View.VISIBLE);
        topRightLayout.setOnClickListener(this);
        topRightImg = (ImageView) parent.findViewById(R.id.top_right_img);
        topRightImg.setImageResource(R.drawable.chat_more);
        topRight2Layout = (RelativeLayout) parent.findViewById(R.id.top_right2);
        topRightImg2 = (ImageView) parent.findViewById(R.id.top_right_img2);
        topRightText = (TextView) parent.findViewById(R.id.top_right_text);
        topTitle.setText("消息");

        if (DeviceInfo.getInstance().getSex() == 2) {
            topBackLayout.setVisibility(View.VISIBLE);
            topBackImg.setVisibility(View.GONE);
            topLeftImg.setVisibility(View.VISIBLE);
            topLeftImg.setImageResource(R.drawable.more_friend);
            topBackLayout.setOnClickListener(this);
            topRight2Layout.setVisibility(View.GONE);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setText("畅聊");
            topRightText.setOnClickListener(this);
            boolean isShowGirlFastChat = (boolean) PreferenceHelper.getInstance(activityRef.get(),
                    "file_settings").get("girl_fast_chat_tips", Boolean.FALSE);
            if (!isShowGirlFastChat) {
                fastChatTipsImg = (ImageView) parent.findViewById(R.id.im_fast_chat_tips);
                fastChatTipsImg.setVisibility(View.VISIBLE);
            }

        } else {
            topBackLayout.setVisibility(View.GONE);
            topRightText.setVisibility(View.GONE);
            topRight2Layout.setVisibility(View.VISIBLE);
            topRightImg2.setImageResource(R.drawable.more_friend);
            topRight2Layout.setOnClickListener(this);
        }
        if (LoginManager.getInstance().isDarkTopBar() || LoginManager.getInstance().isDarkSkin()) {
            topRightImg.setColorFilter(R.color.white);
            topRightImg2.setColorFilter(R.color.white);
        }
    }

    private void initHeader(View parent) {
        activityRef = new WeakReference<>(getActivity());

        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        parent.findViewById(R.id.fragment_msg_top).setPadding(0, statusBarHeight, 0, 0);
        parent.findViewById(R.id.rl_title_bar).setBackgroundResource(R.color.transparent_background);
        TextView topTitle = parent.findViewById(R.id.top_title);
        topTitle.setTextColor(getContext().getResources().getColor(R.color.home_title_color));
        initTopBar(parent);

        DropCover iv = (DropCover) parent.findViewById(R.id.unread_cover);
    }

    private boolean hasTag(RecentContact recentContact, long tag) {
        return (recentContact.getTag() & tag) == tag;
    }

    private void removeTag(RecentContact recentContact, long tag) {
        recentContact.setTag(~tag & recentContact.getTag());
    }

    public static MessageFragment newInstance() {
        Bundle args = new Bundle();
        MessageFragment fragment = new MessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onHidden() {
    }

    private void notifyHomeUnread() {
        if (activityRef != null && activityRef.get() != null) {
            ((HomeActivity) activityRef.get()).refreshUnreadCount();
        }
    }

    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            if (messages == null) {
                return;
            }
            if (!isScreenOn2()) {
                wakeScreen(getActivity());
            }
            onRecentContactChanged(messages);
        }
    };

    public static void wakeScreen(Context context) {
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

        wl.acquire();
        wl.release();
    }

    Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            int index = getItemIndex(msg.getUuid());
            if (index >= 0 && index < recentContacts.size()) {
                RecentContact item = recentContacts.get(index);
                item.setMsgStatus(msg.getStatus());
                refreshViewHolderByIndex(index);
            }
        }
    };

    /************************
     * 最近联系人列表监听
     ***********************/
    Observer<RecentContact> recentDeletedObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            if (recentContact != null) {
                for (RecentContact item : recentContacts) {
                    if (TextUtils.equals(item.getContactId(), recentContact.getContactId())
                            && item.getSessionType() == recentContact.getSessionType()) {
                        recentContacts.remove(item);
                        refreshMessages(true);
                        break;
                    }
                }
            } else {
                recentContacts.clear();
                refreshMessages(true);
            }
        }
    };

    private void enableMsgNotification(boolean enable) {
        if (enable) {
            NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        } else {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    /**
     * 初始化消息列表
     */
    private void initMessageList() {
        notifyHomeUnread();
        // recent contacts
        recentContacts = new ArrayList<RecentContact>();
        // adapter
        Map<String, Long> onlineStates = new HashMap<>(3);
        adapter = new RecentContactAdapter(getContext(), recentContacts, this);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        // item click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact r = (RecentContact) parent.getAdapter().getItem(position);
                switch (r.getSessionType()) {
                    case P2P:
                        if (r.getContactId().equals(SystemMessageConfig.getSystemMessageUid())) {
                            //launch special channel.
                            Intent officailIntent = new Intent(getActivity(), OfficialMsgActivity.class);
                            startActivity(officailIntent);
                            int unReadCount = SystemMessageUnreadManager.getInstance().getSysMsgUnreadCount() - r.getUnreadCount();
                            SystemMessageUnreadManager.getInstance().setSysMsgUnreadCount(unReadCount);
                            NIMClient.getService(MsgService.class).clearUnreadCount(SystemMessageConfig.getSystemMessageUid(), SessionTypeEnum.P2P);
                            UnreadManager.getInstance().setUnreadCount(unReadCount);
                            notifyDataSetChanged();
                        } else if (r.getContactId().equals("123460")) {
                            if (LoginManager.getInstance().isSwipeCardEnabled() && DeviceInfo.getInstance().getSex() == 1) {
                                Intent intent = new Intent(getActivity(), MsgSwipeCardActivity.class);
                                startActivityForResult(intent, requestCode);
                                notifyDataSetChanged();
                            } else {
                                Intent intent = new Intent(getActivity(), IMStrangerActivity.class);
                                startActivityForResult(intent, requestCode);
                                notifyDataSetChanged();
                            }
                        } else {
                            ChatLauncher.startChat(getActivity(), r.getContactId(), null, r.getFromNick());
                            NIMClient.getService(MsgService.class).clearUnreadCount(r.getContactId(), SessionTypeEnum.P2P);
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //Don't do anything when head view clicked.
                if (position < listView.getHeaderViewsCount()) {
                    return false;
                }
                RecentContact item = (RecentContact) parent.getAdapter().getItem(position);
                showLongClickMenu(item);
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                adapter.onMutable(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /************************ 最近联系人 ****************************/

    private void refreshAfterDelay() {

    }

    private void onRecentContactChanged(List<RecentContact> recentContactList) {
        for (RecentContact r : recentContactList) {
            int index = -1;
            for (int i = 0; i < recentContacts.size(); i++) {
                if (r.getContactId().equals(recentContacts.get(i).getContactId())
                        && r.getSessionType() == (recentContacts.get(i).getSessionType())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                recentContacts.remove(index);
            }
            if (!TextUtils.isEmpty(String.valueOf(matchUidsPrefs.get(r.getContactId(), ""))) || SystemMessageConfig.isOfficialIdShow(r.getContactId())) {
                if (!TextUtils.isEmpty(String.valueOf(upPrefs.get(r.getContactId(), "")))) {
                    if (!hasTag(r, tag_system)) {
                        addTag(r, tag_system);
                    }
                } else if (hasTag(r, tag_system)) {
                    removeTag(r, tag_system);
                }
                recentContacts.add(r);
            }
        }
        refreshMessages(true);
    }

    private void onRecentContactsLoaded() {
        recentContacts.clear();
        if (pendingRecentContacts != null) {
            boolean isContactNotExist = false;
            for (RecentContact r : pendingRecentContacts) {
                if (!TextUtils.isEmpty(String.valueOf(matchUidsPrefs.get(r.getContactId(), ""))) || SystemMessageConfig.isOfficialIdShow(r.getContactId())) {
                    recentContacts.add(r);
                }
                if (r.getContactId().equals("123460")) {
                    isContactNotExist = true;
                }
                if (!TextUtils.isEmpty(String.valueOf(upPrefs.get(r.getContactId(), "")))) {
                    if (!hasTag(r, tag_system)) {
                        addTag(r, tag_system);
                    }
                } else if (hasTag(r, tag_system)) {
                    removeTag(r, tag_system);
                }
            }
            if (!isContactNotExist) {
                recentContacts.add(fakeContact);
            }
            pendingRecentContacts = null;
        } else {
            recentContacts.add(fakeContact);
        }

        refreshMessages(true);
    }

    private void refreshMessages(boolean unreadChanged) {
        if (recentContacts != null && recentContacts.size() > 0) {
            sortRecentContacts(recentContacts);
        }
        notifyDataSetChanged();
        if (unreadChanged) {
            notifyHomeUnread();
        }
    }

    public void notifyDataSetChanged() {
        if (recentContacts == null) {
            recentContacts = new ArrayList<>();
        }
        adapter.notifyDataSetChanged();
        boolean empty = recentContacts.isEmpty() && loaded;
        emptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    DropCover.IDropCompletedListener dropListener = new DropCover.IDropCompletedListener() {
        @Override
        public void onCompleted(Object id, boolean explosive) {
        }
    };

    private void registerDropCompletedListener(boolean register) {
        if (DropManager.getInstance().getDropCover() == null) {
            return;
        }
        if (register) {
            DropManager.getInstance().getDropCover().addDropCompletedListener(dropListener);
        } else {
            DropManager.getInstance().getDropCover().removeDropCompletedListener(dropListener);
        }
    }


    private int getItemIndex(String uuid) {
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact item = recentContacts.get(i);
            if (TextUtils.equals(item.getRecentMessageId(), uuid)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        registerObservers(false);
        registerDropCompletedListener(false);
        registerMsgUnreadInfoObserver(false);
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeRecentContact(recentContactObserver, register);
        service.observeMsgStatus(msgStatusObserver, register);
        service.observeRecentContactDeleted(recentDeletedObserver, register);
        if (register) {
            registerUserInfoObserver();
        } else {
            unregisterUserInfoObserver();
        }
    }

    private void registerUserInfoObserver() {
        if (userInfoObserver == null) {
            userInfoObserver = new UserInfoObserver() {
                @Override
                public void onUserInfoChanged(List<String> accounts) {
                    refreshMessages(false);
                }
            };
        }

        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
    }

    private void unregisterUserInfoObserver() {
        if (userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_msg, container, false);
    }

    /**
     * 查找页面控件
     */
    private void findViews() {
        listView = (ListView) getView().findViewById(R.id.lvMessages);
        emptyBg = (View) getView().findViewById(R.id.emptyBg);
        registerMsgUnreadInfoObserver(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dbHelper = new KitDBHelper(getActivity());
        findViews();
        initMessageList();
        registerObservers(true);
        registerDropCompletedListener(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        matchUidsPrefs = PreferenceHelper.getInstance(getActivity(), "match_uids");
        noPushUidsPrefs = PreferenceHelper.getInstance(getActivity(), "no_push_uids");
        remarkNamePrefs = PreferenceHelper.getInstance(getActivity(), "remark_name_file");
        upPrefs = PreferenceHelper.getInstance(getActivity(), "up_file");
        initHeader(view);
        onShown();

    }

    private void registerMsgUnreadInfoObserver(boolean register) {
        if (register) {
            UnreadManager.getInstance().addListener(this);
        } else {
            UnreadManager.getInstance().removeListener(this);
        }
    }


    @Override
    protected void onShown() {
        if (lazyLoaded && isVisibleToUser) {
            return;
        }
        registerMsgUnreadInfoObserver(true);
        notifyHomeUnread();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAfterDelay();
            }
        }, 2000);
        lazyLoaded = true;
    }

    @Override
    public void onUnreadChanged(SystemMessageEvent nimSettingEvent) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.isVisibleToUser = false;
            onHidden();
        } else {
            this.isVisibleToUser = true;
            onShown();
        }
    }

    private void showLongClickMenu(final RecentContact recent) {
        if (recent.getContactId().equals("123460")) {
            return;
        }
        if (longClickPopup == null) {
            longClickPopup = new RecentConstactsItemLongClickPopuWindow(getActivity(), 101, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        longClickPopup.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {

            @Override
            public void click(int pos) {
                if (pos == 0) { // 删除聊天记录
                    if (recent.getContactId().equals(SystemMessageConfig.getSystemMessageUid())) {
                        //clear official data
                        dbHelper.deleteOfficialAll();
                        recentContacts.remove(recent);
                        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                        refreshMessages(true);
                    } else {
                        NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                        NIMClient.getService(MsgService.class).clearChattingHistory(recent.getContactId(), recent.getSessionType());//删除与这个人的所有聊天记录
                        NIMClient.getService(MsgService.class).clearServerHistory(recent.getContactId(), recent.getSessionType());
                        recentContacts.remove(recent);

                        if (recent.getUnreadCount() > 0) {
                            refreshMessages(true);
                        } else {
                            notifyDataSetChanged();
                        }
                        longClickPopup.dismiss();
                    }
                }
            }
        });
        longClickPopup.showAtLocation((View) getView().findViewById(R.id.fragment_msg_root), Gravity.CENTER, 0, 0);

    }

    private void requestMessages(boolean delay) {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                if (code != 200 || recents == null) {
                    LogUtil2.getInstance().error("获取最近联系人失败，code:" + code + ", recents:" + recents);
                    onRecentContactsLoaded();
                    return;
                }
                pendingRecentContacts = recents;
                loaded = true;
                onRecentContactsLoaded();
            }
        });
    }


    private void sortRecentContacts(List<RecentContact> list) {
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, contactComparator);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (DeviceInfo.getInstance().getSex() == 2) {
                    Intent intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.top_right:
                if (moreMenu == null) {
                    moreMenu = new ClearUnreadDialog(activityRef.get());
                    moreMenu.setOnClearClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreMenu.dismiss();
                            if (recentContacts != null && recentContacts.size() > 0) {
                                if (v.getId() == R.id.dialog_clear_unread_btn) {
                                    for (RecentContact recentContact : recentContacts) {
                                        if (!recentContact.getContactId().equals(SystemMessageConfig.getCustomUid()) && !recentContact.getContactId().equals(SystemMessageConfig.getSystemMessageUid()))
                                            NIMClient.getService(MsgService.class).clearUnreadCount(recentContact.getContactId(), SessionTypeEnum.P2P);
                                    }
                                    notifyHomeUnread();
                                } else if (v.getId() == R.id.dialog_clear_list_btn) {
                                    final CommonDialog dialog = new CommonDialog(activityRef.get());
                                    dialog.setMessage("确定清空聊天列表吗？清空后，你与密友的聊天记录将不可恢复");
                                    dialog.setPositiveButton("确定", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            for (int i = recentContacts.size() - 1; i >= 0; i--) {
                                                if (!SystemMessageConfig.isOfficialIdShow(recentContacts.get(i).getContactId())) {
                                                    NIMClient.getService(MsgService.class).deleteRecentContact(recentContacts.get(i));
                                                    NIMClient.getService(MsgService.class).clearChattingHistory(recentContacts.get(i).getContactId(), recentContacts.get(i).getSessionType());//删除与这个人的所有聊天记录
                                                    NIMClient.getService(MsgService.class).clearServerHistory(recentContacts.get(i).getContactId(), recentContacts.get(i).getSessionType());
                                                    recentContacts.remove(i);
                                                }
                                            }
                                            refreshMessages(true);
                                        }
                                    });
                                    dialog.setNegativeButton("取消", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
                moreMenu.show();
                break;
            case R.id.top_right2:
                if (DeviceInfo.getInstance().getSex() == 1) {
                    Intent intent = new Intent(getActivity(), FollowAndFansListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.top_right_text:
                if (fastChatTipsImg != null && fastChatTipsImg.getVisibility() == View.VISIBLE) {
                    PreferenceHelper.getInstance(activityRef.get(), "file_settings").put("girl_fast_chat_tips", Boolean.TRUE);
                    fastChatTipsImg.setVisibility(View.GONE);
                }
                Intent intent = new Intent(activityRef.get(), P2PMessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        enableMsgNotification(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerOnlineObserver(true);
        if (adapter != null) {
            notifyDataSetChanged();
        }
        enableMsgNotification(false);
        if (loggedIn) {
            fetchFriendList();
        }
    }

    private void registerOnlineObserver(boolean register) {
        // the same instance must be passed when unregistering
        if (onlineStatusObserver == null) {
            onlineStatusObserver = new Observer<StatusCode>() {
                @Override
                public void onEvent(StatusCode statusCode) {
                    LogUtil2.getInstance().info("netease_im", "User status changed to: " + statusCode);
                    if (!loggedIn) {
                        if (NetworkUtils.getNetworkType(getActivity()) == -1) {
                            requestMessages(false);
                            return;
                        }
                        if (statusCode != StatusCode.LOGINED) {
                            if (statusCode.wontAutoLogin()) {
                                LoginManager.getInstance().reportNeteaseFail();
                            }
                            requestMessages(false);
                            return;
                        }
                        fetchFriendList();
                        loggedIn = true;
                    }
                }
            };
        }
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
    }

    @Override
    public void onStop() {
        super.onStop();
        registerOnlineObserver(false);
    }


    public boolean isScreenOn2() {
        PowerManager pm = (PowerManager) getActivity().getSystemService(getActivity().POWER_SERVICE);
        return pm.isScreenOn();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        if (recentContacts.get(position).getSessionType() == SessionTypeEnum.Team) {
            return TeamRecentViewHolder.class;
        }
        return CommonRecentViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    protected void refreshViewHolderByIndex(final int index) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object tag = ListViewUtil.getViewHolderByIndex(listView, index);
                if (tag instanceof RecentViewHolder) {
                    ((RecentViewHolder) tag).refreshCurrentItem();
                }
            }
        });
    }
}
