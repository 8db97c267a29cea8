/*
 * Shows a paged list of the gifts the user has received, fetched from the "/account/charge_gift"
 * endpoint with the received type. The refresh listener and the request callbacks share page,
 * hasMore and gifts. Pulling down resets to page 1, and scrolling to the end moves page ahead.
 * Each successful response either replaces the list (page 1) or appends to it, then the adapter is
 * told to redraw. A failed or rejected later page steps page back, so the next scroll asks for the
 * same page again. An overlay with an image and text replaces the list when the first page is
 * empty or fails.
 */
package com.zenroro.club.sv.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.BaseFragment;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.MyGiftResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.gift.adapter.GiftAdapter;
import com.zenroro.club.sv.settings.activity.MyGiftActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceivedGiftFragment extends BaseFragment {

    private PullToRefreshListView refreshListView;
    private ListView listView;

    private GiftAdapter adapter;
    /**
     * The list handed to GiftAdapter; loadGifts clears and appends to this same instance and then
     * calls notifyDataSetChanged instead of building a new list.
     */
    private List<MyGiftResponse.MyGift> gifts = new ArrayList();

    //空状态
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * 1-based page number sent with each request; it is raised before a scroll request and lowered
     * again when a later page fails or is rejected.
     */
    private int page = 1;
    /**
     * Set to false once a response brings no items, which stops scroll requests; only a pull-down
     * sets it back to true.
     */
    private boolean hasMore = true;
    private boolean isDataLoaded;

    private void initView(View view){

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.my_gift_list);
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page first makes the page-1 branch in onSuccess clear the old items
                // before the fresh ones are added.
                page = 1;
                hasMore = true;
                loadGifts(MyGiftActivity.TYPE_GET);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With hasMore false, nothing is requested and page stays where it is.
                if(hasMore){
                    page++;
                    loadGifts(MyGiftActivity.TYPE_GET);
                }
            }
        });
        listView = refreshListView.getRefreshableView();

        //空状态
        emptyLayout = (LinearLayout) view.findViewById(R.id.no_content);
        emptyImage = (ImageView) view.findViewById(R.id.no_content_img);
        emptyText = (TextView) view.findViewById(R.id.no_content_text);

        // The overlay starts hidden; loadGifts shows it later if the first page comes back empty
        // or fails.
        showEmptyState(0);
    }

    /**
     * 加载礼物列表数据
     */
    private void loadGifts(final int type){
        // Only pages after the first show the activity's loading dialog. Both callbacks dismiss
        // it.
        if(page > 1)
            ((BaseActivity)getActivity()).loading();

        // The login params form the base of the POST body, and page and type are added as strings,
        // e.g. page 2 is sent as "page"="2".
        HashMap map = CommonUtil.getLoginParams();
        map.put("page", "" + page);
        map.put("type", "" + type);
        HttpRequestHelper.post(ServerConfig.getUrl("/account/charge_gift"), new RequestParams(map), new JsonResponseHandler(MyGiftResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                ((BaseActivity)getActivity()).dismissProgerssDialog();

                // Only a failed first page shows the network overlay and hides the list; a failed
                // later page keeps the shown items and steps page back, e.g. 3 becomes 2, so the
                // next scroll asks for page 3 again.
                if(page == 1) {
                    showEmptyState(2);
                    listView.setVisibility(View.GONE);
                } else {
                    page--;
                }
                // Both indicators are ended because the request may have come from either a
                // pull-down or a scroll.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                ((BaseActivity)getActivity()).dismissProgerssDialog();
                // The indicators are ended before the response is examined, so they stop whatever
                // the result is.
                refreshListView.onPullDownRefreshComplete();
                refreshListView.onPullUpRefreshComplete();

                MyGiftResponse data = (MyGiftResponse) response;
                if(response.getResult() == 1 && data != null){

                    // A non-empty page 1 replaces the list, e.g. a pull-down returning 5 items
                    // leaves exactly those 5; a non-empty later page is appended.
                    if(data.getData() != null && data.getData().size() > 0){
                        if(page == 1) {
                            gifts.clear();
                            listView.setVisibility(View.VISIBLE);
                            showEmptyState(0);
                        }

                        gifts.addAll(data.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page ends paging; on page 1 it also shows the no-gifts overlay
                        // and hides the list. page is not stepped back, and hasMore now blocks
                        // further requests.
                        if(page == 1) {
                            hasMore = false;
                            showEmptyState(1);
                            listView.setVisibility(View.GONE);
                        } else {
                            hasMore = false;
                        }
                    }

                    refreshListView.setHasMoreData(hasMore);
                } else {
                    // A rejected later page is rolled back like a failure; on page 1 the list and
                    // overlay are left as they were. Either way the server's message is shown as a
                    // toast.
                    if (page > 1) {
                        page--;
                    }
                    CommonUtil.showToast(getActivity(), response.getMsg());
                }
            }
        });
    }

    /**
     * Must run after initView, which assigns listView; onViewCreated calls the two in that order.
     */
    private void setupAdapter(){
        adapter = new GiftAdapter(getActivity(), gifts, MyGiftActivity.TYPE_GET);
        listView.setAdapter(adapter);
    }

    /**
     * 0 hides the overlay, 1 shows the no-gifts image and text, 2 shows the network image and
     * text; any other value changes nothing.
     */
    private void showEmptyState(int state){
        if(state == 0){
            emptyLayout.setVisibility(View.GONE);
        } else if(state == 1){
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_gift);
            emptyText.setText("还没有收到过礼物");
        } else if(state == 2){
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.no_content_net);
            emptyText.setText("你的网络不好，请稍候重试");
        }
    }

    @Override
    public void lazyLoad() {
        if (isVisibleToUser && !isDataLoaded) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Page 1 is requested while the view is still being created; the response is handled
        // through the views and adapter that onViewCreated sets up.
        loadGifts(MyGiftActivity.TYPE_GET);
        return inflater.inflate(R.layout.my_gift_list_layout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        setupAdapter();
    }
}
