/*
 * Keeps the gift panel's state: the gift list shared with its RecyclerView adapter, the selected
 * gift and an index into a fixed table of counts. refreshGifts fires two independent requests that
 * refill the list and the balance label when each succeeds; grid taps set the selection, and send
 * calls sendComboGift, which forwards gift id, target, count and a bag flag to the room view.
 * setCoin and setBagNum let callers update the balance and bag counts, and sendComboGift can be
 * called again to repeat the selection.
 */
package com.zenroro.club.sv.room.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.GetGiftListResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.settings.activity.RechargeActivity;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 礼物面板 at the bottom of the room. refreshGifts loads the gift list (/live/gift/getGiftList:
 * the gifts, then those in the user's bag) and the balance (/user/wallet). A tap selects a gift,
 * the count button steps through the usual counts, and send hands the gift to the room
 * (LiveRoomView.onSendGift, from the bag for a bag entry) and closes the panel, after which the
 * room shows the combo bar for the still selected gift. With the first-recharge flag the panel
 * shows the first-recharge entry.
 */
public class SendGiftPopup extends PopupWindow {

    /**
     * Count choices in cycle order; countIndex points into this array and starts at 0, so a fresh
     * panel sends 1.
     */
    private static final int[] COUNTS = {1, 10, 66, 99, 188, 520, 1314};

    private final Activity activity;
    private final View anchor;
    private LiveRoomView presenter;
    private final List<GetGiftListResponse.Gift> gifts = new ArrayList<>();
    private final GiftAdapter adapter = new GiftAdapter();
    private final TextView balanceText;
    private final TextView countButton;
    private final TextView sendButton;
    /**
     * Null until a tap; it is an object from gifts, and a later refresh can leave it pointing at
     * an object no longer in the list, while highlighting compares by gift id.
     */
    private GetGiftListResponse.Gift selectedGift;
    private int countIndex = 0;

    public SendGiftPopup(final Activity activity, View anchor, boolean firstRecharge) {
        super(LayoutInflater.from(activity).inflate(R.layout.room_popup_send_gift, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.anchor = anchor;
        View root = getContentView();
        RecyclerView grid = root.findViewById(R.id.send_gift_grid);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setAdapter(adapter);
        balanceText = root.findViewById(R.id.send_gift_balance);
        countButton = root.findViewById(R.id.send_gift_count);
        sendButton = root.findViewById(R.id.send_gift_send);
        View firstRechargeView = root.findViewById(R.id.send_gift_first_recharge);
        firstRechargeView.setVisibility(firstRecharge ? View.VISIBLE : View.GONE);
        View.OnClickListener recharge = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(new Intent(activity, RechargeActivity.class));
            }
        };
        firstRechargeView.setOnClickListener(recharge);
        root.findViewById(R.id.send_gift_recharge).setOnClickListener(recharge);
        countButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps to the next count and wraps: from 1314 at index 6, (6 + 1) % 7 gives index
                // 0, back to x1.
                countIndex = (countIndex + 1) % COUNTS.length;
                countButton.setText("x" + COUNTS[countIndex]);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the panel stays open with a toast; otherwise it sends and
                // closes even if sendComboGift returns early for lack of a presenter.
                if (selectedGift == null) {
                    CommonUtil.showToast(activity, activity.getString(R.string.send_gift_choose));
                    return;
                }
                sendComboGift();
                dismiss();
            }
        });
        // Sets the initial label, x1, since the click handler only updates it after a tap.
        countButton.setText("x" + COUNTS[countIndex]);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setPresenter(LiveRoomView presenter) {
        this.presenter = presenter;
    }

    public View getAnchor() {
        return anchor;
    }

    public GetGiftListResponse.Gift getSelectedGift() {
        return selectedGift;
    }

    public int getSelectedCount() {
        return COUNTS[countIndex];
    }

    public void setSelectedGift(GetGiftListResponse.Gift gift) {
        this.selectedGift = gift;
        // Rebinds every cell so the highlight moves from the old gift to the new one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected gift to the anchor once more with the selected count.
     */
    public void sendComboGift() {
        if (selectedGift == null || presenter == null) {
            return;
        }
        long tuid;
        try {
            // The target id is the room id read as a number; a null or non-numeric room id throws
            // and falls back to 0, which is still sent.
            tuid = Long.parseLong(RoomState.getInstance().getRoomId());
        } catch (Exception e) {
            tuid = 0;
        }
        // The last argument marks a bag entry (num above 0); the message argument is always empty
        // here.
        presenter.onSendGift(selectedGift.getGiftid(), tuid, getSelectedCount(), "", selectedGift.getNum() > 0);
    }

    public void refreshGifts() {
        HashMap<String, String> params = CommonUtil.getLoginParams();
        // The room id is sent as an empty string when RoomState has none.
        params.put("roomid", RoomState.getInstance().getRoomId() == null ? "" : RoomState.getInstance().getRoomId());
        HttpRequestHelper.post(ServerConfig.getUrl("/live/gift/getGiftList"), new RequestParams(params),
                new JsonResponseHandler(GetGiftListResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // A failed result or null data leaves the current list and selection as
                        // they were; on success the whole list is replaced, not merged.
                        if (response.getResult() == 1 && ((GetGiftListResponse) response).getData() != null) {
                            gifts.clear();
                            gifts.addAll(((GetGiftListResponse) response).getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        // Independent of the gift request, so either response can arrive first and one can succeed
        // while the other fails.
        HttpRequestHelper.post(ServerConfig.getUrl("/user/wallet"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1 && ((CoinResponse) response).getData() != null) {
                            balanceText.setText(activity.getString(R.string.send_gift_balance,
                                    ((CoinResponse) response).getData().getCoin()));
                        }
                    }
                });
    }

    /**
     * Returns the backing list itself, not a copy; the adapter reads from it directly.
     */
    public List<GetGiftListResponse.Gift> getGifts() {
        return gifts;
    }

    /**
     * The room hands on the balances after a gift or a balance tip (LiveRoomFragment.updateBalances,
     * as RoomBaseNewActivity fills it): here the coins.
     */
    public void setCoin(int coin) {
        balanceText.setText(activity.getString(R.string.send_gift_balance, coin));
    }

    /**
     * The gold (积分) of the same update, which the panel does not show.
     */
    public void setGold(int gold) {
    }

    /**
     * A gift went from the bag: num of giftId are left in it (an empty entry goes).
     */
    public void setBagNum(int giftId, int num) {
        // Loops over a copy so gifts.remove inside the loop does not disturb the iteration. Only
        // bag entries (num above 0) with the given id are touched, so a shop entry with the same
        // id keeps its price; e.g. setBagNum(id, 0) sets the count, then removes the bag entry and
        // clears the selection if it was that entry.
        for (GetGiftListResponse.Gift gift : new ArrayList<>(gifts)) {
            if (gift.getNum() > 0 && gift.getGiftid() == giftId) {
                gift.setNum(num);
                if (num <= 0) {
                    gifts.remove(gift);
                    if (gift == selectedGift) {
                        selectedGift = null;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private class GiftAdapter extends RecyclerView.Adapter<GiftHolder> {
        @Override
        public GiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GiftHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item_gift, parent, false));
        }

        @Override
        public void onBindViewHolder(GiftHolder holder, int position) {
            final GetGiftListResponse.Gift gift = gifts.get(position);
            holder.name.setText(gift.getName());
            // Bag entries show their count in place of the price.
            holder.price.setText(gift.getNum() > 0 ? activity.getString(R.string.send_gift_bag, gift.getNum())
                    : activity.getString(R.string.send_gift_price, gift.getPrice()));
            // Uses the gift's own URL and falls back to one built from the gift id when it is
            // null.
            String url = gift.getGiftUrl() != null ? gift.getGiftUrl() : ServerConfig.getGiftImageUrl(gift.getGiftid());
            CommonUtil.loadCenterCropImage(activity, url, 0, holder.icon);
            // Matches by gift id, not by object, so after a refresh the new entry with the
            // selected id is still highlighted, as is a bag entry sharing it.
            holder.itemView.setSelected(selectedGift != null && selectedGift.getGiftid() == gift.getGiftid());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is bound on each bind so it captures the gift at this
                    // position.
                    setSelectedGift(gift);
                }
            });
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }

    private static class GiftHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView price;

        GiftHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.gift_item_icon);
            name = itemView.findViewById(R.id.gift_item_name);
            price = itemView.findViewById(R.id.gift_item_price);
        }
    }
}
