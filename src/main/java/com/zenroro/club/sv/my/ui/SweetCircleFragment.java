/*
 * Shows one user's posts ("dynamics") as a paged list inside a header view pager, or a placeholder
 * when the viewer may not see them. refreshContent picks the view from three inputs: isFeed,
 * isFriend, and whether toUid matches the logged-in uid from DeviceInfo. loadData posts the
 * current page, and handleListData merges the reply into dynamicList, which the SweetCircleAdapter
 * shares. page is advanced before a load-more request and stepped back when it fails. A successful
 * friend request from SweetTipsDialog, or a new post via addDynamic, changes this state and runs
 * refreshContent again on the stored rootView.
 */
package com.zenroro.club.sv.my.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPagerFragment;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.my.view.SweetTipsDialog;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.sweetcircle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.SweetCircleMedia;
import com.zenroro.club.sv.sweetcircle.adapter.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweetCircleFragment extends HeaderViewPagerFragment implements SweetCircleActions {

    private WeakReference<Activity> activityRef;
    private LRecyclerView recyclerView;
    private ScrollView scrollView;
    private ViewGroup emptyLayout;
    private TextView emptyText;
    private ViewGroup forbiddenLayout;
    private View sweetButton;

    private List<SweetCircleItem> dynamicList = new ArrayList<>();
    private SweetCircleAdapter sweetCircleAdapter;

    private LRecyclerViewAdapter lRecyclerAdapter = null;

    private String toUid;
    private int isFriend;
    private int isFeed;

    private View rootView;

    private int page = 1;

    /**
     * Values travel in the arguments Bundle rather than constructor fields, so onViewCreated reads
     * them back under the same keys.
     */
    public static SweetCircleFragment newInstance(String toUid, int isFriend, int isFeed){
        Bundle args = new Bundle();
        args.putString("toUid", toUid);
        args.putInt("isFriend", isFriend);
        args.putInt("isFeed", isFeed);
        SweetCircleFragment fragment = new SweetCircleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo_sweet_circle_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity is held weakly and handed to the layout manager, the adapter and the
        // dialog, so those objects do not keep a strong reference to it.
        activityRef = new WeakReference<Activity>(getActivity());

        // Missing arguments fall back to an empty uid and 0 flags, which leads refreshContent to
        // the placeholder branch.
        toUid = getArguments().getString("toUid", "");
        isFriend = getArguments().getInt("isFriend", 0);
        isFeed = getArguments().getInt("isFeed", 0);

        // Kept so that the dialog callback and addDynamic can run refreshContent again without the
        // original view parameter.
        rootView = view;
        initViews(view);
        isViewCreated=true;
        lazyLoad();
    }

    private void initViews(View view) {
        recyclerView = (LRecyclerView) view.findViewById(R.id.activity_userinfo_recyclerview);
        scrollView = (ScrollView) view.findViewById(R.id.activity_userinfo_scrollview);

        refreshContent(view);
    }

    private void refreshContent(View view) {
        if (recyclerView == null) {
            return;
        }
        // The list shows only when the user has posts and the viewer is a friend or is the user.
        // Prefixing "" makes the uid comparison a string comparison that works even if getUid
        // returns a number.
        if (isFeed > 0 && (isFriend == 1 || (""+toUid).equals(""+DeviceInfo.getInstance().getUid()))) {
            scrollView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
            sweetCircleAdapter = new SweetCircleAdapter(activityRef.get(), dynamicList, this);
            lRecyclerAdapter = new LRecyclerViewAdapter(sweetCircleAdapter);
            recyclerView.setAdapter(lRecyclerAdapter);
            recyclerView.addItemDecoration(SpacesItemDecoration.newInstance(ScreenUtil.dip2px(8), 0, 3, 0));

            // Each load-more event advances page and fetches it. loadData runs right away for
            // whatever page currently holds, which is 1 on first display and after addDynamic.
            recyclerView.setOnLoadMoreListener(this::loadNextPage);
            loadData();

            recyclerView.setPullRefreshEnabled(false);
            recyclerView.setLoadMoreEnabled(true);
            recyclerView.setNestedScrollingEnabled(false);

            // On other users' profiles the footer gets 80dp of bottom padding.
            if (!toUid.equals(""+DeviceInfo.getInstance().getUid())) {
                if (recyclerView.getFootView() != null) {
                    recyclerView.getFootView().setPadding(0, 0, 0, ScreenUtil.dip2px(80));
                }
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            emptyLayout = (ViewGroup) view.findViewById(R.id.activity_userinfo_empty_layout);
            emptyText = (TextView) view.findViewById(R.id.activity_userinfo_empty_text);
            forbiddenLayout = (ViewGroup) view.findViewById(R.id.activity_userinfo_forbidden_layout);
            sweetButton = view.findViewById(R.id.activity_userinfo_sweet_btn);
            // isFeed == 0 means no posts, and the prompt differs for the owner and for a visitor.
            // Any other value reaching this branch means posts exist but the viewer is neither a
            // friend nor the owner, so the forbidden layout shows.
            if (isFeed == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                forbiddenLayout.setVisibility(View.GONE);
                if (toUid.equals(""+DeviceInfo.getInstance().getUid())) {
                    emptyText.setText("发布你的第一条动态，让大家快速认识你吧～");
                } else {
                    emptyText.setText("Ta还没发表动态，快去邀请Ta发布吧～");
                }
            } else {
                forbiddenLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                sweetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SweetTipsDialog sweetTipsDialog = new SweetTipsDialog(activityRef, toUid, 1, new SweetTipsDialog.SendSuccessListener() {
                            @Override
                            public void sendSuccess() {
                                CommonUtil.showToastWithAppContext("恭喜你成为Ta的蜜友");
                                // Marking the viewer as a friend makes the list branch true on the
                                // rebuild, which then loads page 1.
                                isFriend = 1;
                                refreshContent(rootView);
                            }
                        });
                        sweetTipsDialog.show();
                    }
                });
            }
        }
    }

    private void loadNextPage() {
        // The page is advanced before the request. Both failure paths in loadData roll it back, so
        // a failed page 3 returns page to 2 and the next load-more asks for 3 again.
        page++;
        loadData();
    }

    private void loadData() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");
        params.put("tuid", toUid);
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/dynamic/fuserlist"), new RequestParams(params), new JsonResponseHandler(SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // The loading footer is finished before the attach check, so it stops even when
                // the fragment has left its activity.
                recyclerView.refreshComplete(page);
                // Page 1 is never rolled back, which keeps page at 1 or more.
                if (page > 1) page--;
                // getString needs an attached fragment, so the toast is skipped once it is
                // detached.
                if (!isAdded()) {
                    return;
                }
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                recyclerView.refreshComplete(page);

                // A result of 1 marks success. The cast holds because the handler was built with
                // SweetCircleListResponse.class.
                if (httpResponse.getResult() == 1) {
                    SweetCircleListResponse res = (SweetCircleListResponse) httpResponse;
                    SweetCircleListResponse.SweetCircleListData data = res.getData();
                    handleListData(data);
                } else {
                    // A server-side error rolls back the page the same way a network failure does,
                    // then shows the server message.
                    if (page > 1) page--;
                    CommonUtil.showToastWithAppContext(httpResponse.getMsg());
                }
            }
        });
    }

    /**
     * A page-1 response replaces the list, and later pages append. A null or empty list, or islast
     * == 1, ends load-more. Example: 10 items held and page 2 returns 5, so startPos = 10 and
     * count = 5, inserted at positions 10 to 14 of the wrapped adapter.
     */
    private void handleListData(SweetCircleListResponse.SweetCircleListData data) {
        if (page == 1) {
            dynamicList.clear();
        }
        // After the page-1 clear this is 0, so a first page is inserted from position 0.
        int startPos = dynamicList.size();
        int count = 0;
        boolean noMore = false;
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            noMore = true;
        } else {
            count += data.getList().size();
            dynamicList.addAll(data.getList());

            if (data.getIslast() == 1) {
                noMore = true;
            }
        }
        if (noMore) {
            recyclerView.setNoMore(true);
        }
        if (page == 1) {
            // A first page can replace any amount of content, so the whole wrapped adapter is
            // redrawn. Later pages notify only the inserted range on the inner adapter.
            lRecyclerAdapter.notifyDataSetChanged();
        } else {
            sweetCircleAdapter.notifyItemRangeInserted(startPos, count);
        }
    }

    @Override
    public View getScrollableView() {
        // Uses the same condition as refreshContent, so the pager scrolls whichever view is
        // visible.
        if (isFeed > 0 && (isFriend == 1 || toUid.equals(""+DeviceInfo.getInstance().getUid()))) {
            return recyclerView;
        } else {
            return scrollView;
        }
    }

    @Override
    public void showMedia(List<SweetCircleImg> imgs, int position, boolean isVideo) {
        // Opens the viewer for the tapped image or video at the given index, using the weakly held
        // activity.
        SweetCircleMedia.show(activityRef.get(), imgs, position, isVideo);
    }

    /**
     * A null dynamic is ignored. The new item goes first, and isFeed = 1 lets refreshContent
     * switch to the list when the viewer is allowed to see it. Its reload starts again at page 1,
     * which replaces the list, so pages already shown are not appended twice. lRecyclerAdapter
     * stays null if the other branch was taken.
     */
    public void addDynamic(SweetCircleDynamic dynamic) {
        if (dynamic != null) {
            dynamicList.add(0, dynamic);
            isFeed = 1;
            page = 1;
            refreshContent(rootView);
            if (lRecyclerAdapter != null) {
                lRecyclerAdapter.notifyItemInserted(0);
            }
        }
    }

    /**
     * Hands comment text for the item at pos to the adapter. It does nothing while the placeholder
     * branch is showing, because the adapter is created only in the list branch.
     */
    public void updateItem(int pos, String str) {
        if (sweetCircleAdapter != null) {
            sweetCircleAdapter.addTextComment(pos, str);
        }
    }
}
