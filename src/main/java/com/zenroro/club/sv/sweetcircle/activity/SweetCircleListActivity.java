/*
 * Runs the sweet-circle screen in one of two modes picked by the isDetail extra. In feed mode,
 * load-more raises page and calls loadFeed. In detail mode a single moment is loaded once by id,
 * with paging and the publish button turned off. Both modes fill the items list that
 * SweetCircleAdapter renders through the LRecyclerViewAdapter wrapper, and each change is followed
 * by notifyDataSetChanged on the wrapper. Comment results are passed to the adapter, and a
 * published moment is inserted at the head of the feed.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.wealove.chat.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SweetCircleDetailResponse;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleEmpty;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.sweetcircle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.SweetCircleMedia;
import com.zenroro.club.sv.sweetcircle.adapter.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The sweet circle: the moments of everyone the viewer may see, paged from /feed/dynamic/list,
 * headed by the unread likes, with a publish button. With the extras isDetail and dynamic_id it
 * shows that one moment with all its comments (/feed/dynamic/detail).
 */
public class SweetCircleListActivity extends BaseActivity implements SweetCircleActions, View.OnClickListener {
    /**
     * Differs from REQUEST_COMMENT (101), so onActivityResult can tell a newly published moment
     * from a new comment.
     */
    private static final int REQUEST_PUBLISH = 102;

    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter lRecyclerAdapter;
    private SweetCircleAdapter adapter;
    /**
     * Passed to the adapter at creation; the activity changes this list in place and then notifies
     * the wrapper.
     */
    private final List<SweetCircleItem> items = new ArrayList<>();
    private boolean isDetail;
    /**
     * Page number of the last requested feed page, starting at 1; raised before each load-more and
     * lowered again when that load does not succeed.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_list);
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        ((TextView) findViewById(R.id.top_title)).setText(isDetail ? R.string.sweet_circle_detail : R.string.sweet_circle);
        findViewById(R.id.top_back).setOnClickListener(this);
        View publishButton = findViewById(R.id.sweet_circle_list_publish);
        publishButton.setVisibility(isDetail ? View.GONE : View.VISIBLE);
        publishButton.setOnClickListener(this);

        recyclerView = (LRecyclerView) findViewById(R.id.sweet_circle_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SweetCircleAdapter(this, items, this);
        lRecyclerAdapter = new LRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(lRecyclerAdapter);
        // Pull-to-refresh is off in both modes; load-more is on only for the feed, so detail mode
        // never calls loadFeed.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(!isDetail);
        // page is raised before the request so that loadFeed sends the next page number; the
        // callbacks roll it back if that page fails.
        recyclerView.setOnLoadMoreListener(() -> {
            page++;
            loadFeed();
        });
        if (isDetail) {
            loadDetail(getIntent().getStringExtra("dynamic_id"));
        } else {
            loadFeed();
        }
    }

    private void loadFeed() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/dynamic/list"), new RequestParams(params), new JsonResponseHandler(SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // Called first in both callbacks so the list ends its loading state for this page
                // whatever the outcome.
                recyclerView.refreshComplete(page);
                // Rolling back makes the next load-more ask for the same page again: a failed page
                // 3 leaves page at 2, and the next scroll retries 3. Page 1 is never lowered.
                if (page > 1) page--;
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                recyclerView.refreshComplete(page);
                if (response.getResult() != 1) {
                    if (page > 1) page--;
                    CommonUtil.showToastWithAppContext(response.getMsg());
                    return;
                }
                SweetCircleListResponse.SweetCircleListData data = ((SweetCircleListResponse) response).getData();
                // Page 1 replaces the whole list: old rows are cleared, and the likes summary row
                // goes first only when its num is above 0.
                if (page == 1) {
                    items.clear();
                    if (data != null && data.getLove() != null && data.getLove().getNum() > 0) {
                        items.add(data.getLove());
                    }
                }
                // A missing data object, a missing list and an empty list all count as empty.
                boolean empty = data == null || data.getList() == null || data.getList().isEmpty();
                if (!empty) {
                    items.addAll(data.getList());
                } else if (page == 1) {
                    items.add(new SweetCircleEmpty());
                }
                // There are no more pages when this one was empty or the server marks it last;
                // empty is tested first, so a null data is never read here.
                recyclerView.setNoMore(empty || data.getIslast() == 1);
                lRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadDetail(String dynamicId) {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("dynamic_id", dynamicId);
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/dynamic/detail"), new RequestParams(params), new JsonResponseHandler(SweetCircleDetailResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                SweetCircleDynamic dynamic = ((SweetCircleDetailResponse) response).getData();
                // On success the one moment replaces everything in items, so the detail view holds
                // exactly one row; any other answer only toasts the server message.
                if (response.getResult() == 1 && dynamic != null) {
                    items.clear();
                    items.add(dynamic);
                    lRecyclerAdapter.notifyDataSetChanged();
                } else {
                    CommonUtil.showToastWithAppContext(response.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        } else if (v.getId() == R.id.sweet_circle_list_publish) {
            startActivityForResult(new Intent(this, SweetCirclePublicActivity.class), REQUEST_PUBLISH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without an Intent are ignored for both request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_COMMENT) {
            // Position and text come from the comment page's result; position is -1 when that
            // extra is missing.
            adapter.addTextComment(data.getIntExtra("position", -1), data.getStringExtra("msg"));
        } else if (requestCode == REQUEST_PUBLISH) {
            SweetCircleDynamic dynamic = (SweetCircleDynamic) data.getSerializableExtra("new_dynamic");
            if (dynamic != null) {
                // A placeholder row at the end means the feed was empty, so it is removed before
                // the first real moment goes in.
                if (!items.isEmpty() && items.get(items.size() - 1) instanceof SweetCircleEmpty) {
                    items.remove(items.size() - 1);
                }
                // The new moment goes at index 1 when the likes summary heads the list and at 0
                // otherwise, so it sits directly below the summary.
                items.add(!items.isEmpty() && items.get(0) instanceof SweetCircleLove ? 1 : 0, dynamic);
                lRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A video plays in the player; images open in the picture preview at the tapped one. */
    @Override
    public void showMedia(List<SweetCircleImg> imgs, int position, boolean isVideo) {
        SweetCircleMedia.show(this, imgs, position, isVideo);
    }
}
