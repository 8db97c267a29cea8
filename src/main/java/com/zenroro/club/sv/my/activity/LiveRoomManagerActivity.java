/*
 * Lets the signed-in user manage two lists for their live room, shown as two swipeable pages: the
 * room's admins and a chat list whose rows can be unbanned. onCreate inflates both pages and then
 * initData selects the admin tab and fires one request per list. Each response handler completes
 * the pull indicators, swaps the list for an empty or failure placeholder through showEmptyState,
 * and refills the backing lists that the two ManageAdapters render. A row action opens a confirm
 * dialog whose OK button posts a remove-admin or unban request and, on success, drops that row
 * locally. Only the chat list pages: page and hasMore are shared by its pull listeners and its
 * response handler.
 */
package com.zenroro.club.sv.my.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.bean.http.LiveChatResponse;
import com.zenroro.club.sv.bean.http.LiveManageResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.adapter.ManageAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.widget.pager.ViewListPagerAdapter;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for the back button and both tab headers, and as the ManageAdapter
 * row-action listener for both lists.
 */
public class LiveRoomManagerActivity extends BaseActivity implements View.OnClickListener, ManageAdapter.ManageActionListener {

    private LayoutInflater inflater;

    private TextView titleText;
    private RelativeLayout backLayout;

    private ViewPager viewPager;

    private LinearLayout manageTabLayout;
    private TextView manageTabText;
    private TextView manageTabLine;
    private TextView manageCountText;
    private LinearLayout chatTabLayout;
    private TextView chatTabText;
    private TextView chatTabLine;
    /**
     * Starts at -1, not a tab index, so the first selectTab(MANAGE_TAB_MANAGE) from initData gets
     * past the same-tab early return and applies the styling.
     */
    private int selectedTab = -1; //当前选中

    private PullToRefreshListView managePullList;
    private ListView manageListView;
    private ManageAdapter manageAdapter;
    /**
     * Both adapters are constructed with these list instances, so the lists are cleared and
     * refilled in place and never reassigned.
     */
    private List<LiveManageBean> manageList = new ArrayList<>();
    private LinearLayout manageNoContentLayout;
    private ScrollView manageEmptyScroll;
    private ImageView manageNoContentImg;
    private TextView manageNoContentText;

    private PullToRefreshListView chatPullList;
    private ListView chatListView;
    private ManageAdapter chatAdapter;
    private List<LiveManageBean> chatList = new ArrayList<>();
    private LinearLayout chatNoContentLayout;
    private ScrollView chatEmptyScroll;
    private ImageView chatNoContentImg;
    private TextView chatNoContentText;

    //正在聊天
    private int page = 1;
    /**
     * page is the 1-based chat page to request next; hasMore turns false when a page returns fewer
     * than 10 rows or a later page comes back empty, and it gates pull-up loading.
     */
    private boolean hasMore = true;

    /**
     * Replaced by a new dialog on every showConfirmDialog call; both button handlers dismiss
     * whichever one is current.
     */
    private CommonDialog confirmDialog;

    /**
     * 解除禁言
     */
    private void unbanChat(int targetId, int mystery) {
        // The room id sent here and in every other request is the signed-in user's uid, appended
        // as a string to the login params along with the target uid and the row's mystery value.
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("tuid", targetId + "");
        params.put("roomid", DeviceInfo.getInstance().getUid() + "");
        params.put("mystery", mystery + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/chat/unbanChat"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(LiveRoomManagerActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        // Only result 1 counts as success; any other result shows the server's
                        // message and leaves the row in place.
                        if (null == res || res.getResult() != 1) {
                            CommonUtil.showToast(LiveRoomManagerActivity.this, res.getMsg());
                            return;
                        }
                        CommonUtil.showToast(LiveRoomManagerActivity.this, "操作成功");
                        // The row is removed locally only after the server confirms, so a failed
                        // request keeps it visible for another try.
                        removeFromChatList(targetId);
                    }
                });
    }

    /**
     * 撤销管理
     */
    private void removeAdmin(int targetId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // The admin endpoint takes the target under target_uid, not the tuid key used by the unban
        // call.
        params.put("target_uid", targetId + "");
        params.put("roomid", DeviceInfo.getInstance().getUid()+ "");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/admin/remove"), new RequestParams(params),
                new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToast(LiveRoomManagerActivity.this, getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        if (null == res || res.getResult() != 1) {
                            CommonUtil.showToast(LiveRoomManagerActivity.this, res.getMsg());
                            return;
                        }
                        CommonUtil.showToast(LiveRoomManagerActivity.this, "操作成功");
                        // Drops the revoked admin from the visible list.
                        removeFromManageList(targetId);
                    }
                });
    }

    /**
     * Removes the first row whose uid matches. The break right after remove is required, because
     * continuing the for-each over a list that was just modified would throw
     * ConcurrentModificationException. An unknown uid removes nothing.
     */
    private void removeFromChatList(int targetId) {
        for (LiveManageBean bean : chatList) {
            if (bean.getUid() == targetId) {
                chatList.remove(bean);
                chatAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Once the last row is gone, the list is hidden and the empty placeholder is shown, the
        // same view a first page with no rows produces.
        if (chatList.size() <= 0) {
            chatPullList.setVisibility(View.GONE);
            showEmptyState(MANAGE_TAB_CHAT, STATE_EMPTY);
        }
    }

    /**
     * Same single-match removal as removeFromChatList, applied to the admin list; the break again
     * keeps the for-each from iterating after the list changed.
     */
    private void removeFromManageList(int targetId) {
        for (LiveManageBean bean : manageList) {
            if (bean.getUid() == targetId) {
                manageList.remove(bean);
                manageAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (manageList.size() <= 0) {
            managePullList.setVisibility(View.GONE);
            showEmptyState(MANAGE_TAB_MANAGE, STATE_EMPTY);
        }
    }

    /**
     * 显示正在聊天列表
     */
    private void showChatList(List<LiveManageBean> list) {
        // The adapter is created lazily on the first result and bound to chatList; the second
        // constructor flag is false here and true for the admin list.
        if (chatAdapter == null) {
            chatAdapter = new ManageAdapter(true, false, chatList, this, this);
            chatListView.setAdapter(chatAdapter);
        }
        // Page 1 replaces what was shown (a pull-down refresh); later pages append to it.
        if (page == 1) {
            chatList.clear();
        }
        if (list != null && list.size() > 0) {
            chatList.addAll(list);
            chatAdapter.notifyDataSetChanged();
            // A page shorter than 10 rows is taken as the last one. For example, 10 rows keeps
            // hasMore true so the next pull-up asks for page + 1, while 7 rows stops further
            // loading.
            if (list.size() < 10) {
                hasMore = false;
            } else {
                hasMore = true;
            }
        } else {
            // An empty first page swaps in the empty placeholder; an empty later page only ends
            // paging and keeps the rows already shown.
            if (page == 1) {
                chatPullList.setVisibility(View.GONE);
                showEmptyState(MANAGE_TAB_CHAT, STATE_EMPTY); //无数据
            } else {
                hasMore = false;
            }
        }
        // Tells the pull list whether scrolling to the bottom may trigger another pull-up load.
        chatPullList.setHasMoreData(hasMore);
    }

    /**
     * 显示管理列表
     */
    private void showManageList(List<LiveManageBean> list, int used, int max) {
        if (manageAdapter == null) {
            manageAdapter = new ManageAdapter(true, true, manageList, this, this);
            manageListView.setAdapter(manageAdapter);
        }
        // The admin list comes back whole in one response, so each result replaces the previous
        // one. The caller passes only a non-null, non-empty list.
        manageList.clear();
        manageList.addAll(list);
        manageAdapter.notifyDataSetChanged();
        // Updates the header count with the used and maximum numbers from the same response.
        setListCountText(used, max); //设置列表显示
        // Keeps scroll loading off for this list, since the endpoint has no pages.
        managePullList.setHasMoreData(false); //不支持分页
    }

    /**
     * 设置列表人数
     */
    private void setListCountText(int page, int pageSize) {
        // Despite the parameter names, callers pass the used and maximum admin counts, which fill
        // the resource format string in that order. For example, used 2 and max 5 fill its two
        // placeholders with 2 and 5, and initData passes 0 and 0 before any data arrives.
        String content = String.format(getResources().getString(R.string.live_manage_list_set), page, pageSize);
        manageCountText.setText(content);
    }

    /**
     * 显示数据为空
     */
    private void showEmptyState(int tab, int state) {
        // Only the placeholder ScrollView is toggled, and callers show or hide the pull list
        // themselves. STATE_HAVE_DATA just hides the placeholder without resetting its image or
        // text. An unknown tab or state changes nothing.
        if (tab == MANAGE_TAB_MANAGE) {
            if (state == STATE_HAVE_DATA) {
                manageEmptyScroll.setVisibility(View.GONE);
            } else if (state == STATE_EMPTY) {
                manageEmptyScroll.setVisibility(View.VISIBLE);
                manageNoContentImg.setImageResource(R.drawable.no_content_hall);
                manageNoContentText.setText("暂无数据");
            } else if (state == STATE_FAILED) {
                manageEmptyScroll.setVisibility(View.VISIBLE);
                manageNoContentImg.setImageResource(R.drawable.no_content_net);
                manageNoContentText.setText("你的网络不好，请稍候重试");
            }
        } else if (tab == MANAGE_TAB_CHAT) {
            if (state == STATE_HAVE_DATA) {
                chatEmptyScroll.setVisibility(View.GONE);
            } else if (state == STATE_EMPTY) {
                chatEmptyScroll.setVisibility(View.VISIBLE);
                chatNoContentImg.setImageResource(R.drawable.no_content_hall);
                chatNoContentText.setText("暂无数据");
            } else if (state == STATE_FAILED) {
                chatEmptyScroll.setVisibility(View.VISIBLE);
                chatNoContentImg.setImageResource(R.drawable.no_content_net);
                chatNoContentText.setText("你的网络不好，请稍候重试");
            }
        }
    }

    /**
     * Requests the current page. Callers set page first: 1 on pull-down and incremented on
     * pull-up, and the constructor default covers the initial load.
     */
    private void loadChatList() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");
        params.put("roomid", DeviceInfo.getInstance().getUid() + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/chat/getList"), new RequestParams(params),
                new JsonResponseHandler(LiveChatResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        // If the first page fails, the list is replaced by the network-failure
                        // placeholder. If a later page fails, page goes back down so the next
                        // pull-up asks for the same page again.
                        if (page == 1) {
                            chatPullList.setVisibility(View.GONE);
                            showEmptyState(MANAGE_TAB_CHAT, STATE_FAILED); //网络错误
                        } else {
                            page--;
                        }
                        // Both indicators are completed because either a pull-down or a pull-up
                        // could have started this request.
                        chatPullList.onPullDownRefreshComplete();
                        chatPullList.onPullUpRefreshComplete();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        chatPullList.onPullDownRefreshComplete();
                        chatPullList.onPullUpRefreshComplete();
                        // A non-success result rolls page back the same way a network failure
                        // does, except on page 1. For example, a pull-up that moved page from 2 to
                        // 3 and got an error result returns it to 2.
                        if (res.getResult() != 1 && page > 1) {
                            page--;
                        }
                        if (res.getResult() == 1) {
                            LiveChatResponse response = (LiveChatResponse) res;
                            // Null data on page 1 shows the empty placeholder. On a later page it
                            // is ignored, leaving hasMore and the shown rows as they were.
                            if (response.getData() != null) {
                                // A first-page success shows the list again in case an earlier
                                // failure or empty result hid it.
                                if (page == 1) {
                                    chatPullList.setVisibility(View.VISIBLE);
                                    showEmptyState(MANAGE_TAB_CHAT, STATE_HAVE_DATA);
                                }
                                showChatList(response.getData().getList());
                            } else {
                                if (page == 1) {
                                    chatPullList.setVisibility(View.GONE);
                                    showEmptyState(MANAGE_TAB_CHAT, STATE_EMPTY);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches all admins in one request, with no page parameter. A network failure shows the
     * failure placeholder and hides the list even if rows were already shown.
     */
    private void loadManageList() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("roomid", DeviceInfo.getInstance().getUid() + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/live/admin/get"), new RequestParams(params),
                new JsonResponseHandler(LiveManageResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        showEmptyState(MANAGE_TAB_MANAGE, STATE_FAILED);
                        managePullList.setVisibility(View.GONE);
                        managePullList.onPullDownRefreshComplete();
                        managePullList.onPullUpRefreshComplete();
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse res) {
                        managePullList.onPullDownRefreshComplete();
                        managePullList.onPullUpRefreshComplete();
                        // Non-success results leave the view untouched. Only a non-empty list
                        // reaches showManageList, so that method never receives null.
                        if (res.getResult() == 1) {
                            LiveManageResponse response = (LiveManageResponse) res;
                            if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                                managePullList.setVisibility(View.VISIBLE);
                                showEmptyState(MANAGE_TAB_MANAGE, STATE_HAVE_DATA);
                                showManageList(response.getData().getList(), response.getData().getUsed(), response.getData().getMax());
                            } else {
                                managePullList.setVisibility(View.GONE);
                                showEmptyState(MANAGE_TAB_MANAGE, STATE_EMPTY);
                            }
                        }
                    }
                });
    }

    /**
     * Must run after initView, because it and the response handlers use the tab views and pull
     * lists found there. The count is seeded with 0/0 until the admin response arrives, and both
     * lists load in parallel.
     */
    private void initData() {
        manageTabLayout.setOnClickListener(this);;
        chatTabLayout.setOnClickListener(this);

        setListCountText(0, 0);
        selectTab(MANAGE_TAB_MANAGE);

        loadManageList();
        loadChatList();
    }

    /**
     * The dialog is dismissed before the network check, so it closes even when the action is
     * aborted. A network type of -1 stops the action with a toast and sends nothing. Action 1
     * revokes the admin, and any other value unbans using the row's mystery value.
     */
    private void onConfirmAction(int action, LiveManageBean bean, View view) {
        confirmDialog.dismiss();
        if (NetworkUtils.getNetworkType(LiveRoomManagerActivity.this) == -1) {
            CommonUtil.showToast(getApplicationContext(), "网络不稳定");
            return;
        }
        if (action == 1) { //撤销
            removeAdmin(bean.getUid());
        } else { //解封
            unbanChat(bean.getUid(), bean.getMystery());
        }
    }

    private void onConfirmCancel(View view) {
        confirmDialog.dismiss();
    }

    /**
     * 显示check dialog
     */
    private void showConfirmDialog(int action, String text, LiveManageBean bean) {
        // The lambdas capture the action and the row bean, so the chosen row reaches
        // onConfirmAction directly, not by index. Touches outside the dialog are ignored, so only
        // OK or Cancel closes it.
        confirmDialog = new CommonDialog(this);
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setMessage(text);
        confirmDialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> onConfirmAction(action, bean, view));
        confirmDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view -> onConfirmCancel(view));
        confirmDialog.show();
    }

    /**
     * Reads the view's current text and sets it back as a SpannableString with one style span over
     * its whole length, so whatever text is showing, including the count, keeps its content and
     * only changes weight.
     */
    private void setTabBold(TextView tabText, boolean isBold) {
        String str = tabText.getText().toString();
        SpannableString ss = new SpannableString(str);
        if (isBold) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tabText.setText(ss);
    }

    /**
     * Runs from initData and whenever the pager settles on a page; the early return makes repeated
     * calls for the current tab do nothing. Any position other than MANAGE_TAB_MANAGE styles the
     * chat tab as selected. The count text is styled together with the admin tab.
     */
    private void selectTab(int position) {
        if (position == selectedTab) {
            return;
        } else {
            selectedTab = position;
        }
        if (position == MANAGE_TAB_MANAGE) {
            manageTabText.setTextColor(getResources().getColor(R.color.black));
            manageTabLine.setVisibility(View.VISIBLE);
            setTabBold(manageTabText, true);
            setTabBold(manageCountText, true);
            manageCountText.setTextColor(getResources().getColor(R.color.black));

            chatTabText.setTextColor(getResources().getColor(R.color.gray_99));
            chatTabLine.setVisibility(View.INVISIBLE);
            setTabBold(chatTabText, false);
        } else {
            manageTabText.setTextColor(getResources().getColor(R.color.gray_99));
            manageTabLine.setVisibility(View.INVISIBLE);
            setTabBold(manageTabText, false);
            setTabBold(manageCountText, false);
            manageCountText.setTextColor(getResources().getColor(R.color.gray_99));

            chatTabText.setTextColor(getResources().getColor(R.color.black));
            chatTabLine.setVisibility(View.VISIBLE);
            setTabBold(chatTabText, true);
        }
    }

    /**
     * isAdmin decides which list the position indexes into, and which action code (1 to revoke, 2
     * to remove) onConfirmAction later branches on.
     */
    @Override
    public void onManageItemAction(boolean isAdmin, int position) {
        if (isAdmin) {
            showConfirmDialog(1, "确定撤销该管理员?", manageList.get(position));
        } else {
            showConfirmDialog(2, "确定移除?", chatList.get(position));
        }
    }

    /**
     * Only onPageSelected matters here. Page indexes equal the tab constants because the pages are
     * added admin first and chat second, so swipes restyle the tab headers directly.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageScrollStateChanged(int i) {}

        @Override
        public void onPageSelected(int i) {
            selectTab(i);
        }
    }

    /**
     * Uses the inflater, so onCreate must assign it before calling this.
     */
    private void initView() {
        titleText = findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleText.setText(getString(R.string.live_manage_title));
        backLayout.setOnClickListener(this);

        manageTabLayout = (LinearLayout) findViewById(R.id.live_room_manager_list_layout);
        manageTabText = (TextView) findViewById(R.id.live_room_manager_list);
        manageCountText = (TextView) findViewById(R.id.live_room_manager_list_num);
        manageTabLine = (TextView) findViewById(R.id.live_room_manager_list_line);
        chatTabLayout = (LinearLayout) findViewById(R.id.live_room_manager_chat_list_layout);
        chatTabText = (TextView) findViewById(R.id.live_room_manager_chat_list);
        chatTabLine = (TextView) findViewById(R.id.live_room_manager_chat_list_line);


        // Each page is inflated with no parent and handed to the pager adapter, which places the
        // pages.
        LinearLayout manageLayout = (LinearLayout) inflater.inflate(R.layout.live_room_manager_list, null);
        managePullList = (PullToRefreshListView) manageLayout.findViewById(R.id.live_room_manage_listview);
        // Scroll loading is enabled, but hasMoreData stays false and the pull-up handler below is
        // empty, so the admin list refreshes only by pull-down.
        managePullList.setPullLoadEnabled(false);
        managePullList.setScrollLoadEnabled(true);
        managePullList.setHasMoreData(false);
        managePullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadManageList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        manageListView = managePullList.getRefreshableView();

        //空数据
        manageEmptyScroll = (ScrollView) manageLayout.findViewById(R.id.no_content_scrollview);
        manageNoContentLayout = (LinearLayout) manageLayout.findViewById(R.id.no_content);
        manageNoContentLayout.setBackgroundResource(R.color.gray_all_bg_f5f5f5);
        manageNoContentImg = (ImageView) manageLayout.findViewById(R.id.no_content_img);
        manageNoContentText = (TextView) manageLayout.findViewById(R.id.no_content_text);
        // Both placeholders start hidden until a response decides between list, empty and failure.
        showEmptyState(MANAGE_TAB_MANAGE, STATE_HAVE_DATA);

        LinearLayout chatLayout = (LinearLayout) inflater.inflate(R.layout.live_room_chat_list, null);
        chatPullList = (PullToRefreshListView) chatLayout.findViewById(R.id.live_room_chat_listview);
        chatPullList.setPullLoadEnabled(false);
        chatPullList.setScrollLoadEnabled(true);
        // Pull-down restarts paging from page 1. Pull-up advances page only while hasMore is true,
        // so reaching the end sends no further requests.
        chatPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                hasMore = true;
                loadChatList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (hasMore) {
                    page++;
                    loadChatList();
                }
            }
        });
        chatListView = chatPullList.getRefreshableView();

        //空数据
        chatEmptyScroll = (ScrollView) chatLayout.findViewById(R.id.no_content_scrollview);
        chatNoContentLayout = (LinearLayout) chatLayout.findViewById(R.id.no_content);
        chatNoContentLayout.setBackgroundResource(R.color.gray_all_bg_f5f5f5);
        chatNoContentImg = (ImageView) chatLayout.findViewById(R.id.no_content_img);
        chatNoContentText = (TextView) chatLayout.findViewById(R.id.no_content_text);
        showEmptyState(MANAGE_TAB_CHAT, STATE_HAVE_DATA);


        // The order here fixes page 0 as admins and page 1 as chat, which onClick and selectTab
        // rely on.
        ArrayList<View> viewGroup = new ArrayList<View>();
        viewGroup.add(manageLayout);
        viewGroup.add(chatLayout);

        viewPager = (ViewPager) findViewById(R.id.live_room_manager_viewpager);
        viewPager.setAdapter(new ViewListPagerAdapter(viewGroup));
        // Swipes reach selectTab through this listener. Tab taps in onClick only move the pager
        // and rely on this listener to restyle the headers.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Starts on the admin page, matching the tab initData selects.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        // Tapping a tab header moves the pager to that tab's page index.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.live_room_manager_list_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.live_room_manager_chat_list_layout:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and initView must run before
        // initData starts the requests.
        setContentView(R.layout.live_room_manager_layout);
        inflater = LayoutInflater.from(this);
        initView();
        initData();
    }

    /**
     * Tab constants double as pager page indexes.
     */
    private static final int MANAGE_TAB_MANAGE = 0;
    private static final int MANAGE_TAB_CHAT = 1;

    //页面状态
    private static final int STATE_HAVE_DATA = 0;
    /**
     * Placeholder states accepted by showEmptyState.
     */
    private static final int STATE_EMPTY = 1;
    private static final int STATE_FAILED = 2;
}
