package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

import java.util.List;

/**
 * Rows of a room's admin list (isAdmin, action 撤销) or chat list (action 解除禁言): avatar and
 * nickname, a mystery user as 神秘人. The action button is shown when showAction is set and
 * reports the row to the listener.
 */
public class ManageAdapter extends HolderListAdapter<LiveManageBean, View> {
    private final boolean showAction;
    private final boolean isAdmin;
    private final ManageActionListener listener;

    public interface ManageActionListener {
        void onManageItemAction(boolean isAdmin, int position);
    }

    public ManageAdapter(boolean showAction, boolean isAdmin, List<LiveManageBean> list, Context context, ManageActionListener listener) {
        super(context, list, R.layout.live_manage_item);
        this.showAction = showAction;
        this.isAdmin = isAdmin;
        this.listener = listener;
    }

    @Override
    protected View createHolder(View row) {
        return row;
    }

    @Override
    protected void bindView(View holder, LiveManageBean bean, final int position, View row) {
        CommonUtil.loadImageTransform(context, bean.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) row.findViewById(R.id.live_manage_item_face));
        ((TextView) row.findViewById(R.id.live_manage_item_name)).setText(bean.getMystery() > 0 ? "神秘人" : bean.getNickname());
        TextView action = row.findViewById(R.id.live_manage_item_action);
        action.setText(isAdmin ? "撤销" : "解除禁言");
        action.setVisibility(showAction ? View.VISIBLE : View.GONE);
        action.setOnClickListener(v -> listener.onManageItemAction(isAdmin, position));
    }
}
