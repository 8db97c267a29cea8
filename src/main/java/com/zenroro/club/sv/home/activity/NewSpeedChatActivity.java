/*
 * A full-screen vertical pager of recommended users, where each page plays that user's video
 * through one shared KSY media player drawn on a TextureView, with a screenshot shown until
 * rendering starts. Pages come from a paged HTTP endpoint: loadItems fetches them, appendItems
 * adds them to the list and the inner adapter binds them. The page transformer decides when a
 * settled page starts playing, and playItem tears down and rebuilds the player each time. Each
 * card also holds call, chat, share and profile actions, and the activity lifecycle pauses,
 * resumes and releases the single player.
 */
package com.zenroro.club.sv.home.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.HorizontalLoadingView;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealNameAuthDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialog;
import com.zenroro.club.sv.base.ui.view.loading.LoadingDialogs;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.common.utils.PreferenceHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.avchat.AvChatCache;
import com.zenroro.club.sv.message.avchat.mode.CallLauncher;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.message.dialog.CallLimitDialog;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.room.view.SharePopup;
import com.zenroro.club.sv.room.view.main.RoomVerticalViewPager;
import com.zenroro.club.sv.manager.share.ShareDialog;
import com.zenroro.club.sv.manager.share.ShareManager;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.wealove.chat.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSpeedChatActivity extends BaseActivity implements OnClickListener {

    /**
     * Backing list for the adapter, indexed directly by pager position; it is cleared only when
     * page 1 arrives and is appended to otherwise.
     */
    private List<RecommendItem> items = new ArrayList<RecommendItem>();
    /**
     * Position last handed to the player; it stays -1 until the first playItem, so the
     * transformer's inequality check lets page 0 start.
     */
    private int playingPosition = -1;
    /**
     * Set only by onPageSelected; the surface callbacks and the transformer compare against it to
     * tell the visible page from its neighbours.
     */
    private int currentPosition;
    private SpeedChatPagerAdapter adapter;
    private HorizontalLoadingView loadingView;
    private RoomVerticalViewPager viewPager;
    private KSYMediaPlayer mediaPlayer;
    /**
     * Last requested page number: it is incremented before each request and rolled back on
     * failure, so page 1 always means a fresh list.
     */
    private int page = 0;
    /**
     * Set when a page comes back empty; after that, loadItems sends no further requests.
     */
    private boolean noMoreData = false;
    /**
     * Set by the back button, onBackPressed and onDestroy; once set, the surface-destroyed
     * callback frees the current page's surface instead of keeping it for resume.
     */
    private boolean exiting;
    private ShareDialog shareHelper;
    /**
     * True when the share button has not been tapped today; it controls the dot on each card and
     * whether bound holders are tracked in selectedHolders.
     */
    private boolean showShareTip;
    private SharePopup shareDialog;
    /**
     * Uid that the shared popup reads back through getRoomId; showShareDialog updates it each
     * time, so one popup serves every card.
     */
    private String shareUid;
    private View guideView;

    /**
     * Holder of the page last given to the player; the info listener, pause, resume, release and
     * retry all act on it.
     */
    private SpeedChatHolder currentHolder;

    /**
     * Pause chosen by tapping the video: resumePlayback leaves the player stopped while this is
     * set, and releasePlayer clears it.
     */
    private boolean paused;

    /**
     * View lookups plus per-page playback state, stored as the page view's tag so that recycled
     * views keep their lookups; surfaceTexture and surface are kept here so resume can reattach
     * them.
     */
    class SpeedChatHolder {
        TextureView textureView;
        View touchView;
        View screenshotLayout;
        ImageView screenshot;
        ImageView playIcon;

        ImageView photo;
        TextView nickname;
        TextView online;
        TextView intro;

        View p2pView;

        View shareView;
        View sharePoint;

        View statusView;
        ImageView statusIcon;
        TextView statusTitle;
        TextView statusContent;

        String playUrl;

        SurfaceTexture surfaceTexture;
        Surface surface;

        /**
         * Last pager position bound into this holder; it is used in logging.
         */
        int position = -1;
    }

    /**
     * Page views handed back by destroyItem; instantiateItem reuses them first-in first-out to
     * avoid inflating new ones.
     */
    private List<View> recycledViews = new ArrayList<View>();

    /**
     * Removes and returns the oldest recycled view, or returns null when the pool is empty, in
     * which case the caller inflates a new view.
     */
    private View pollRecycledView() {
        View v = null;
        if (recycledViews.size() > 0) {
            v = recycledViews.get(0);
            recycledViews.remove(0);
        }
        return v;
    }

    /**
     * Holders attached while the share tip is showing, keyed by position, so that one share tap
     * can hide the dot on every visible card.
     */
    private Map<Integer, SpeedChatHolder> selectedHolders = new HashMap<>();

    /**
     * One page per entry in items. instantiateItem returns the page view itself as the key, which
     * is why isViewFromObject compares by identity.
     */
    class SpeedChatPagerAdapter extends PagerAdapter {

        // Outer activity, used by the call button listener.
        final NewSpeedChatActivity activity = NewSpeedChatActivity.this;

        /**
         * One helper per adapter; startCall sets its result listener again before each check, so
         * the listener always carries the latest call type and item.
         */
        private RechargeHelper rechargeHelper = new RechargeHelper();
        /**
         * Created on the first -10008 result and reused afterwards; its message and both buttons
         * are set again each time it is shown.
         */
        private CommonDialog confirmDialog;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            LogUtil2.getInstance().info("NewSpeedChatActivity", "instantiateItem");

            SpeedChatHolder holder;
            // On reuse, the recycled view already carries its holder as a tag, so the findViewById
            // lookups happen only on first inflation.
            View view = pollRecycledView();
            if (view == null) {
                holder = new SpeedChatHolder();
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.new_speed_chat_item_layout,
                        null);
                holder.textureView = (TextureView) view.findViewById(R.id.new_speed_chat_item_play_texture_view);
                holder.touchView = view.findViewById(R.id.new_speed_chat_item_touch);
                holder.screenshotLayout = view.findViewById(R.id.new_speed_chat_item_screenshot_layout);
                holder.screenshot = (ImageView) view.findViewById(R.id.new_speed_chat_item_screenshot);
                holder.playIcon = (ImageView) view.findViewById(R.id.new_speed_chat_item_play_icon);

                holder.photo = (ImageView) view.findViewById(R.id.new_speed_chat_item_photo);
                holder.nickname = (TextView) view.findViewById(R.id.new_speed_chat_item_nickname);
                holder.online = (TextView) view.findViewById(R.id.new_speed_chat_item_online);
                holder.intro = (TextView) view.findViewById(R.id.new_speed_chat_item_intro);

                holder.p2pView = view.findViewById(R.id.new_speed_chat_item_p2p);

                holder.shareView = view.findViewById(R.id.new_speed_chat_item_share);
                holder.sharePoint = view.findViewById(R.id.new_speed_chat_item_share_point);

                holder.statusView = view.findViewById(R.id.new_speed_chat_item_status);
                holder.statusIcon = (ImageView) view.findViewById(R.id.new_speed_chat_item_status_icon);
                holder.statusTitle = (TextView) view.findViewById(R.id.new_speed_chat_item_status_title);
                holder.statusContent = (TextView) view.findViewById(R.id.new_speed_chat_item_status_content);

                view.setTag(holder);
            } else {
                holder = (SpeedChatHolder) view.getTag();
            }
            // The view id is set to the position so that destroyItem and playItem can find the
            // page with container.findViewById(position); a recycled view takes its new position
            // here.
            view.setId(position);
            holder.position = position;

            bindItem(holder, items.get(position), position);

            container.addView(view);

            // Holders bound while the tip is off are not tracked, because they have no dot to
            // hide.
            if(showShareTip) {
                selectedHolders.put(position, holder);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            LogUtil2.getInstance().info("NewSpeedChatActivity", "destroyItem");
            // The page is found again by the id set in instantiateItem and goes back into the pool
            // before it is removed from the container.
            recycledViews.add(container.findViewById(position));
            if(showShareTip) {
                selectedHolders.remove(position);
            }
            container.removeView(container.findViewById(position));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Resets a possibly recycled holder for this item: new surface callbacks that capture this
         * position, the screenshot reset and reloaded, texts and click handlers rebound, and the
         * status button styled to match what CallClickListener will do. A null item or holder
         * leaves the view untouched.
         */
        private void bindItem(final SpeedChatHolder holder, final RecommendItem item, final int position) {
            if (item == null || holder == null) {
                return;
            }

            // The new listener replaces the previous binding's listener, so only this binding's
            // captured position is compared with currentPosition.
            holder.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "onSurfaceTextureAvailable--holder.position：" + holder.position);
                    holder.surfaceTexture = surfaceTexture;
                    // A Surface is created once per holder. If the current page's texture arrives
                    // after playItem has already run, the Surface is attached to the player here
                    // instead.
                    if (holder.surface == null) {
                        holder.surface = new Surface(holder.surfaceTexture);
                        if (mediaPlayer != null) {
                            if (position == currentPosition) {
                                LogUtil2.getInstance().info("NewSpeedChatActivity", "onSurfaceTextureAvailable--mCurrentItem:" + currentPosition);
                                mediaPlayer.setSurface(holder.surface);
                            }
                        }
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "onSurfaceTextureDestroyed--" + exiting);
                    // Returning true lets the TextureView release the SurfaceTexture, which
                    // happens for off-screen pages. For the current page it returns false unless
                    // exiting, keeping the texture so that resumePlayback can put it back with
                    // setSurfaceTexture.
                    if (position != currentPosition) {
                        if (holder.surface != null) {
                            holder.surface.release();
                            holder.surface = null;
                        }
                        holder.surfaceTexture = null;
                        return true;
                    } else {
                        if (exiting) {
                            if (holder.surface != null) {
                                holder.surface.release();
                                holder.surface = null;
                            }
                            holder.surfaceTexture = null;
                        }
                        return exiting;
                    }
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {

                }
            });

            // Shows the screenshot layer again and resets its height to fill the parent, undoing
            // the height set for an earlier item on this recycled holder.
            holder.screenshotLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.screenshot.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.screenshot.setLayoutParams(params);

            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(getApplicationContext())
                    .load(item.getScreenshot());
            requestBuilder.apply(new RequestOptions()
                            .placeholder(R.drawable.video_pa_boy_bg)
                            .priority(Priority.HIGH)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            );
            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e,
                                            Object model,
                                            Target<Drawable> target,
                                            boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource,
                                               Object model,
                                               Target<Drawable> target,
                                               DataSource dataSource,
                                               boolean isFirstResource) {

                    // Fits the image to the view's content width and sets the height to keep the
                    // aspect ratio. For example, a 1080-wide view with no padding and a 720x1280
                    // image gives ratio 1.5 and height 1920. Returning false still lets Glide set
                    // the drawable.
                    if (holder.screenshot != null) {
                        if (holder.screenshot.getScaleType() != ImageView.ScaleType.FIT_XY) {
                            holder.screenshot.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        ViewGroup.LayoutParams vp = holder.screenshot.getLayoutParams();
                        float ratio = (float) (holder.screenshot.getWidth() - holder.screenshot.getPaddingLeft() - holder.screenshot.getPaddingRight()) / (float) resource.getIntrinsicWidth();
                        int height = Math.round(resource.getIntrinsicHeight() * ratio) + holder.screenshot.getPaddingTop() + holder.screenshot.getPaddingBottom();
                        vp.height = height;
                        holder.screenshot.setLayoutParams(vp);
                    }

                    return false;
                }
            });
            requestBuilder.into(holder.screenshot);

            CommonUtil.loadImageTransform(getApplicationContext(), item.getAppface_webp(), R.drawable.default_newblogfaceico, holder.photo);
            holder.nickname.setText(item.getNickname());
            if (item.getOnline() == 1) {
                holder.online.setText("在线");
                holder.online.setTextColor(getResources().getColor(R.color.color_07da6d));
            } else {
                holder.online.setText("离线");
                holder.online.setTextColor(getResources().getColor(R.color.white));
            }
            holder.intro.setText(item.getIntro());

            // Tapping the video toggles the shared player and records the choice in paused, so
            // that onResume does not restart a video the user stopped.
            holder.touchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            holder.playIcon.setVisibility(View.VISIBLE);
                            paused = true;
                        } else {
                            mediaPlayer.setVideoScalingMode(1);
                            mediaPlayer.start();
                            holder.playIcon.setVisibility(View.GONE);
                            paused = false;
                        }
                    }
                }
            });

            holder.nickname.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(item);
                }
            });

            holder.photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserInfo(item);
                }
            });

            holder.p2pView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ChatLauncher.startChat(NewSpeedChatActivity.this,
                            item.getUid()
                                    + "",
                            null, item.getNickname());
                }
            });

            if (showShareTip) {
                holder.sharePoint.setVisibility(View.VISIBLE);
            } else {
                holder.sharePoint.setVisibility(View.GONE);
            }

            holder.shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first share tap hides the dot on every tracked card and stops the
                    // tracking. The saved timestamp keeps the tip off for the rest of the day, as
                    // onCreate checks.
                    if (showShareTip) {
                        showShareTip = false;
                        for (Map.Entry<Integer, SpeedChatHolder> entry : selectedHolders.entrySet()) {
                            if (entry.getValue() != null && entry.getValue().sharePoint != null) {
                                entry.getValue().sharePoint.setVisibility(View.GONE);
                            }
                        }
                        selectedHolders.clear();
                    }
                    PreferenceHelper.getInstance(NewSpeedChatActivity.this, "file_settings").put("new_speed_chat_share_point", (new Date()).getTime());
                    showShareDialog(item.getUid() + "");
                }
            });

            // CallClickListener applies the same sex, live and fast-chat checks that choose the
            // label below.
            holder.statusView.setOnClickListener(new CallClickListener(this, item));

            // Sex value 2 gets a fixed label with no price. Other users see a live, video or voice
            // label, with the per-minute price taken from the item.
            if (DeviceInfo.getInstance().getSex() == 2) {
                holder.statusView.setBackgroundResource(R.drawable.new_speed_chat_status);
                holder.statusTitle.setText("我也要秀");
                holder.statusIcon.setImageResource(R.drawable.new_speed_chat_video);
                holder.statusContent.setVisibility(View.GONE);
            } else {
                if (item.getIsLive() == 1) {
                    holder.statusTitle.setText("正在直播");
                    holder.statusIcon.setImageResource(R.drawable.new_speed_chat_live);
                    holder.statusContent.setVisibility(View.GONE);
                } else if (item.getFast_chat_video() == 0) {
                    holder.statusTitle.setText("和她视频");
                    holder.statusIcon.setImageResource(R.drawable.new_speed_chat_video);
                    holder.statusContent.setText("(" + item.getPrice_video() + "能量/分钟" + ")");
                    holder.statusContent.setVisibility(View.VISIBLE);
                } else if (item.getFast_chat_voice() == 0) {
                    holder.statusTitle.setText("和她语音");
                    holder.statusIcon.setImageResource(R.drawable.new_speed_chat_audio);
                    holder.statusContent.setText("(" + item.getPrice_voice() + "能量/分钟" + ")");
                    holder.statusContent.setVisibility(View.VISIBLE);
                } else {
                    holder.statusTitle.setText("和她语音");
                    holder.statusIcon.setImageResource(R.drawable.new_speed_chat_audio);
                    holder.statusContent.setText("(" + item.getPrice_voice() + "能量/分钟" + ")");
                    holder.statusContent.setVisibility(View.VISIBLE);
                }

                // Background choice: gray when offline, the live style when online and live, and
                // the normal style otherwise.
                if (item.getOnline() == 1) {
                    if (item.getIsLive() == 1) {
                        holder.statusView.setBackgroundResource(R.drawable.new_speed_chat_live_status);
                    } else {
                        holder.statusView.setBackgroundResource(R.drawable.new_speed_chat_status);
                    }
                } else {
                    holder.statusView.setBackgroundResource(R.drawable.new_speed_chat_status_gray);
                }
            }
        }

        /**
         * Looks up the chat room whose roomid is the user's uid and enters it through
         * BannerClickHelper; a network failure or a result other than 1 ends with no feedback.
         */
        final void fetchRoomInfo(final String uid) {
            HashMap<String, String> params = CommonUtil.getLoginParams();
            params.put("roomid", uid);
            HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"), new RequestParams(params), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    if (response.getResult() == 1) {
                        ChatRoomUserInfoResponse ucResponse = (ChatRoomUserInfoResponse) response;
                        if (ucResponse.getData() != null) {
                            ChatRoomUserInfoResponse.ChatRoomUserInfo chatRoomUserInfo = ucResponse.getData();
                            HallMasterData hallMasterData = new HallMasterData();

                            // Copies the room fields into the HallMasterData form that enterRoom
                            // takes; the activity is passed behind a WeakReference.
                            hallMasterData.setRoomid(chatRoomUserInfo.getRoomid());
                            hallMasterData.setNumid(chatRoomUserInfo.getNumid());
                            hallMasterData.setAppface(chatRoomUserInfo.getMasterIcon());
                            hallMasterData.setNickname(chatRoomUserInfo.getMasterName());
                            hallMasterData.setRoomname(chatRoomUserInfo.getRoomname());
                            hallMasterData.setChatRoomid(chatRoomUserInfo.getChatRoomid());
                            hallMasterData.setPull_stream(chatRoomUserInfo.getPushStream());
                            hallMasterData.setRoombg(chatRoomUserInfo.getRoombg());

                            BannerClickHelper.enterRoom(new WeakReference<>(NewSpeedChatActivity.this), hallMasterData, false);
                        }
                    }
                }
            });
        }

        private void openRecharge() {
            Intent intent = new Intent(NewSpeedChatActivity.this, RechargeDialogActivity.class);
            startActivity(intent);
        }

        private void openUserInfo(RecommendItem item) {
            Intent intent = new Intent(NewSpeedChatActivity.this, UserInfoActivity.class);
            intent.putExtra("touid", item.getUid());
            intent.putExtra("appface", item.getAppface());
            startActivity(intent);
        }

        /**
         * Runs the server-side call check and acts on the result code. No network, or a call
         * overlay already showing, returns early with a toast before any request is made.
         */
        final void startCall(final AVChatType callTypeEnum, final RecommendItem item) {
            if (!NetworkUtil.isNetAvailable(NewSpeedChatActivity.this)) {
                CommonUtil.showToast(NewSpeedChatActivity.this, getString(R.string.network_is_not_available));
                return;
            } else if (AvChatCache.getInstance().isOverlayShowing()) {
                CommonUtil.showToast(NewSpeedChatActivity.this, "当前正在通话中");
                return;
            }

            // The listener is set before aVChatCheck so that the result of this request reaches a
            // listener holding this call's type and item.
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {

                private void onRecharge(View view) {
                    confirmDialog.dismiss();
                    openRecharge();
                }

                private void onCancel(View view) {
                    confirmDialog.dismiss();
                }

                @Override
                public void result(HttpBaseResponse response) {
                    // A null response is treated as a network failure.
                    if (response == null) {
                        CommonUtil.showToast(NewSpeedChatActivity.this, getString(R.string.fail_to_net));
                    } else {
                        // Result 1 launches the call; -5 opens recharge directly; 12 shows the
                        // call limit dialog; -10008 asks first using the server message; -10009
                        // opens real-name verification; any other code shows the server message.
                        if (response.getResult() == 1) {
                            // A floating room window is closed before the call, and the call
                            // starts only when the check returned data.
                            if (RoomState.getInstance().isFloatWindowShown()) {
                                RoomState.getInstance().closeRoom(NewSpeedChatActivity.this);
                            }
                            ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                            if (imCheckResponse.getData() != null) {
                                CallLauncher.startCall(item.getUid() + "", callTypeEnum.getValue(),
                                        1,
                                        imCheckResponse.getData(), 1
                                );
                            }
                        } else if (response.getResult() == -5) {
                            openRecharge();
                        } else if (response.getResult() == 12) {
                            Dialog dialog = new CallLimitDialog(NewSpeedChatActivity.this, callTypeEnum);
                            dialog.setCancelable(true);
                            dialog.setCanceledOnTouchOutside(true);
                            dialog.show();
                        } else if (response.getResult() == -10008) {
                            if (confirmDialog == null) {
                                confirmDialog = new CommonDialog(NewSpeedChatActivity.this);
                                confirmDialog.setCanceledOnTouchOutside(true);
                            }
                            confirmDialog.setMessage(response.getMsg());
                            confirmDialog.setPositiveButton("充值", view -> {
                                onRecharge(view);
                            });
                            confirmDialog.setNegativeButton("取消", view -> {
                                onCancel(view);
                            });
                            confirmDialog.show();
                        } else if (response.getResult() == -10009) {
                            new RealNameAuthDialog(NewSpeedChatActivity.this).show();
                        } else {
                            CommonUtil.showToast(NewSpeedChatActivity.this, response.getMsg());
                        }
                    }
                }
            });

            LoadingDialog waitingDialog = LoadingDialogs.create(NewSpeedChatActivity.this, "正在请求...", false);
            rechargeHelper.aVChatCheck(NewSpeedChatActivity.this, waitingDialog, item.getUid() + "", callTypeEnum, 1);
        }
    }

    /**
     * Builds a player only when none exists. Because releasePlayer sets it to null, each playItem
     * gets a fresh instance with looping, listeners, timeouts, buffering limits and software
     * decoding.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new KSYMediaPlayer.Builder(this).build();
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);//跟新媒体缓冲起
            mediaPlayer.setOnCompletionListener(completionListener);//播放完成
            mediaPlayer.setOnPreparedListener(preparedListener);//加载完毕
            mediaPlayer.setOnInfoListener(infoListener);//缓冲信息
            mediaPlayer.setOnErrorListener(errorListener); //播放失败
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.setTimeout(5, 30);
            mediaPlayer.setBufferTimeMax(6);//设置缓冲
            mediaPlayer.setBufferSize(15);//设置缓冲
            mediaPlayer.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);
        }
    }

    /**
     * Releases the old player first, then records the position even if the view is not found, so
     * the transformer will not retry that position until another page is played.
     */
    private void playItem(ViewGroup container, final int position) {
        releasePlayer();
        playingPosition = position;
        View view = container.findViewById(position);
        if (view == null) {
            return;
        }
        SpeedChatHolder holder = (SpeedChatHolder) view.getTag();
        // The item is read from items by position, so the list must still hold that index when the
        // transformer fires.
        RecommendItem item = items.get(playingPosition);
        LogUtil2.getInstance().info("currentItem:" + position);
        if (holder != null && item != null) {
            currentHolder = holder;
            loadingView.setVisibility(View.VISIBLE);
            currentHolder.playUrl = item.getVerfy_video();
            initPlayer();
            LogUtil2.getInstance().info("mItemPlayUrl:" + currentHolder.playUrl);
            try {
                // An IOException is only printed, and prepareAsync is still called afterwards.
                mediaPlayer.setDataSource(currentHolder.playUrl);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Preparation is asynchronous and preparedListener starts playback. The Surface is
            // attached here only if the holder already has one; otherwise
            // onSurfaceTextureAvailable attaches it.
            mediaPlayer.prepareAsync();
            if (currentHolder.surface != null) {
                mediaPlayer.setSurface(currentHolder.surface);
            }
        }
    }

    /**
     * Requests the next page of recommendations. The page number is bumped before the call and
     * restored on failure or a non-1 result, so the same page is asked for again next time.
     */
    private void loadItems() {
        if (noMoreData) {
            return;
        }
        page++;
        HashMap<String, String> params = CommonUtil.getLoginParams();
        params.put("page", page + "");
        HttpRequestHelper.post(ServerConfig.getUrl("/v1-1/match/fast"), new RequestParams(params), new JsonResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                page--;
                CommonUtil.showToast(NewSpeedChatActivity.this, getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                NewLikeResponse likeResponse = (NewLikeResponse) response;
                if (likeResponse.getResult() == 1) {
                    appendItems(likeResponse.getData());
                } else {
                    page--;
                    CommonUtil.showToast(NewSpeedChatActivity.this, response.getMsg());
                }
            }
        });
    }

    /**
     * Page 1 replaces the list. An empty or missing list sets noMoreData and stops pagination,
     * while any data clears the flag; the adapter is notified in both cases.
     */
    private void appendItems(NewLikeResponse.NewLikeData data) {
        if (page == 1) {
            items.clear();
        }
        if (data == null || data.getList() == null || data.getList().size() == 0) {
            noMoreData = true;
        } else {
            noMoreData = false;
            items.addAll(data.getList());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the share popup once and reuses it; the uid is kept in shareUid because the popup
     * asks for it through getRoomId.
     */
    private void showShareDialog(String uid) {
        shareUid = uid;
        if (shareDialog == null) {
            shareDialog = new SharePopup(this, null, new SharePopup.ShareListener() {

                @Override
                public String getRoomId() {
                    return shareUid;
                }

                @Override
                public void onShare(int t, RoomShareResponse.RoomShare roomShare) {
                    // Only a response that has a share config is shared; the ShareDialog is also
                    // created once and reused.
                    if (roomShare != null && roomShare.getShareCfg() != null) {
                        ShareManager.setShareStatus(ShareManager.ShareStatus.VideoShow);
                        ShareBean shareBean = new ShareBean();
                        shareBean.setTargetUrl(roomShare.getShareUrl());
                        shareBean.setImageIconURL(roomShare.getShareCfg().getIcon());
                        shareBean.setShareContent(roomShare.getShareCfg().getContent());
                        shareBean.setShareTitle(roomShare.getShareCfg().getTitle());
                        shareBean.setImg(roomShare.getShareCfg().getImg());
                        if (shareHelper == null) {
                            shareHelper = new ShareDialog(NewSpeedChatActivity.this);
                        }
                        shareHelper.share(shareBean, t);
                    }
                }
            });
        }
        shareDialog.show(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and routes the volume keys to the music stream that carries the
        // video audio.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_new_speed_chat);
        initViews();

        // Time of the last share tap, 0 by default; unless that time falls today, the share dot is
        // shown.
        long point = (Long) (PreferenceHelper.getInstance(this, "file_settings").get("new_speed_chat_share_point", 0l));
        if (!TimeUtil.isToday(point)) {
            showShareTip = true;
        }

        loadItems();
    }

    private void initViews() {
        View backView = findViewById(R.id.new_speed_chat_view_back);
        loadingView = (HorizontalLoadingView) findViewById(R.id.new_speed_chat_view_loading);
        guideView = findViewById(R.id.new_speed_chat_view_guide);

        backView.setOnClickListener(this);
        guideView.setOnClickListener(this);

        viewPager = (RoomVerticalViewPager) findViewById(R.id.new_speed_chat_view_pager);
        // ViewPager raises a limit below 1 up to 1, so a neighbour on each side is still built;
        // this is why the surface callbacks compare against currentPosition.
        viewPager.setOffscreenPageLimit(0);
        adapter = new SpeedChatPagerAdapter();
        // onPageSelected only records the index; playback waits until the transformer sees that
        // page settle.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                    @Override
                    public void transformPage(View page, float position) {
                        ViewGroup container = (ViewGroup) page;
                        // Plays the page whose id equals the selected position once it sits
                        // exactly at offset 0 and is not already playing; playItem then sets
                        // playingPosition, so this fires once per settle. With 20 items, reaching
                        // position 15 or later also requests the next page.
                        if (container.getId() == currentPosition && position == 0 && currentPosition != playingPosition) {
                            LogUtil2.getInstance().info("NewSpeedChatActivity", "page.id == " + page.getId() + ", position == " + position);
                            if (currentPosition >= items.size() - 5) {
                                loadItems();
                            }
                            playItem(container, currentPosition);
                        }
                    }
                }
        );
        viewPager.setAdapter(adapter);

        PreferenceHelper pref = PreferenceHelper.getInstance(this, "file_settings");
        // The guide overlay appears only on first launch, and its flag is cleared right away.
        if ((Boolean) pref.get("new_speed_chat_tips", true)) {
            guideView.setVisibility(View.VISIBLE);
            pref.put("new_speed_chat_tips", false);
        } else {
            guideView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts playback as soon as preparation ends; the screenshot stays up until the
     * rendering-start info arrives.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mediaPlayer != null) {
                LogUtil2.getInstance().info("NewSpeedChatActivity", "OnPrepared");
                mediaPlayer.setVideoScalingMode(1);
                mediaPlayer.start();
            }
        }
    };

    /**
     * Both errors and completion reload the current holder's URL; nothing is shown to the user.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil2.getInstance().error("NewSpeedChatActivity", "OnErrorListener, Error:" + what + ",extra:" + extra);
            retryPlayback();
            return false;
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            retryPlayback();
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

        }
    };

    /**
     * Only code 3 changes the UI, hiding the current screenshot and the loading bar; the buffering
     * codes are only logged.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                case 701:
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "Buffering Start.");
                    break;
                case 702:
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "Buffering End.");
                    break;
                case 3:
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "MEDIA_INFO_VIDEO_RENDERING_START");
                    if (currentHolder != null && currentHolder.screenshotLayout != null) {
                        currentHolder.screenshotLayout.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                    break;
                case 50001:
                    LogUtil2.getInstance().info("NewSpeedChatActivity", "Succeed to reload video.");
                    return false;
                default:
                    break;
            }

            return false;
        }
    };

    @Override
    protected void onDestroy() {
        selectedHolders.clear();
        // exiting is set before the release so that a surface-destroyed callback arriving
        // afterwards frees the current page's surface.
        exiting = true;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops without releasing; the release happens later in onDestroy.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        exiting = true;
        super.onBackPressed();
    }

    /**
     * Called from onStop. It pauses only a player that is playing and hides the texture view,
     * leaving paused untouched so that onResume restarts playback.
     */
    private void pausePlayback() {
        LogUtil2.getInstance().info("NewSpeedChatActivity", "videoPlayPause");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        if (currentHolder != null && currentHolder.textureView != null) {
            currentHolder.textureView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restores a SurfaceTexture kept by the destroyed callback if the view lost its own, shows the
     * view again, and restarts the player unless the user paused it.
     */
    private void resumePlayback() {
        LogUtil2.getInstance().info("NewSpeedChatActivity", "videoPlayResume");
        if (currentHolder != null && currentHolder.textureView != null && !currentHolder.textureView.isAvailable()) {
            if (currentHolder.surfaceTexture != null) {
                currentHolder.textureView.setSurfaceTexture(currentHolder.surfaceTexture);
            }
        }

        if (currentHolder != null && currentHolder.textureView != null) {
            currentHolder.textureView.setVisibility(View.VISIBLE);
        }

        if (mediaPlayer != null && !paused && !mediaPlayer.isPlaying()) {
            mediaPlayer.setVideoScalingMode(1);
            mediaPlayer.start();
        }
    }

    /**
     * Releases and drops the player and shows currentHolder's screenshot again so the page looks
     * idle; mediaPlayer ends up null even when it was already null.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            LogUtil2.getInstance().info("videoPlayRelease()");
            mediaPlayer.stop();
            mediaPlayer.release();
            if (currentHolder != null) {
                currentHolder.playIcon.setVisibility(View.GONE);
                currentHolder.screenshotLayout.setVisibility(View.VISIBLE);
            }
            paused = false;
        }
        mediaPlayer = null;
    }

    /**
     * Reloads the current holder's URL on the existing player; it does nothing once the player has
     * been released.
     */
    private void retryPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.reload(currentHolder.playUrl, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumePlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_speed_chat_view_back:
                // The back button takes the same steps as onBackPressed but calls finish directly.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                exiting = true;
                finish();
                break;
            case R.id.new_speed_chat_view_guide:
                guideView.setVisibility(View.GONE);
                break;
            default:
                break;

        }
    }
}
