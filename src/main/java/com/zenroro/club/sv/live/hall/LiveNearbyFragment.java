/*
 * Shows live rooms near the user in a two-column pull-to-refresh grid, with a footer that holds an
 * empty-state message and a two-column grid of recommended rooms. Data comes from one POST to
 * /live/home/nearby, whose response replaces both lists; refreshViews then toggles the footer
 * sections and redraws both adapters. The first load runs from lazyLoad once the view exists and
 * the page is visible, and later loads come from pull-down refresh. Separately, after the host
 * HomeActivity's location prompt is confirmed, the fragment waits, asks for location permissions
 * and runs a single AMap location fix that is stopped after three seconds; the fix is only logged.
 */
package com.zenroro.club.sv.live.hall;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.PositionDialog;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshSmoothGridView;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothGridView;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.NearbyResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.home.activity.HomeActivity;
import com.zenroro.club.sv.live.adapter.GuessRoomAdapter;
import com.zenroro.club.sv.live.adapter.NearbyRoomAdapter;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveNearbyFragment extends ScrollableFragment {


  private WeakReference<Activity> activityRef;

  /**
   * These two flags gate lazyLoad, which loads only after initViews has run and only until the
   * first response, success or failure, arrives.
   */
  private boolean viewCreated;
  private boolean dataLoaded;
  private SmoothGridView gridView;
  private PullToRefreshSmoothGridView refreshLayout;
  private NearbyRoomAdapter nearbyAdapter;

  private View emptyView;
  private View recommendView;
  private RecyclerView recommendRecycler;
  private GuessRoomAdapter recommendAdapter;

  /**
   * The adapters are built with these same list objects; loadNearbyRooms clears and refills them
   * in place and does not replace them.
   */
  private List<HallMasterData> nearbyRooms = new ArrayList<>();
  private List<HallMasterData> recommendRooms = new ArrayList<>();


  /**
   * Created together with locationClient in startLocationOnce and reused on later calls.
   */
  public AMapLocationClientOption locationOption = null;
  //声明AMapLocationClient类对象
  private AMapLocationClient locationClient = null;
  //声明定位回调监听器
  AMapLocationListener locationListener = new AMapLocationListener() {
    @Override
    public void onLocationChanged(AMapLocation location) {
      // A successful fix stops the client and logs latitude and longitude; nothing else in this
      // class reads them.
      if (null != location) {//errorCode为0的时候，表示定位成功
        if (location.getErrorCode() == 0) {
          //停止定位
          if (null != locationClient) {
            locationClient.stopLocation();
          }
          LogUtil2.getInstance().info("-----------------获取纬度--------------------------"
              + location.getLatitude());
          LogUtil2.getInstance().info("-----------------获取经度--------------------------"
              + location.getLongitude());
        } else {
          // Error code 12 also stops the client; other errors are only logged and are left to the
          // three-second stop in startLocating.
          if (location.getErrorCode() == 12) {
            if (null != locationClient) {
              locationClient.stopLocation();
            }
          }
          LogUtil2.getInstance()
              .error("location Error, ErrCode:"
                  + location.getErrorCode() + ", errInfo:"
                  + location.getErrorInfo());
        }
      } else {
        LogUtil2.getInstance().error("location Error, aMapLocation is null");
      }
    }
  };

  /**
   * Waits two seconds, then on API 23 and later asks for coarse and fine location with request
   * code 100; locating starts whether the permissions are granted or denied, and below API 23 it
   * starts directly.
   */
  private void requestLocationPermission() {
    if (activityRef == null || activityRef.get() == null) {
      return;
    }
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (Build.VERSION.SDK_INT < 23) {
          startLocating();
        } else {
          AndPermissionCheck permissionCheck = new AndPermissionCheck(
              new AndPermissionCheck.AndPermissionCheckListener() {

                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                  startLocating();
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                  LogUtil2.getInstance().error("getPosition onFailed");
                  startLocating();
                }
              });
          permissionCheck.checkPermission(activityRef.get(), 100,
              "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        }
      }
    }, 2000);

  }

  private void initViews(View view) {
    activityRef = new WeakReference<Activity>(getActivity());
    refreshLayout = view.findViewById(R.id.live_nearby_grid);
    refreshLayout.setFooterGone();        //去除底部样式
    refreshLayout.setPullLoadEnabled(false);   //不可上拉刷新
    refreshLayout.setScrollLoadEnabled(true); //开启滑动到底部加载
    refreshLayout.setOnRefreshListener(
        new PullToRefreshBase.OnRefreshListener<SmoothGridView>() {
          @Override
          public void onPullDownToRefresh(
              PullToRefreshBase<SmoothGridView> refreshView) {
            loadNearbyRooms();
          }

          @Override
          public void onPullUpToRefresh(PullToRefreshBase<SmoothGridView> refreshView) {

          }
        });
    //设置网格控件
    gridView = (SmoothGridView) refreshLayout.getRefreshableView();
    gridView.setNumColumns(2);           //两列
    gridView.setHorizontalSpacing(ScreenUtil.dip2px(5));    //列间距
    gridView.setVerticalSpacing(0);      //行间距
    // Each column is half the screen width left after three 5dp gaps, plus one gap. Example: if
    // dip2px(5) is 15 on a 1080px-wide screen, (1080 - 45) / 2 + 15 = 532.5, which is cast to 532.
    int width = (int) ((ScreenMetrics.screenWidth -3 * ScreenUtil.dip2px(5))/2f + ScreenUtil.dip2px(5));
    gridView.setColumnWidth(width); //设置列宽
    gridView.setStretchMode(GridView.NO_STRETCH);

    // A blank 5dp header row separates the first row of rooms from the top.
    View headView = new View(activityRef.get());
    headView.setLayoutParams(
        new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
            ScreenUtil.dip2px(5)));
    gridView.addHeaderView(headView);

    // The footer holds the empty message and the recommendation grid, so both appear after the
    // last nearby row and scroll with the grid.
    View footView = LayoutInflater.from(activityRef.get()).inflate(R.layout.live_follow_bottom_layout, null);
    TextView footTips = footView.findViewById(R.id.live_follow_bottom_empty_tips);
    footTips.setText("你附近的主播尚未开播");
    emptyView = (View) footView.findViewById(R.id.live_follow_bottom_empty);
    recommendView = (View) footView.findViewById(R.id.live_follow_bottom_recommend);
    recommendRecycler = (RecyclerView) footView.findViewById(R.id.live_follow_bottom_recommend_list);
    recommendAdapter =  new GuessRoomAdapter(activityRef.get(), recommendRooms);
    // Scrolling is turned off in both directions so that only the outer grid scrolls.
    GridLayoutManager gridLayoutManager = new GridLayoutManager(activityRef.get(),2){
      @Override
      public boolean canScrollVertically() {
        return false;
      }

      @Override
      public boolean canScrollHorizontally() {
        return false;
      }
    };
    recommendRecycler.setNestedScrollingEnabled(false);
    recommendRecycler.setHasFixedSize(true);
    recommendRecycler.setLayoutManager(gridLayoutManager);
    recommendRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Even positions form the left column, with 4.5dp on the outer edge and 1.5dp inside; odd
        // positions mirror this. The result is 3dp between columns, 4.5dp at each edge and 6dp
        // below every item.
        if(parent.getChildLayoutPosition(view)%2 == 0){
          outRect.left = ScreenUtil.dip2px(4.5f);
          outRect.right = ScreenUtil.dip2px(1.5f);
        } else {
          outRect.left = ScreenUtil.dip2px(1.5f);
          outRect.right = ScreenUtil.dip2px(4.5f);
        }
        outRect.bottom = ScreenUtil.dip2px(6f);
      }
    });
    recommendRecycler.setAdapter(recommendAdapter);
    gridView.addFooterView(footView);
    nearbyAdapter = new NearbyRoomAdapter(activityRef.get(), nearbyRooms);
    gridView.setAdapter(nearbyAdapter);
    // Both footer sections stay hidden until refreshViews runs after a successful response.
    emptyView.setVisibility(View.GONE);
    recommendView.setVisibility(View.GONE);
  }

  public static LiveNearbyFragment newInstance() {
    Bundle bundle = new Bundle();
    LiveNearbyFragment fragment = new LiveNearbyFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Runs only after a successful response: recommendations show if any came back, and the empty
   * message shows if no nearby rooms did.
   */
  private void refreshViews() {
    if (recommendRooms.size() == 0) {
      recommendView.setVisibility(View.GONE);
    } else {
      recommendView.setVisibility(View.VISIBLE);
    }
    recommendAdapter.notifyDataSetChanged();
    if (nearbyRooms.size() == 0) {
      // The height is set before the empty view is shown, so its size depends on whether
      // recommendations sit below it.
      adjustEmptyHeight();
      emptyView.setVisibility(View.VISIBLE);
    } else {
      emptyView.setVisibility(View.GONE);
    }
    nearbyAdapter.notifyDataSetChanged();
  }

  /**
   * Acts only when no nearby rooms are listed. With no recommendations either, the empty view gets
   * a fixed 400dp height; with recommendations, it wraps its content so they follow right after
   * it. The casts require the empty view's parent to be a LinearLayout.
   */
  private void adjustEmptyHeight() {
    if (nearbyRooms.size() == 0) {
      if (recommendRooms.size() == 0) {
        ((LinearLayout.LayoutParams) emptyView.getLayoutParams()).height = ScreenUtil.dip2px(400);
      } else {
        ((LinearLayout.LayoutParams) emptyView.getLayoutParams()).height = LinearLayout.LayoutParams
            .WRAP_CONTENT;
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_live_nearby, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    viewCreated = true;
    lazyLoad();
    // Location setup runs alongside the first load and does not wait for it.
    waitHomeThenLocate();
  }


  /**
   * The host activity must be a HomeActivity; cancelling its location prompt skips locating
   * entirely.
   */
  private void waitHomeThenLocate() {
    if (activityRef == null || activityRef.get() == null) {
      return;
    }
    //等待弹窗
    ((HomeActivity) activityRef.get()).checkLocationPermission(false, new PositionDialog.PositionCallback() {
      @Override
      public void onConfirm() {
        requestLocationPermission();
      }

      @Override
      public void onCancel() {}
    });
  }

  /**
   * Starts a single fix and schedules a stop three seconds later; if onDestroy has already
   * released the client, the stop finds null and is skipped.
   */
  private void startLocating() {
    if (activityRef == null || activityRef.get() == null) {
      return;
    }
    LogUtil2.getInstance().debug("getPosition has permission");
    startLocationOnce();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        //停止定位
        if (null != locationClient) {
          locationClient.stopLocation();
        }
      }
    }, 3000);
  }

  @Override
  public void lazyLoad() {
    // Loads only when the view exists, the page is visible and no response has arrived yet, and
    // only while the nearby list is empty.
    if (viewCreated && isVisibleToUser && !dataLoaded) {
      if (nearbyRooms == null || nearbyRooms.size() <= 0) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            loadNearbyRooms();
          }
        }, 200);

      }
    }
  }

  @Override
  public void scrollToTop() {
    if (gridView != null) {
      gridView.smoothScrollToPosition(0);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releasing and nulling the client lets the pending stop in startLocating see null and do
    // nothing.
    if (null != locationClient) {
      locationClient.onDestroy();
      locationClient = null;
    }
  }

  public void loadNearbyRooms() {
    // The request carries only the login parameters from CommonUtil; the located coordinates are
    // not sent.
    HashMap<String, String> params = CommonUtil.getLoginParams();
    HttpRequestHelper.post(ServerConfig.getUrl("/live/home/nearby"),
        new RequestParams(params),
        new JsonResponseHandler(NearbyResponse.class) {
          @Override
          public void onSuccess(HttpBaseResponse response) {
            // Marking the data loaded on both success and failure stops lazyLoad from retrying, so
            // only pull-down refresh loads again.
            dataLoaded = true;
            if (refreshLayout != null) {
              refreshLayout.onPullDownRefreshComplete();
              refreshLayout.onPullUpRefreshComplete();
              // The list has no further pages, so load-at-bottom is switched off after every
              // response.
              refreshLayout.setHasMoreData(false);
            }
            if (response.getResult() == 1) {
              final NearbyResponse resp = (NearbyResponse) response;
              // Each list is cleared even when the response has no entries for it, so missing or
              // empty data empties that section on screen.
              recommendRooms.clear();
              if (resp.getData() != null && resp.getData().getGuess_rooms() != null && resp
                  .getData().getGuess_rooms().size() > 0) {
                recommendRooms.addAll(resp.getData().getGuess_rooms());
              }
              nearbyRooms.clear();
              if (resp.getData() != null && resp.getData().getNearby_rooms() != null && resp
                  .getData().getNearby_rooms().size() > 0) {
                List<HallMasterData> rooms = resp.getData().getNearby_rooms();
                nearbyRooms.addAll(rooms);
              }
              refreshViews();
            } else {
              // A result other than 1 keeps the previous lists and only shows the server's
              // message.
              CommonUtil.showToast(activityRef.get(), response.getMsg());
            }
          }

          @Override
          public void onFailure(Throwable e) {
            dataLoaded = true;
            if (refreshLayout != null) {
              refreshLayout.onPullDownRefreshComplete();
              refreshLayout.onPullUpRefreshComplete();
              refreshLayout.setHasMoreData(false);
            }
          }
        });
  }


  public void startLocationOnce() {
    try {
      // The client and its options are created on the first call and then reused; every call
      // reapplies the single-shot, high-accuracy settings and the listener before starting.
      if (null == locationClient) {
        //初始化定位
        locationClient = new AMapLocationClient(activityRef.get());
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();
      }
      //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
      locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

      //设置单次定位
      locationOption.setOnceLocation(true);

      locationOption.setOnceLocationLatest(true);
      //给定位客户端对象设置定位参数
      locationClient.setLocationOption(locationOption);
      locationClient.setLocationListener(locationListener);
      locationClient.startLocation();
    } catch (Exception e) {
      // Any exception while creating or starting the client is logged, and no fix is requested.
      LogUtil2.getInstance().error("-------------------Exception------------------" + e);
    }
  }
}
