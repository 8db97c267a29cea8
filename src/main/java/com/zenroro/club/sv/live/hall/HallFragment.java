/*
 * Shows the live hall as a two-column LRecyclerView whose header holds a rolling banner and a
 * no-content panel. loadHallList replaces the shared items list with the server's rooms. When at
 * least 18 rooms come back, loadNearestRooms splices a three-room block and a divider into that
 * list. itemsVersion makes sure such a late reply is dropped if a newer list has replaced items
 * meanwhile. Banner rolling follows pause/resume and hide/show, and lazyLoad hands loading to an
 * enclosing LiveHomeFragment.
 */
package com.zenroro.club.sv.live.hall;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RollHeaderBannerView;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.BannerHttpResponse;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FoundResponse;
import com.zenroro.club.sv.bean.http.hall.HallResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.diver.Diver;
import com.zenroro.club.sv.bean.recyclerview.live.NewLiveList;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播大厅
 */
public class HallFragment extends ScrollableFragment {

    private LRecyclerView hallList = null;
    private ImageView noContentImage;
    private TextView noContentText;
    private LinearLayout noContentLayout;

    // 适配器
    private RecyclerViewMainAdapter mainAdapter = null;
    private LRecyclerViewAdapter wrapAdapter = null;

    /**
     * Shared with mainAdapter and read by the span lookup by index; it holds HallMasterData rooms,
     * plus a NewLiveList and a Diver when loadNearestRooms inserts them.
     */
    private List<Visitable> items = new ArrayList<>();

    /** Bumped each time a hall list reply replaces items. */
    private int itemsVersion;

    /**
     * Created in initHeader; onPause, onResume and stopBannerRoll use it without a null check, so
     * they rely on the view having been built.
     */
    private RollHeaderBannerView headerBanner;

    /** Set once the view exists; LiveHomeFragment loads the hall only then. */
    boolean prepared;

    private WeakReference<Activity> activityRef;

    /**
     * item点击事件接口
     */
    public interface ItemClickListener{

        /**
         * item点击事件
         * @param position
         */
        void onItemClick(int position);
    }

    /**
     * Receives indices from ListTypeFactory.clickItem; while it is null, clicks are ignored.
     */
    private ItemClickListener itemClickListener;


    /**
     * 添加头部的广告位
     */
    private void initHeader() {
    	// Runs at the end of initList, because it adds the header to wrapAdapter, which must exist
    	// by then.
    	View headerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.live_hall_top_layout_new, null);
        headerBanner = (RollHeaderBannerView) headerView.findViewById(R.id.live_hall_top_banner_view);
        headerBanner.setRound(true);//圆角
        headerBanner.setOnHeaderViewClickListener(new RollHeaderBannerView.OnHeaderClickListener() {
            // Each click passes a new weak reference to the current activity, together with the
            // banner and its position.
            @Override
            public void onHeaderClick(Banner banner, int position) {
                //处理广告栏点击事件
                BannerClickHelper.onBannerClick(new WeakReference<Activity>(activityRef.get()), banner, position);
            }
        });

        noContentLayout = (LinearLayout) headerView.findViewById(R.id.no_content);

        noContentImage = (ImageView) headerView.findViewById(R.id.no_content_img);

        noContentText = (TextView) headerView.findViewById(R.id.no_content_text);

        //设置直播列表为空时view的高度
        LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) noContentLayout.getLayoutParams();
        // The 400 dp height lets the empty message fill the page while the list is empty; state 0
        // hides the panel until a reply decides.
        pp.height = ScreenUtil.dip2px(400f);
        showEmptyState(0);

        wrapAdapter.addHeaderView(headerView);
    }


    /**
     * Called only when the hall list has at least 18 rooms. The version captured here is compared
     * on reply, so if another hall list reply has arrived meanwhile, the rooms are dropped instead
     * of being spliced into a different list.
     */
    private void loadNearestRooms(){
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("from","index");
        final int version = itemsVersion;
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/nearest"), new RequestParams(params), new JsonResponseHandler(FoundResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1){
                    FoundResponse resp = (FoundResponse) response;
                    if (resp.getData() != null){
                        List<HallMasterData> nearbyList = new ArrayList<>();
                        // The block needs at least three new rooms and takes the first three; with
                        // fewer, no block is added.
                        if (resp.getData().getNew_room() != null && resp.getData().getNew_room().size() >= 3){
                            for (int i = 0; i < 3; i ++){
                                nearbyList.add(resp.getData().getNew_room().get(i));
                            }
                        }
                        if (nearbyList.size() == 3 && version == itemsVersion){
                            setRecommendVisible(true);
                            NewLiveList liveList = new NewLiveList();
                            liveList.setList(nearbyList);
                            // Inserted at index 6, after three full rows of two rooms, with a
                            // divider at 7, and both span the whole row; with 20 rooms, the rooms
                            // at 6 to 19 move to 8 to 21.
                            items.add(6,liveList);
                            Diver diver = new Diver();
                            items.add(7,diver);
                            wrapAdapter.notifyDataSetChanged();
                        }
                    }
                }else {
                    // Any result other than 1 shows the server message and leaves the list as it
                    // is.
                    CommonUtil.showToast(activityRef.get(),response.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                setRecommendVisible(false);
            }
        });
    }

    /**
     * item布局
     */
    private void initList(View view){
        // This replaces any reference set earlier through setActivity.
        activityRef = new WeakReference<Activity>(getActivity());
        hallList = (LRecyclerView) view.findViewById(R.id.live_hall_list);
        hallList.setFocusableInTouchMode(false);
        hallList.requestFocus();
        final GridLayoutManager manager = new GridLayoutManager(activityRef.get(),2);
        hallList.setLayoutManager(manager);
        hallList.setHasFixedSize(true);
        // mainAdapter renders items directly, while wrapAdapter adds the header; notifications go
        // through wrapAdapter.
        mainAdapter = new RecyclerViewMainAdapter(new ListTypeFactory() {
            @Override
            public void clickItem(int index) {
                if (itemClickListener != null){
                    itemClickListener.onItemClick(index);
                }
            }
        }, items);
        wrapAdapter = new LRecyclerViewAdapter(mainAdapter);
        hallList.setAdapter(wrapAdapter);

        hallList.addItemDecoration(com.github.jdsjlzx.ItemDecoration.SpacesItemDecoration.newInstance(ScreenUtil.dip2px(5),ScreenUtil.dip2px(5),2,0));
        wrapAdapter.setSpanSizeLookup(new LRecyclerViewAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Rows are sized from items by the given index: the nearby block and the divider
                // take the full span count, two here, and each room takes one column.
                Object item = items.get(i);
                boolean isSpanGroup = (item instanceof NewLiveList) || (item instanceof Diver);
                return isSpanGroup ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Pull-to-refresh reloads the list and the banners as two independent requests.
        hallList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHallList();
                loadBanners();
            }

        });
        hallList.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The list is a single page, so a load-more request ends at once and marks that no
                // more data exists.
                hallList.refreshComplete(0);
                hallList.setNoMore(true);
            }
        });

        hallList.setLoadMoreEnabled(true);
		hallList.setNestedScrollingEnabled(false);
        initHeader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live_hall,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initList(view);
        // prepared is set before lazyLoad, so that loadHallList, which checks it, can run from
        // there.
        prepared = true;
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * 隐藏时停止banner滚动，显示时开始滚动
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the inherited isVisibleToUser flag in step with hide and show, and pairs it with
        // the base onHidden/onShown hooks and the banner's rolling.
        if (hidden){
            isVisibleToUser = false;
            onHidden();
            if (headerBanner != null){
                headerBanner.stopRoll();
            }
        }else {
            isVisibleToUser = true;
            onShown();
            if (headerBanner != null){
                headerBanner.startRoll();
            }
        }
    }

    /**
     * 懒加载 有需要懒加载的数据时，复写此方法
     */
    @Override
    public void lazyLoad(){
        // The live tab around this page loads its banners and rooms (LiveHomeFragment.loadData).
        if (getParentFragment() instanceof LiveHomeFragment) {
            ((LiveHomeFragment) getParentFragment()).lazyLoad();
        }
    }

    /**
     * 设置要显示的页面状态
     * @param stateCode
     */
    private void showEmptyState(int stateCode){
        // Codes: 0 hides the panel, 1 shows the empty-list image and text, 2 the network image and
        // text; any other code changes nothing. Codes 0 and 1 need initHeader to have run.
        if (stateCode == 0){
            //有内容
            noContentLayout.setVisibility(View.GONE);
        } else if (stateCode == 1){
            //空列表
            noContentLayout.setVisibility(View.VISIBLE);
            noContentImage.setImageResource(R.drawable.no_content_live);
            noContentText.setText("暂时没有正在进行的直播");
        }else if (stateCode == 2){
            //网络加载失败
            if (noContentLayout != null){
                noContentLayout.setVisibility(View.VISIBLE);
                noContentImage.setImageResource(R.drawable.no_content_net);
                noContentText.setText("你的网络不好，请稍候重试");
            }
        }
    }

    private void setRecommendVisible(boolean visible){
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner rolling stops while paused; onResume restarts it only if the banner is visible.
        stopBannerRoll();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBannerRoll();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public static HallFragment newInstance() {
        Bundle args = new Bundle();
        HallFragment fragment = new HallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置Activity
     * @param ref
     */
    public void setActivity(WeakReference<Activity> ref){
        // Once the view is created, initList overwrites this, so only a call made after
        // onViewCreated lasts.
        this.activityRef = ref;
    }

    /**
     * 设置item点击事件
     * @param listener
     */
    public void setItemClickListener(ItemClickListener listener){
        itemClickListener = listener;
    }

    /**
     * 返回到顶部
     */
    @Override
    public void scrollToTop(){
        // Jumps without animation, and is guarded for calls made before the view exists.
        if (hallList != null){
            hallList.scrollToPosition(0);
        }
    }

    /**
     * 加载广告位信息
     */
    public void loadBanners() {
        // Shows the banner with its live entries when the result is 1 and that list is non-empty;
        // any other reply hides the banner and stops its rolling.
        HashMap<String,String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/banner"), new RequestParams(params), new JsonResponseHandler(BannerHttpResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                BannerHttpResponse banner = (BannerHttpResponse) response;
                if (banner.getResult() == 1 && banner.getData() != null && banner.getData().getLive() != null && banner.getData().getLive().size() > 0 ){
                    if (headerBanner != null){
                        headerBanner.setVisibility(View.VISIBLE);
                        headerBanner.setDisPlay(true);
                        //设置广告栏数据们
                        headerBanner.setSource(banner.getData().getLive());
                    }
                }else {
                    if (headerBanner != null){
                        headerBanner.setVisibility(View.GONE);
                        stopBannerRoll();
                    }
                }
            }
        });
    }

    // 加载大厅列表
    public void loadHallList(){
        // Does nothing until the view is built, because the reply handlers use hallList, the
        // header views and wrapAdapter.
        if (!prepared){
            return;
        }
        HashMap<String,String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/live/home/livelist"), new RequestParams(params), new JsonResponseHandler(HallResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {

                // Every outcome dismisses the progress dialog; the cast requires the host activity
                // to be a BaseActivity.
                if (activityRef != null && activityRef.get() != null){
                    ((BaseActivity)activityRef.get()).dismissProgerssDialog();
                }

                if (hallList != null){
                    hallList.refreshComplete(0);
                }

                // Bumped on every successful reply before any check, so a loadNearestRooms reply
                // still pending from an earlier list is discarded even when this reply is empty or
                // an error.
                itemsVersion++;
                if (response.getResult() == 1){
                    HallResponse resp = (HallResponse) response;
                    if (resp.getData() != null && resp.getData().getList() != null && resp.getData().getList().size() > 0){
                        List<HallMasterData> list = resp.getData().getList();
                        showEmptyState(0);
                        items.clear();
                        items.addAll(list);
                        wrapAdapter.notifyDataSetChanged();
                        // Only a list of 18 or more rooms gets the nearby block.
                        if (list.size() >= 18){
                            loadNearestRooms();
                        }
                    }else {
                        // An empty list or missing data clears items and shows the empty-list
                        // state.
                        showEmptyState(1);
                        items.clear();
                        wrapAdapter.notifyDataSetChanged();

                        if (activityRef != null && activityRef.get() != null){
                            ((BaseActivity)activityRef.get()).dismissProgerssDialog();
                        }
                    }
                }else {
                    // A result other than 1 is treated like an empty list, with no message.
                    showEmptyState(1);
                    items.clear();
                    wrapAdapter.notifyDataSetChanged();

                    if (activityRef != null && activityRef.get() != null){
                        ((BaseActivity)activityRef.get()).dismissProgerssDialog();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed request keeps whatever is shown; the network state appears only when
                // nothing is listed.
                if (items == null || items.size() <=0 ){
                    showEmptyState(2);
                }
                if (hallList != null){
                    hallList.refreshComplete(0);
                }

                if (activityRef != null && activityRef.get() != null){
                    ((BaseActivity)activityRef.get()).dismissProgerssDialog();
                }
            }
        });
    }

    //banner可见时，开始滚动
    public void startBannerRoll(){
        // Only a visible banner is started, so one hidden by loadBanners stays still.
        if (headerBanner.getVisibility() == View.VISIBLE){
            headerBanner.startRoll();
        }
    }

    //停止滚动
    public void stopBannerRoll(){
        headerBanner.stopRoll();
    }

    /**
     * 显示加载框
     */
    public void showLoading(){
        // Shows the host activity's loading indicator while the activity is still reachable; the
        // callbacks of loadHallList dismiss it.
        if (activityRef != null && activityRef.get() != null ) {
            ((BaseActivity)activityRef.get()).loading();
        }
    }
}
