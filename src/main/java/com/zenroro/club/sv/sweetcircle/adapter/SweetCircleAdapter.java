/*
 * Feeds a RecyclerView with a mixed list of feed items: an empty placeholder, a like-summary row,
 * comment rows and user posts shown in single-media or multi-image layouts. getItemViewType maps
 * each item to an int, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills the holder and wires its clicks. Taps lead to POST requests through
 * HttpRequestHelper (like, unlike, follow, block, gift, wallet, room lookup), whose handlers
 * change the shared items list or a post's fields and then notify the adapter so rows rebind. The
 * package-private fields activityRef and items are also used by the listener classes in this
 * package, which route the options menu back into showReportDialog, blockUser and confirmDelete.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleComment;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleEmpty;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.core.page.BannerClickHelper;
import com.zenroro.club.sv.live.activity.BannerWebViewActivity;
import com.zenroro.club.sv.message.AppContext;
import com.zenroro.club.sv.message.chat.ChatLauncher;
import com.zenroro.club.sv.my.activity.UserInfoActivity;
import com.zenroro.club.sv.sweetcircle.SweetCircleActions;
import com.zenroro.club.sv.sweetcircle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.adapter.holder.CommentViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.DynamicViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.EmptyViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.GridImageDynamicViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.LoveViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.PlainImageDynamicViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.SingleMediaDynamicViewHolder;
import com.zenroro.club.sv.sweetcircle.adapter.holder.ThreeImageDynamicViewHolder;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleCommentActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleMsgActivity;
import com.zenroro.club.sv.sweetcircle.view.ExpandTextView;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleReportDialog;
import com.zenroro.club.sv.util.CommonUtil;
import com.zenroro.club.sv.util.TextFormatUtils;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.wealove.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SweetCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held weakly so the adapter and the network callbacks that outlive a request do not keep the
     * activity alive. get() returns null once the activity has been collected.
     */
    WeakReference<Activity> activityRef;
    /**
     * The caller's list itself is kept, not a copy. DeleteResponseHandler and the like-summary
     * click remove entries from it directly, and followUser, sendGift and addTextComment change
     * posts inside it. The screen reflects these changes only after a notify call.
     */
    List<SweetCircleItem> items;
    /**
     * Passed to the single-media and three-image holders when they are filled.
     */
    private SweetCircleActions listener;

    public SweetCircleAdapter(Activity activity, List<SweetCircleItem> items, SweetCircleActions listener) {
        this.activityRef = new WeakReference(activity);
        this.items = items;
        this.listener = listener;
    }

    /**
     * Created on first use in showGiftDialog and then reused for every post; its send listener is
     * replaced each time it opens.
     */
    private GiftDialog giftDialog;

    /**
     * Shared by the clickable spans of every comment row. It reads the commenter's uid and
     * nickname from the tags that the comment binding stores on the TextView, so those tags must
     * be set for any row whose spans can be tapped.
     */
    private TextFormatUtils.OnSpanClickListener spanClickListener = new TextFormatUtils.OnSpanClickListener() {
        @Override
        public void onSpanClick(TextView tv, String url) {
            String uid = (String) tv.getTag(R.id.room_msg_tag_uid);
            String nickName = (String) tv.getTag(R.id.room_msg_tag_nickname);

            // When the span's url contains the nickname, the tap opens that user's profile; any
            // other span starts a chat with them.
            if (url.contains(nickName)) {
                Intent intent = new Intent(activityRef.get(), UserInfoActivity.class);
                // The uid is kept as text in the tag, so it must parse as a decimal integer or
                // Integer.valueOf throws NumberFormatException.
                intent.putExtra("touid", Integer.valueOf(uid));
                activityRef.get().startActivity(intent);
            } else {
                // No chat is started with the current user, whose id the code takes from
                // DeviceInfo.getUid().
                if (uid.equals(DeviceInfo.getInstance().getUid() + "")) {
                    return;
                }

                ChatLauncher.startChat(activityRef.get(), uid, null, nickName);
            }
        }
    };

    /**
     * Posts a gift for one post with the login parameters, the post id, the gift id and the count;
     * a gift taken from the user's bag adds from=bag. The result code picks the outcome: 1 adds a
     * local gift comment and rebinds the row, -5 opens the recharge screen, -21 offers an upgrade
     * dialog, and any other code toasts the server message.
     */
    private void sendGift(final int position, final SweetCircleDynamic dynamic, final String giftId, final int giftNum, final String giftName, boolean isKnapsack) {
        Map<String,String> requestParams = CommonUtil.getLoginParams();
        requestParams.put("dynamic_id", dynamic.getDynamic_id());
        requestParams.put("giftid", giftId);
        requestParams.put("giftnum", giftNum + "");
        if (isKnapsack) {
            requestParams.put("from", "bag");
        }

        HttpRequestHelper.post(ServerConfig.getUrl("/feed/social/sendgift"), new RequestParams(requestParams), new JsonResponseHandler(IMSendGiftNewResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    CommonUtil.showToastWithAppContext("礼物已送出");
                    // Builds on the device the gift comment the row will show, authored by the
                    // current user, so the gift appears without reloading the feed. For example,
                    // giftNum 3 is stored as the text "3".
                    SweetCircleComment comment = new SweetCircleComment();
                    comment.setType("gift");
                    comment.setUid(DeviceInfo.getInstance().getUid() + "");
                    comment.setUname(DeviceInfo.getInstance().getNickname());
                    comment.setGiftid(giftId);
                    comment.setGiftname(giftName);
                    comment.setGiftnum(giftNum + "");

                    List<SweetCircleComment> comments = dynamic.getComments();
                    // A post without comments has a null list, so a new list is created and
                    // attached to the post; later additions then go into that same list.
                    if (comments == null) {
                        comments = new ArrayList<>();
                        dynamic.setComments(comments);
                    }

                    comments.add(comment);
                    // Only this row is rebound, using the position captured when the gift button
                    // was bound.
                    SweetCircleAdapter.this.notifyItemChanged(position);
                } else if (object.getResult() == -5) {//余额不足
                    openRecharge();
                } else if (object.getResult() == -21) {//提示去升级
                    // Back and outside touches are disabled, so the user has to choose one of the
                    // two buttons.
                    final CommonDialog dialog = new CommonDialog(activityRef.get());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(object.getMsg());
                    dialog.setPositiveButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("去升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The upgrade button dismisses first, then opens a web page in
                            // BannerWebViewActivity, passing the page URL under the
                            // "hall_master_data" key along with a title.
                            Intent intent_live = new Intent(activityRef.get(), BannerWebViewActivity.class);
                            intent_live.putExtra("hall_master_data", ServerConfig.getUrl("/event/royal"));
                            intent_live.putExtra("title", "贵族中心");
                            activityRef.get().startActivity(intent_live);
                        }
                    });
                    dialog.show();
                } else {
                    CommonUtil.showToastWithAppContext(object.getMsg());
                }
            }


            @Override
            public void onFailure(Throwable error) {
                // The error text is read from the application context, so this path does not go
                // through activityRef.
                CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.fail_to_net));
            }
        });

    }

    /**
     * Opens the comment screen for a post as an activity for result with request code 101. The
     * post travels as Gson JSON along with the author uid and the row position. addTextComment is
     * the adapter's entry for adding a text comment at such a position.
     */
    private void openCommentPage(String uid, final int position, final SweetCircleDynamic dynamic) {
        Intent commentIntent = new Intent(activityRef.get(), SweetCircleCommentActivity.class);
        commentIntent.putExtra("receiverId", uid);
        commentIntent.putExtra("position", position);
        commentIntent.putExtra("sweetCircleDynamic", new Gson().toJson(dynamic));
        activityRef.get().startActivityForResult(commentIntent, 101);
        // Android applies overridePendingTransition to the activity start just before it, so this
        // call must directly follow startActivityForResult.
        activityRef.get().overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private void showGiftDialog(final String uid, final int position, final SweetCircleDynamic dynamic) {
        // The dialog is built once, with the uid of the first author it is opened for. Later
        // openings pass the current author through showTop instead of rebuilding it.
        if (giftDialog == null) {
            giftDialog = new GiftDialog(activityRef.get(), uid, true);
        }
        // Replaced on every opening so the send callback carries this post and row, not those of
        // an earlier opening.
        giftDialog.setListener((giftId, giftNum, price, giftName, isKnapsack) ->
                onGiftSent(position, dynamic, giftId, giftNum, price, giftName, isKnapsack));

        giftDialog.showTop(uid, dynamic.getAppface());
        giftDialog.show();
        // The wallet balance is fetched after the dialog is shown and written into it when it
        // arrives. A result other than 1, or missing data, leaves the shown balance unchanged.
        HashMap<String,String> params = CommonUtil.getLoginParams();
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet"),
                new RequestParams(params), new JsonResponseHandler(CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse object) {
                        if (object.getResult() == 1) {
                            CoinResponse response = (CoinResponse) object;

                            if (response.getData() != null) {
                                if (giftDialog != null) {
                                    giftDialog.updateCoin(response.getData().getCoin());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Package-private so OptionsItemClickListener can open the report dialog for the chosen post.
     */
    final void showReportDialog(final String dynamicId) {
        SweetCircleReportDialog reportDialog = new SweetCircleReportDialog(activityRef.get(), dynamicId);
        reportDialog.show();
    }

    /**
     * Follows the post's author. On result 1 the follow flag is set on this post and on every
     * other post in the list with the same uid. The whole list is then rebound, because the author
     * may appear in several rows whose follow buttons must all hide.
     */
    private void followUser(final SweetCircleDynamic dynamic) {
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("follow_uid", dynamic.getUid());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/fans/follow"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.follow_success));
                    dynamic.setNoticeflg(1);
                    if (items != null) {
                        for (SweetCircleItem item : items) {
                            if (item instanceof SweetCircleDynamic) {
                                SweetCircleDynamic dynamicTemp = (SweetCircleDynamic) item;
                                if (dynamicTemp.getUid().equals(dynamic.getUid()))
                                    dynamicTemp.setNoticeflg(1);
                            }
                        }
                    }

                    notifyDataSetChanged();
                } else {
                    CommonUtil.showToastWithAppContext(object.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Asks for confirmation, then posts the block request for uid. The server message is toasted
     * for any result, and the dialog closes only on result 1, so it stays open after a refusal or
     * a network error. No rows are removed from items here.
     */
    final void blockUser(final String uid) {
        final CommonDialog dialog = new CommonDialog(activityRef.get());
        dialog.setMessage("以后都不看TA的动态吗？");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> params = CommonUtil.getLoginParams();
                params.put("tuid", uid);
                HttpRequestHelper.post(ServerConfig.getUrl("/feed/users/black"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse object) {
                        CommonUtil.showToastWithAppContext(object.getMsg());
                        if (object.getResult() == 1) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.fail_to_net));
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Shows a delete confirmation whose confirm button is a DeleteClickListener holding this
     * dialog and position, so the success handler can close the dialog and remove exactly that
     * row. Cancel only closes the dialog.
     */
    final void confirmDelete(final int position, final String dynamicId) {
        final CommonDialog dialog = new CommonDialog(activityRef.get());
        dialog.setMessage("确认删除这条动态吗？");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DeleteClickListener(this, dynamicId, dialog, position));

        dialog.show();
    }

    /**
     * Looks up a live room by the given id. On result 1 with data, it copies the returned room
     * fields into a HallMasterData and enters the room through BannerClickHelper. A different
     * result, missing data or a network failure does nothing visible.
     */
    private void openChatRoom(final String roomId) {
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("roomid", roomId);
        HttpRequestHelper.post(ServerConfig.getUrl("/live/room/user_chatroom_info"), new RequestParams(params), new JsonResponseHandler(ChatRoomUserInfoResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    ChatRoomUserInfoResponse response = (ChatRoomUserInfoResponse) object;
                    if (response.getData() != null) {
                        ChatRoomUserInfoResponse.ChatRoomUserInfo roomInfo = response.getData();
                        HallMasterData roomData = new HallMasterData();
                        roomData.setRoomid(roomInfo.getRoomid());
                        roomData.setNumid(roomInfo.getNumid());
                        roomData.setAppface(roomInfo.getMasterIcon());
                        roomData.setNickname(roomInfo.getMasterName());
                        roomData.setRoomname(roomInfo.getRoomname());
                        roomData.setChatRoomid(roomInfo.getChatRoomid());
                        roomData.setPull_stream(roomInfo.getPushStream());
                        roomData.setRoombg(roomInfo.getRoombg());

                        BannerClickHelper.enterRoom(new WeakReference<>(activityRef.get()), roomData, false);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }
    /**
     * Opens the profile screen for the numeric uid and passes the avatar URL along under
     * "webappface".
     */
    private void openUserInfo(int uid, String webappface) {
        Intent intent = new Intent(activityRef.get(), UserInfoActivity.class);
        intent.putExtra("touid", uid);
        intent.putExtra("webappface", webappface);
        activityRef.get().startActivity(intent);
    }

    /**
     * Reached from sendGift on result -5; the recharge screen slides in from the bottom while the
     * feed fades out.
     */
    private void openRecharge() {
        Intent intent = new Intent(activityRef.get(), RechargeDialogActivity.class);
        activityRef.get().startActivity(intent);
        activityRef.get().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    /**
     * Called from the gift dialog's send listener. The dialog closes before the request goes out,
     * and sendGift reports the outcome.
     */
    private void onGiftSent(final int position, final SweetCircleDynamic dynamic, final String giftId, final int giftNum, final int price, final String giftName, boolean isKnapsack) {
        if (giftDialog != null) {
            giftDialog.dismiss();
        }

        sendGift(position, dynamic, giftId, giftNum, giftName, isKnapsack);
    }

    private void playLikeAnimation(View view) {
        // Scales the view on both axes from 0 to full size over 700 ms, easing in and out, so the
        // heart grows into place after a tap.
        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f))
                .setDuration(700);

        scaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleAnimator.start();
    }

    /**
     * Sends the like for a post whose icon the caller has already switched to the liked image. On
     * result 1 the flag becomes 1 and the row is rebound, which brings the icon and its listener
     * into the liked state. On a refused result or a network failure the icon goes back to the
     * unliked image and the flag stays 0.
     */
    private void likeDynamic(final SweetCircleDynamic dynamic, final ImageView iconView, final int position) {
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("dynamic_id", dynamic.getDynamic_id());
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/social/zan"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    dynamic.setZanflg(1);
                    notifyItemChanged(position);
                } else {
                    CommonUtil.showToastWithAppContext(object.getMsg());
                    iconView.setImageResource(R.drawable.sweet_circle_icon_love);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.fail_to_net));
                iconView.setImageResource(R.drawable.sweet_circle_icon_love);
            }
        });
    }

    /**
     * Nothing on screen changes before the reply. Only result 1 clears the flag and rebinds the
     * row, which swaps the icon back; any other outcome shows a toast.
     */
    private void unlikeDynamic(final SweetCircleDynamic dynamic, final int position) {
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("dynamic_id", dynamic.getDynamic_id());
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/social/unzan"), new RequestParams(params), new JsonResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse object) {
                if (object.getResult() == 1) {
                    dynamic.setZanflg(0);
                    notifyItemChanged(position);
                } else {
                    CommonUtil.showToastWithAppContext(object.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                CommonUtil.showToastWithAppContext(AppContext.getContext().getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * 添加文字评论
     *
     * @param position 动态位置
     * @param content  评论内容
     */
    public void addTextComment(int position, String content) {
        // Any exception is logged and swallowed, so the caller gets no signal when nothing was
        // added. Examples are a position outside the list or an item at that position that is not
        // a post.
        try {
            SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);

            SweetCircleComment comment = new SweetCircleComment();
            // Marked as a text comment, as opposed to the "gift" comments that sendGift builds.
            comment.setType("comment");
            comment.setUid(DeviceInfo.getInstance().getUid() + "");
            comment.setUname(DeviceInfo.getInstance().getNickname());
            comment.setContent(content);

            List<SweetCircleComment> comments = dynamic.getComments();
            if (comments == null) {
                comments = new ArrayList<>();
                dynamic.setComments(comments);
            }

            comments.add(comment);
            this.notifyItemChanged(position);
        } catch (Exception e) {
            LogUtil2.getInstance().error(e);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type map: 0 empty placeholder, 1 like summary, 2 a picture post with exactly one image
        // or a video post, 3 a picture post with any other image count. For example, a pic post
        // with one image gives 2, and one with four images or a null image list gives 3. A post
        // whose type is null or neither "pic" nor "video", and any other item class, falls through
        // to 0.
        SweetCircleItem item = items.get(position);
        if (item instanceof SweetCircleEmpty) {
            return 0;
        }

        if (item instanceof SweetCircleLove) {
            return 1;
        }

        if (item instanceof SweetCircleDynamic) {
            SweetCircleDynamic dynamic = (SweetCircleDynamic) item;
            if (dynamic.getType() != null) {
                if (dynamic.getType().equals("pic")) {
                    if (dynamic.getImgs() != null && dynamic.getImgs().size() == 1) {
                        return 2;
                    } else {
                        return 3;
                    }
                } else if (dynamic.getType().equals("video")) {
                    return 2;
                }
            }
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The branch is chosen by recomputing the type for this position, which matches the holder
        // that onCreateViewHolder built for that type.
        int itemType = getItemViewType(position);
        if (itemType == 0) {
            // Placeholder row: the empty listener makes the row clickable without doing anything.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (itemType == 1) {
            LoveViewHolder loveViewHolder = (LoveViewHolder) viewHolder;
            SweetCircleLove item = (SweetCircleLove) items.get(position);
            CommonUtil.loadImageTransform(AppContext.getContext(), item.getAppface(), R.drawable.default_newblogfaceico, loveViewHolder.avatarView);
            loveViewHolder.countView.setText(item.getNum() + "条点赞信息");
            loveViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清空点赞项
                    if (items.size() > 0 && items.get(0) instanceof SweetCircleLove) {
                        // Index 0 is removed only when it really is the like summary; the removal
                        // is then announced at index 0 and the message screen opens.
                        items.remove(0);
                    }

                    notifyItemRemoved(0);
                    Intent intent = new Intent(activityRef.get(), SweetCircleMsgActivity.class);
                    activityRef.get().startActivity(intent);
                }
            });
        } else if (itemType == 4) {
            // Comment row. A gift comment reads as a pink gift line with its animated gift image;
            // any other comment shows its text in grey and hides the gift image. For a gift named
            // Rose with count 2, the text is 送你“Rose”X2.
            CommentViewHolder commentViewHolder = (CommentViewHolder) viewHolder;
            SweetCircleComment comment = (SweetCircleComment) items.get(position);
            String content = "";
            int contentColor = 0xff999999;
            if (comment.getType() != null && comment.getType().equals("gift")) {
                content = "送你“" + comment.getGiftname() + "”X" + comment.getGiftnum();
                contentColor = 0xffff3473;
                commentViewHolder.giftView.setVisibility(View.VISIBLE);
                // The Fresco controller autoplays animated gift images. The gift id must be
                // numeric text for Integer.valueOf.
                AbstractDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                controllerBuilder.setAutoPlayAnimations(true);
                AbstractDraweeControllerBuilder uriBuilder = ((PipelineDraweeControllerBuilder) controllerBuilder)
                        .setUri(ServerConfig.getGiftImageUrl(Integer.valueOf(comment.getGiftid())));
                // Passing the previous controller lets Fresco reuse it when this recycled row is
                // bound again.
                uriBuilder.setOldController(commentViewHolder.giftView.getController());
                AbstractDraweeController draweeController = ((PipelineDraweeControllerBuilder) uriBuilder).build();
                commentViewHolder.giftView.setController(draweeController);
            } else {
                content = comment.getContent();
                contentColor = 0xff999999;
                commentViewHolder.giftView.setVisibility(View.GONE);
            }

            SpannableStringBuilder builder = new SpannableStringBuilder();
            // The name and the text are added as two clickable segments with the same listener, so
            // a tap on either goes through spanClickListener.
            TextFormatUtils.appendClickable(builder, comment.getUname() + ":  ", 0xFF333333, commentViewHolder.contentView, spanClickListener);
            TextFormatUtils.appendClickable(builder, content, contentColor, commentViewHolder.contentView, spanClickListener);

            // The uid and nickname are stored on the TextView itself because spanClickListener
            // receives only the view and the url.
            commentViewHolder.contentView.setTag(R.id.room_msg_tag_uid, comment.getUid());
            commentViewHolder.contentView.setTag(R.id.room_msg_tag_nickname, comment.getUname());
            commentViewHolder.contentView.setText(builder);
        } else {
            // Every other type is a post row, held by the DynamicViewHolder subclass that
            // onCreateViewHolder chose for it.
            final DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) viewHolder;
            final SweetCircleDynamic dynamic = (SweetCircleDynamic) items.get(position);

            CommonUtil.loadImageTransform(AppContext.getContext(), dynamic.getAppface(), R.drawable.default_newblogfaceico, dynamicViewHolder.avatarView);
            // A null name, and below a null uid or time, fall back to empty text.
            String uname = dynamic.getUname() == null ? "" : dynamic.getUname();
            dynamicViewHolder.nameView.setText(uname);

            // The level badge shows only when sex is 1; otherwise it is hidden so a recycled row
            // does not keep an earlier badge.
            if (dynamic.getSex() == 1) {
                dynamicViewHolder.levelView.setVisibility(View.VISIBLE);
                CommonUtil.setLevelBadge(dynamicViewHolder.levelView, 1, dynamic.getLevel());
            } else {
                dynamicViewHolder.levelView.setVisibility(View.GONE);
            }

            if (dynamic.getTjflg() == 1) {
                dynamicViewHolder.recommendView.setVisibility(View.VISIBLE);
            } else {
                dynamicViewHolder.recommendView.setVisibility(View.GONE);
            }

            String muid = dynamic.getUid() == null ? "" : dynamic.getUid();
            // Reset to visible first, because a recycled holder may still be GONE from an earlier
            // row; each branch below sets the final state.
            dynamicViewHolder.statusView.setVisibility(View.VISIBLE);
            // Own post, found by comparing the author uid with the current user's uid as text.
            // Avatar and name open the profile, the privacy tag or read count and the like count
            // are shown, and the like, gift and comment buttons only show a toast.
            if (muid.equals(DeviceInfo.getInstance().getUid() + "")) {
                View.OnClickListener openUserInfoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserInfo(Integer.valueOf(dynamic.getUid()), dynamic.getAppface());
                    }
                };

                dynamicViewHolder.avatarView.setOnClickListener(openUserInfoClickListener);
                dynamicViewHolder.nameView.setOnClickListener(openUserInfoClickListener);

                // visible 1 marks a post visible only to its author; the tag then takes the place
                // of the read count.
                if (dynamic.getVisible() == 1) {
                    dynamicViewHolder.statusView.setVisibility(View.VISIBLE);
                    dynamicViewHolder.statusView.setBackgroundResource(R.drawable.shape_rect_corners_8_48333333);;
                    dynamicViewHolder.statusView.setText("仅自己可见");
                    dynamicViewHolder.readCountView.setVisibility(View.GONE);
                } else {
                    dynamicViewHolder.statusView.setVisibility(View.GONE);
                    dynamicViewHolder.readCountView.setVisibility(View.VISIBLE);
                    dynamicViewHolder.readCountView.setText(dynamic.getViewnum() + "阅读");
                }

                // A like count of 0 is INVISIBLE rather than GONE, so it keeps its space in the
                // layout.
                if (dynamic.getZannum() == 0) {
                    dynamicViewHolder.likeCountView.setVisibility(View.INVISIBLE);
                } else {
                    dynamicViewHolder.likeCountView.setVisibility(View.VISIBLE);
                    dynamicViewHolder.likeCountView.setText(String.valueOf(dynamic.getZannum()));
                }

                dynamicViewHolder.followView.setVisibility(View.GONE);
                dynamicViewHolder.readCountView.setVisibility(dynamic.getVisible() == 1 ? View.GONE : View.VISIBLE);
                // On own posts the icon always shows the unliked image, whatever zanflg holds.
                dynamicViewHolder.likeIconView.setImageResource(R.drawable.sweet_circle_icon_love);
                dynamicViewHolder.likeIconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.showToastWithAppContext("不支持对自己点赞");
                    }
                });

                dynamicViewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.showToastWithAppContext("不支持对自己送礼");
                    }
                });

                dynamicViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.showToastWithAppContext("不支持对自己评论");
                    }
                });
            } else {
                // Another user's post: avatar or name opens the author's live room when liveflg is
                // 1, otherwise the profile.
                View.OnClickListener openUserInfoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dynamic.getLiveflg() == 1) {
                            openChatRoom(dynamic.getUid());
                        } else {
                            openUserInfo(Integer.valueOf(dynamic.getUid()), dynamic.getAppface());
                        }
                    }
                };

                dynamicViewHolder.avatarView.setOnClickListener(openUserInfoClickListener);
                dynamicViewHolder.nameView.setOnClickListener(openUserInfoClickListener);

                dynamicViewHolder.statusView.setVisibility(View.VISIBLE);
                // Status tag priority: live first, then online, otherwise hidden.
                if (dynamic.getLiveflg() == 1) {
                    dynamicViewHolder.statusView.setBackgroundResource(R.drawable.shape_rect_corners_8_ff346f);;
                    dynamicViewHolder.statusView.setText("直播中");
                } else if (dynamic.getOnlineflg() == 1) {
                    dynamicViewHolder.statusView.setBackgroundResource(R.drawable.shape_rect_corners_8_31dda2);;
                    dynamicViewHolder.statusView.setText("在线");
                } else {
                    dynamicViewHolder.statusView.setVisibility(View.GONE);
                }

                // The follow button shows only for authors not yet followed; a successful
                // followUser sets the flag on all their rows and rebinds, which hides it.
                if (dynamic.getNoticeflg() == 1) {//已关注
                    dynamicViewHolder.followView.setVisibility(View.GONE);
                } else {
                    dynamicViewHolder.followView.setVisibility(View.VISIBLE);
                    dynamicViewHolder.followView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followUser(dynamic);
                        }
                    });
                }

                // On other users' posts the like count is hidden but keeps its space, and the read
                // count is removed.
                dynamicViewHolder.likeCountView.setVisibility(View.INVISIBLE);
                dynamicViewHolder.readCountView.setVisibility(View.GONE);

                // The icon and listener follow zanflg at bind time, and each listener reads the
                // flag again on click. A tap acts only if the flag still matches; for example, a
                // liked post with zanflg 1 sends an unlike.
                if (dynamic.getZanflg() == 1) {//自己已赞
                    dynamicViewHolder.likeIconView.setImageResource(R.drawable.sweet_circle_icon_love_click);
                    dynamicViewHolder.likeIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dynamic.getZanflg() == 1) {//自己已赞
                                unlikeDynamic(dynamic, position);
                            }
                        }
                    });
                } else {
                    dynamicViewHolder.likeIconView.setImageResource(R.drawable.sweet_circle_icon_love);
                    dynamicViewHolder.likeIconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dynamic.getZanflg() == 0) {//自己未赞
                                // The icon switches to liked and animates before the reply
                                // arrives, and likeDynamic reverts it on failure. likeButton is
                                // reset to unchecked without animation and then toggled, so each
                                // tap starts from the same state.
                                dynamicViewHolder.likeButton.setCheckedWithoutAnimator(false);
                                dynamicViewHolder.likeIconView.setImageResource(R.drawable.sweet_circle_icon_love_click);
                                playLikeAnimation(dynamicViewHolder.likeIconView);
                                likeDynamic(dynamic, dynamicViewHolder.likeIconView, position);
                                dynamicViewHolder.likeButton.toggle();
                            }

                        }
                    });
                }

                dynamicViewHolder.giftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // muid is the author's uid, or empty text when it is null; gifts and
                        // comments are both aimed at the author.
                        showGiftDialog(muid, position, dynamic);
                    }
                });

                dynamicViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCommentPage(muid, position, dynamic);
                    }
                });
            }

            String time = dynamic.getTime() != null ? dynamic.getTime() : "";
            dynamicViewHolder.timeView.setText(time);

            //内容
            final String content = dynamic.getContent();
            if (!TextUtils.isEmpty(content)) {
                // The expanded state is stored on the post so it survives row recycling: the view
                // takes its state from the post and writes changes back to it.
                dynamicViewHolder.contentView.setExpand(dynamic.isExpand());
                dynamicViewHolder.contentView.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                    @Override
                    public void onExpandStatusChanged(boolean isExpand) {
                        dynamic.setExpand(isExpand);
                    }
                });

                dynamicViewHolder.contentView.setText(TextFormatUtils.formatContent(content));
            }

            // Content that is null or empty hides the text view; otherwise TextFormatUtils formats
            // it before display.
            dynamicViewHolder.contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);

            //更多弹窗
            dynamicViewHolder.moreView.setOnClickListener(new MoreButtonClickListener(this, dynamic, position));

            //图片，视频及其他
            switch (dynamicViewHolder.viewType) {
                // Single-media case. getItemViewType guarantees that a pic post here has exactly
                // one image, so index 0 exists; every other type is passed on as a video.
                case 2://单张图片或视频
                    if (dynamicViewHolder instanceof SingleMediaDynamicViewHolder && dynamic.getType() != null) {
                        if (dynamic.getType().equals("pic")) {
                            ((SingleMediaDynamicViewHolder) dynamicViewHolder).setMedia(dynamic.getImgs().get(0), false, listener);
                        } else {
                            ((SingleMediaDynamicViewHolder) dynamicViewHolder).setMedia(dynamic.getVideo(), true, listener);
                        }
                    }

                    break;
                // Multi-image case: the holder class decides the layout. Plain and grid holders
                // hide the image area for a null or empty list, while the three-image holder
                // leaves it as it was.
                case 3:
                    if (dynamicViewHolder instanceof PlainImageDynamicViewHolder) {
                        List<SweetCircleImg> picList = dynamic.getImgs();
                        if (null != picList && picList.size() > 0) {
                            PlainImageDynamicViewHolder plainImageDynamicViewHolder = ((PlainImageDynamicViewHolder) dynamicViewHolder);
                            plainImageDynamicViewHolder.imagesView.setVisibility(View.VISIBLE);
                            plainImageDynamicViewHolder.imagesView.setList(picList);
                            plainImageDynamicViewHolder.imagesView.setOnItemClickListener(new MultiImageView.OnImageItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }

                            });
                        } else {
                            ((PlainImageDynamicViewHolder) dynamicViewHolder).imagesView.setVisibility(View.GONE);
                        }
                    } else if (dynamicViewHolder instanceof GridImageDynamicViewHolder) {
                        List<SweetCircleImg> picList = dynamic.getImgs();
                        if (null != picList && picList.size() > 0) {
                            GridImageDynamicViewHolder gridImageDynamicViewHolder = ((GridImageDynamicViewHolder) dynamicViewHolder);
                            gridImageDynamicViewHolder.imagesView.setVisibility(View.VISIBLE);
                            gridImageDynamicViewHolder.setImages(picList);
                        } else {
                            ((GridImageDynamicViewHolder) dynamicViewHolder).imagesView.setVisibility(View.GONE);
                        }
                    } else if (dynamicViewHolder instanceof ThreeImageDynamicViewHolder) {
                        List<SweetCircleImg> picList = dynamic.getImgs();
                        if (null != picList && picList.size() > 0) {
                            ThreeImageDynamicViewHolder gridImageDynamicViewHolder = ((ThreeImageDynamicViewHolder) dynamicViewHolder);
                            gridImageDynamicViewHolder.setImages(picList, listener);
                        }
                    }

                    break;
            }

            // The comment area shows only for a post with at least one comment. The nested list is
            // refreshed only if its adapter is already attached, and gets the author uid and the
            // comments.
            List<SweetCircleComment> comments = dynamic.getComments();
            if (comments != null && comments.size() > 0) {
                dynamicViewHolder.commentLayout.setVisibility(View.VISIBLE);
                final RecyclerView commentListView = dynamicViewHolder.commentListView;
                if (commentListView != null && commentListView.getAdapter() != null) {
                    CommentListAdapter adapter = (CommentListAdapter) commentListView.getAdapter();
                    adapter.setData(dynamic.getUid(), comments);
                }

                if (dynamicViewHolder.moreCommentView != null) {
                    // commentsflg 1 shows a more-comments link, which opens the post by id in
                    // SweetCircleListActivity in detail mode.
                    if (dynamic.getCommentsflg() == 1) {
                        dynamicViewHolder.moreCommentView.setVisibility(View.VISIBLE);
                        dynamicViewHolder.moreCommentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activityRef.get(), SweetCircleListActivity.class);
                                intent.putExtra("isDetail", true);
                                intent.putExtra("dynamic_id", dynamic.getDynamic_id());

                                activityRef.get().startActivity(intent);
                            }
                        });
                    } else {
                        dynamicViewHolder.moreCommentView.setVisibility(View.GONE);
                    }
                }
            } else {
                dynamicViewHolder.commentLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 0, 1 and 4 each inflate their own layout. Every other type shares the post layout
        // and differs only in holder class: 2 single media, 3 three-image, anything else plain
        // image. The type is given to the holder so onBindViewHolder can switch on it.
        RecyclerView.ViewHolder vh = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sweet_circle_list_item_empty, viewGroup, false);
            vh = new EmptyViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sweet_circle_list_item_love, viewGroup, false);
            vh = new LoveViewHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sweet_circle_comment_item, viewGroup, false);
            vh = new CommentViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sweet_circle_list_item, viewGroup, false);
            if (viewType == 2) {
                vh = new SingleMediaDynamicViewHolder(view, viewType);
            } else if (viewType == 3) {
                vh = new ThreeImageDynamicViewHolder(view, viewType);
            } else {
                vh = new PlainImageDynamicViewHolder(view, viewType);
            }
        }

        return vh;
    }
}
