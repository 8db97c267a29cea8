/*
 * Bottom-anchored gift picker with two pages, shop gifts and backpack items. Both pages share one
 * GridView adapter, which reads whichever list showingBag selects. The constructor sets up the
 * window, wires the views and starts loadGifts, which fills the shop page from GiftCache at once
 * and later replaces both lists with the server reply. A cell tap sets selected, and the count
 * view cycles through COUNTS. The send button checks the selection, plus the remaining number on
 * the backpack page, then hands id, count, price, name and page to the GiftItemClickListener,
 * which makes the actual send request.
 */
package com.netease.nim.uikit.popuwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.RechargeDialogActivity;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;
import com.netease.nim.uikit.bean.IMGiftBean;
import com.netease.nim.uikit.bean.IMGiftBeanResponse;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 送礼面板（从底部弹出）：礼物 / 背包两页、余额、数量和赠送按钮。点击赠送把选中的礼物交给
 * GiftItemClickListener，真正的送礼请求由调用方发出。
 */
public class GiftDialog extends Dialog implements View.OnClickListener {

    /**
     * fromBag is true when the gift was picked on the backpack page; in that case count has
     * already been checked against the item's num.
     */
    public interface GiftItemClickListener {
        void sendGift(String giftId, int count, int price, String giftName, boolean fromBag);
    }

    /**
     * Quantities the count button steps through, wrapping after the last. countIndex 0 means 1,
     * and the index is not reset when the page changes.
     */
    private static final int[] COUNTS = {1, 10, 66, 99, 188, 520, 1314};

    private final Activity activity;
    private String account;
    private GiftItemClickListener listener;

    private TextView giftTab;
    private TextView bagTab;
    private TextView emptyView;
    private TextView coinView;
    private TextView countView;
    private GiftAdapter adapter;

    /**
     * Shop gifts shown on the gift page, filled first from the cache and then from the server
     * reply.
     */
    private final List<IMGiftBean.IMGift> gifts = new ArrayList<>();
    /**
     * Backpack items; both the server reply handling and updateBackpack keep only entries whose
     * num is above zero.
     */
    private final List<IMGiftBean.IMGift> bag = new ArrayList<>();
    /**
     * Decides which list currentList, the adapter and send work on.
     */
    private boolean showingBag = false;
    /**
     * Grid position of the chosen cell in the current list, or -1 for none. It is reset on page
     * switches and list reloads, because the same position names a different gift in another list.
     */
    private int selected = -1;
    private int countIndex = 0;
    /**
     * Balance as last passed to updateCoin; the dialog itself never changes it after a send.
     */
    private int coin;

    /**
     * @param dimBehind 是否压暗背后的界面（通话中为 false，不挡住视频）
     */
    public GiftDialog(Activity activity, String account, boolean dimBehind) {
        super(activity);
        this.activity = activity;
        this.account = account;
        // The no-title feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gift_dialog_layout);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background, bottom gravity and full width let the layout's own
            // background form the panel along the screen's lower edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // With dimBehind false the dim flag is cleared, so the screen behind the panel keeps
            // its full brightness.
            if (!dimBehind) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        setCanceledOnTouchOutside(true);
        // initViews has to run before loadGifts, because loadGifts calls refresh, which uses the
        // adapter and emptyView.
        initViews();
        loadGifts();
    }

    private void initViews() {
        giftTab = (TextView) findViewById(R.id.gift_dialog_tab_gift);
        bagTab = (TextView) findViewById(R.id.gift_dialog_tab_bag);
        emptyView = (TextView) findViewById(R.id.gift_dialog_empty);
        coinView = (TextView) findViewById(R.id.gift_dialog_coin);
        countView = (TextView) findViewById(R.id.gift_dialog_count);
        GridView gridView = (GridView) findViewById(R.id.gift_dialog_grid);
        adapter = new GiftAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the position; notifyDataSetChanged redraws the grid so that getView
                // marks the chosen cell.
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        giftTab.setOnClickListener(this);
        bagTab.setOnClickListener(this);
        countView.setOnClickListener(this);
        findViewById(R.id.gift_dialog_recharge).setOnClickListener(this);
        findViewById(R.id.gift_dialog_send).setOnClickListener(this);
        // Shows a balance of 0 until the owner calls updateCoin, and opens on the gift page.
        updateCoin(0);
        showPage(false);
    }

    public void setListener(GiftItemClickListener listener) {
        this.listener = listener;
    }

    public String getAccount() {
        return account;
    }

    /**
     * 改送给 account，面板顶部显示其头像
     */
    public void showTop(String account, String appface) {
        // Changes the recipient that getAccount returns; the listener callback itself carries no
        // account.
        this.account = account;
        ImageView avatar = (ImageView) findViewById(R.id.gift_dialog_top_avatar);
        avatar.setVisibility(View.VISIBLE);
        CommonUtil.loadImageTransform(activity, appface, R.drawable.default_newblogfaceico, avatar);
    }

    public void updateCoin(int coin) {
        this.coin = coin;
        coinView.setText(activity.getString(R.string.gift_dialog_coin, coin));
    }

    public int getCoin() {
        return coin;
    }

    /**
     * 背包里礼物 id 的剩余数量，0 时移出背包
     */
    public void updateBackpack(String giftId, int num) {
        // A missing entry with num above 0 is created, copying name, icon url and price from the
        // shop gift with the same id when there is one; otherwise those fields stay unset.
        // Example: updateBackpack("g1", 3) with no g1 in the bag adds a g1 item with num 3, and
        // updateBackpack("g1", 0) then removes it.
        IMGiftBean.IMGift item = find(bag, giftId);
        if (item == null && num > 0) {
            IMGiftBean.IMGift gift = find(gifts, giftId);
            item = new IMGiftBean.IMGift();
            item.setGiftid(giftId);
            if (gift != null) {
                item.setName(gift.getName());
                item.setGiftUrl(gift.getGiftUrl());
                item.setPrice(gift.getPrice());
            }
            bag.add(item);
        }
        // num 0 or below removes the entry. The selection is cleared only while the backpack page
        // is shown, since the removal shifts positions only in that list.
        if (item != null) {
            if (num > 0) {
                item.setNum(num);
            } else {
                bag.remove(item);
                if (showingBag) {
                    selected = -1;
                }
            }
        }
        refresh();
    }

    /**
     * Returns a new list, so callers cannot add to or remove from the dialog's bag; the gift
     * objects themselves are shared.
     */
    public List<IMGiftBean.IMGift> getBackpack() {
        return new ArrayList<>(bag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_dialog_tab_gift) {
            showPage(false);
        } else if (id == R.id.gift_dialog_tab_bag) {
            showPage(true);
        } else if (id == R.id.gift_dialog_count) {
            // Cycles the index 0 to 6: after 1314, at index 6, the next tap shows 1 again.
            countIndex = (countIndex + 1) % COUNTS.length;
            countView.setText(String.valueOf(COUNTS[countIndex]));
        } else if (id == R.id.gift_dialog_recharge) {
            activity.startActivity(new Intent(activity, RechargeDialogActivity.class));
        } else if (id == R.id.gift_dialog_send) {
            send();
        }
    }

    private void send() {
        List<IMGiftBean.IMGift> list = currentList();
        // Rejects both -1 (nothing chosen) and any position past the end of the current list.
        if (selected < 0 || selected >= list.size()) {
            CommonUtil.showToast(activity, activity.getString(R.string.gift_dialog_choose));
            return;
        }
        IMGiftBean.IMGift gift = list.get(selected);
        int count = COUNTS[countIndex];
        // On the backpack page the quantity cannot exceed the remaining num: with num 5 and count
        // 10 a toast is shown and nothing is sent. Shop gifts are not checked against the balance
        // here.
        if (showingBag && count > gift.getNum()) {
            CommonUtil.showToast(activity, activity.getString(R.string.gift_dialog_bag_not_enough));
            return;
        }
        // Without a listener, a tap that passes the checks has no effect.
        if (listener != null) {
            listener.sendGift(gift.getGiftid(), count, gift.getPrice(), gift.getName(), showingBag);
        }
    }

    /**
     * Clearing selected is needed because the same position refers to a different gift on the
     * other page.
     */
    private void showPage(boolean bagPage) {
        showingBag = bagPage;
        selected = -1;
        giftTab.setSelected(!bagPage);
        bagTab.setSelected(bagPage);
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        // The empty hint reflects only the list of the page being shown.
        emptyView.setVisibility(currentList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<IMGiftBean.IMGift> currentList() {
        return showingBag ? bag : gifts;
    }

    /**
     * Linear search by id; entries without an id are skipped, and a null giftId matches nothing.
     */
    private static IMGiftBean.IMGift find(List<IMGiftBean.IMGift> list, String giftId) {
        for (IMGiftBean.IMGift gift : list) {
            if (gift.getGiftid() != null && gift.getGiftid().equals(giftId)) {
                return gift;
            }
        }
        return null;
    }

    /**
     * 礼物列表先取缓存，同时向服务器刷新列表和背包
     */
    private void loadGifts() {
        // The cached list is shown at once, before the network reply; the cache stays null until a
        // reply has stored a list.
        if (GiftCache.getInstance().getGiftList() != null) {
            gifts.addAll(GiftCache.getInstance().getGiftList());
            refresh();
        }
        // Posts the login parameters to the gift-list endpoint; the reply updates the cache, the
        // shop list and the backpack.
        HttpRequestHelper.post(ServerConfig.getUrl("/social/gift/giftlist"), new RequestParams(CommonUtil.getLoginParams()),
                new JsonResponseHandler(IMGiftBeanResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 counts as success; any other result, or a missing data
                        // part, leaves the lists as they are.
                        if (response == null || response.getResult() != 1) {
                            return;
                        }
                        IMGiftBeanResponse.GiftListData data = ((IMGiftBeanResponse) response).getData();
                        if (data == null) {
                            return;
                        }
                        // The shop list and the cache are replaced only when the reply carries a
                        // shop list, and the off-sale list is stored in the cache at the same
                        // time.
                        if (data.getIm_giftlist() != null) {
                            GiftCache.getInstance().setGiftList(data.getIm_giftlist(), data.getOff_giftlist());
                            gifts.clear();
                            gifts.addAll(data.getIm_giftlist());
                        }
                        // Backpack entries with num 0 or less are dropped, matching the removal
                        // rule in updateBackpack.
                        if (data.getBag_giftlist() != null) {
                            bag.clear();
                            for (IMGiftBean.IMGift item : data.getBag_giftlist()) {
                                if (item.getNum() > 0) {
                                    bag.add(item);
                                }
                            }
                        }
                        // Either list may have changed, so the old position no longer applies.
                        selected = -1;
                        refresh();
                    }
                });
    }

    private class GiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentList().size();
        }

        @Override
        public Object getItem(int position) {
            return currentList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid supplies one, and inflates a new cell
            // otherwise.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(R.layout.gift_dialog_item, parent, false);
            IMGiftBean.IMGift gift = currentList().get(position);
            ImageView icon = (ImageView) view.findViewById(R.id.gift_item_icon);
            TextView name = (TextView) view.findViewById(R.id.gift_item_name);
            TextView price = (TextView) view.findViewById(R.id.gift_item_price);
            name.setText(gift.getName());
            // Backpack cells show the remaining number; shop cells show the price.
            if (showingBag) {
                price.setText(activity.getString(R.string.gift_dialog_bag_num, gift.getNum()));
            } else {
                price.setText(activity.getString(R.string.gift_dialog_price, gift.getPrice()));
            }
            // Without a url in the item, the icon address is built from the gift id.
            String url = gift.getGiftUrl() != null ? gift.getGiftUrl() : ServerConfig.getGiftUrl(gift.getGiftid());
            // The application context ties the Glide request to the application's lifetime rather
            // than to the activity's.
            Glide.with(activity.getApplicationContext()).load(url).into(icon);
            // The selected state is set on every bind, so a recycled cell does not keep the
            // previous cell's highlight.
            view.setSelected(position == selected);
            return view;
        }
    }
}
