/*
 * Shows the user's wallet records of type pay as a paged ListView below a blank header row whose
 * height matches a header shared with the host activity. Loading starts when ScrollTabFragment's
 * lazyLoad finds the view created and the tab visible. loadData then calls loadRecords, which
 * posts the page number to the wallet record endpoint. The response handler appends rows, shows
 * the no-data or no-network panel for page 1, or marks the end of the list. The scroll listener
 * fetches later pages, and page, loading and reachedEnd are the state it shares with the handler.
 */
package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.adapter.RecordListAdapter;
import com.zenroro.club.sv.bean.http.RecordDetailsResponse;
import com.zenroro.club.sv.bean.http.RecordDetailsResponse.RecordDetails;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 钱包记录列表，请求 type 为 pay */
public class PayRecordFragment extends ScrollTabFragment {
    /**
     * Held weakly; get() supplies the context for the network check, the toasts and the adapter.
     */
    private WeakReference<Activity> activityRef;

    private ListView listView;
    private View headerView;
    /**
     * Static, so the latest newInstance call sets the placeholder height for every instance of
     * this class. It is also stored in the arguments bundle, which onCreateView reads.
     */
    private static int headerHeight;

    /**
     * Added as the list's last row; its text and spinner report loading, failure and the end of
     * the list.
     */
    private View footerView;
    /**
     * Set after the first page's response, unless it failed. From then on lazyLoad no longer
     * triggers a load.
     */
    private boolean loaded;

    private TextView footerText;
    private ProgressBar footerProgress;

    private RecordListAdapter adapter;
    /**
     * Number of the page last requested, starting at 1. The scroll listener raises it before a
     * request, and it is lowered again when that request cannot be sent or fails.
     */
    private int page = 1;
    /**
     * True from just before a request is posted until its handler runs, which blocks further page
     * requests in the meantime.
     */
    private boolean loading;
    /**
     * Set once a later page comes back empty; from then on, scrolling to the footer requests
     * nothing.
     */
    private boolean reachedEnd;
    /**
     * The adapter is given this same list, so appendRecords only adds to it and notifies.
     */
    private List<RecordDetails> records = new ArrayList<>();

    private View noContentLayout;
    private ImageView noContentImage;
    private TextView noContentText;

    public PayRecordFragment() {
        new Handler();
    }

    private void appendRecords(List<RecordDetails> data) {
        if (data != null && data.size() > 0) {
            records.addAll(data);
            adapter.notifyDataSetChanged();
            // A first page that arrives after a failed one replaces its empty state.
            showEmptyState(0);
            listView.setVisibility(View.VISIBLE);
            // The footer keeps saying it is loading until a later empty page replaces the text
            // with the end-of-list message.
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("正在加载...");
        }
    }

    /**
     * position and headerHeight go into the arguments and are read back in onCreateView.
     */
    public static Fragment newInstance(int position, int headerHeight) {
        Fragment f = new PayRecordFragment();
        Bundle b = new Bundle();
        // Written before any view exists; onCreateView reads it only when the bundle lacks the
        // height key.
        PayRecordFragment.headerHeight = headerHeight;
        b.putInt("position", position);
        b.putInt("headerHeight", headerHeight);
        f.setArguments(b);
        return f;
    }

    /**
     * Any value other than 0, 1 or 2 changes nothing, and callers hide or show listView
     * themselves.
     */
    private void showEmptyState(int state) {
        if (state == 0) { // 直接隐藏整个布局
            noContentLayout.setVisibility(View.GONE);
        } else if (state == 1) { // 没有数据
            noContentLayout.setVisibility(View.VISIBLE);
            noContentImage.setImageResource(R.drawable.no_content_hall);
            noContentText.setText("暂无数据");
        } else if (state == 2) { // 没有网络
            noContentLayout.setVisibility(View.VISIBLE);
            noContentImage.setImageResource(R.drawable.no_content_net);
            noContentText.setText("你的网络不好，请稍候重试");
        }
    }

    @Override
    public void lazyLoad() {
        // After a first page that arrived, showing the tab again does not reload.
        if (loaded) {
            return;
        }
        super.lazyLoad();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The first page is requested here; later pages come from the scroll listener.
        loadRecords();
    }

    public void loadRecords() {
        // When getNetworkType returns -1, no request is sent and any increment already made by the
        // scroll listener is undone.
        if (NetworkUtils.getNetworkType(activityRef.get()) == -1) {
            CommonUtil.showToast(activityRef.get(), "没有网络连接,请检查你的网络环境");
            // On page 1 there is nothing to show, so the no-network panel replaces the list. On a
            // later page the rows stay and only the counter goes back.
            if (page == 1) {
                showEmptyState(2);
                listView.setVisibility(View.GONE);
            } else {
                page--;
            }
            return;
        }
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");
        params.put("type", "pay");
        // Set only after the network check, so an early return leaves loading false and the next
        // idle stop at the footer can try again.
        loading = true;
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet_record"), new RequestParams(params),
                new JsonResponseHandler(RecordDetailsResponse.class) {
                    @Override
                    public void onFailure(Throwable e) {
                        // A failed first page leaves the tab unloaded, so showing it again retries.
                        loaded = page > 1;
                        loading = false;
                        if (page == 1) {
                            showEmptyState(2);
                            listView.setVisibility(View.GONE);
                        } else {
                            // Example: page 2 fails, so page returns to 1 and the footer shows the
                            // failure text. The next idle stop at the footer raises page to 2 and
                            // asks again.
                            page--;
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText("加载失败");
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        loaded = true;
                        loading = false;
                        // Any result other than 1 only clears loading and sets loaded, with no
                        // change to the list or the footer.
                        if (response.getResult() == 1) {
                            RecordDetailsResponse rdresponse = (RecordDetailsResponse) response;
                            if (rdresponse.getData() != null && rdresponse.getData().size() > 0) {
                                // A non-empty page of any size is appended; only an empty page
                                // ends paging.
                                appendRecords(rdresponse.getData());
                            } else {
                                if (page == 1) { // 第一页都没有数据
                                    showEmptyState(1);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    footerProgress.setVisibility(View.GONE);
                                    footerText.setVisibility(View.VISIBLE);
                                    footerText.setText("已经到底部了");
                                    // page keeps the empty page's number, and because reachedEnd
                                    // now blocks the listener, page is not raised again.
                                    reachedEnd = true;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited position tags each scroll callback that is forwarded to the holder.
        position = getArguments().getInt("position");
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        activityRef = new WeakReference<Activity>(getActivity());
        listView = (ListView) view.findViewById(R.id.newrecord_lv);

        // Inflated without a parent; only its inner views are looked up and kept.
        footerView = inflater.inflate(R.layout.footer_layout, null);
        LinearLayout layout = (LinearLayout) footerView.findViewById(R.id.footer_refresh_header);
        footerText = (TextView) footerView.findViewById(R.id.fotter_refresh_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progressBar1);

        noContentLayout = view.findViewById(R.id.no_content_layout);
        noContentImage = (ImageView) view.findViewById(R.id.no_content_img);
        noContentText = (TextView) view.findViewById(R.id.no_content_text);
        // Starts with the panel hidden, so the list shows until a response says otherwise.
        showEmptyState(0);

        // add header placeholder layout
        View placeholderView = inflater.inflate(R.layout.header_placeholder, listView, false);
        headerView = placeholderView.findViewById(R.id.mFrameMenu);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // The bundle value wins; the static field is used only when the key is missing.
        params.height = getArguments().getInt("headerHeight", headerHeight);
        headerView.setLayoutParams(params);
        // The placeholder is row 0 and the footer is the last row, so the records fill rows 1
        // through records.size().
        listView.addHeaderView(placeholderView);

        listView.addFooterView(footerView);
        // Both extra rows are added before setAdapter, which ListView requires on older platform
        // versions.
        adapter = new RecordListAdapter(records, activityRef.get(), "pay");
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback goes to the holder with this tab's position, so the holder
                // can tell which tab moved.
                if (scrollTabHolder != null)
                    scrollTabHolder.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the header and footer, so this matches
                // when the footer row is the last one visible. An idle stop there requests the
                // next page unless a load is pending or the end has been reached.
                if (!loading && !reachedEnd && scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) { // 滚动到底部了，开始加载更多
                    footerView.setVisibility(View.VISIBLE);
                    // Example: with 20 records getCount is 22 (header, 20 rows, footer). Stopping
                    // idle with position 21 at the bottom raises page from 1 to 2 and requests it.
                    page++;
                    loadRecords();
                }
            }
        });
        return view;
    }

    @Override
    public void adjustScroll(int scrollHeight, int headerHeight) {
        if (listView == null)
            return;
        // A zero offset while the list is already past the placeholder leaves the list where it
        // is, which keeps this tab's own scroll position.
        if (scrollHeight == 0 && listView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Otherwise row 1, the first record below the placeholder, is placed scrollHeight pixels
        // from the top.
        listView.setSelectionFromTop(1, scrollHeight);
    }
}
