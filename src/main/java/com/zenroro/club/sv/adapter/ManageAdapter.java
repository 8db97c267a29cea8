package com.zenroro.club.sv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ManageAdapter extends BaseAdapter {
    private final boolean showAction;
    private final boolean isAdmin;
    private final List<LiveManageBean> list;
    private final Context context;
    private final ManageActionListener listener;

    public interface ManageActionListener {
        void onManageItemAction(boolean isAdmin, int position);
    }

    public ManageAdapter(boolean showAction, boolean isAdmin, List<LiveManageBean> list, Context context, ManageActionListener listener) {
        this.showAction = showAction;
        this.isAdmin = isAdmin;
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_manage_item, parent, false);
        }
        LiveManageBean bean = list.get(position);
        CommonUtil.loadImageTransform(context, bean.getAppface(), R.drawable.default_newblogfaceico,
                (ImageView) convertView.findViewById(R.id.live_manage_item_face));
        ((TextView) convertView.findViewById(R.id.live_manage_item_name)).setText(bean.getMystery() > 0 ? "神秘人" : bean.getNickname());
        TextView action = convertView.findViewById(R.id.live_manage_item_action);
        action.setText(isAdmin ? "撤销" : "解除禁言");
        action.setVisibility(showAction ? View.VISIBLE : View.GONE);
        action.setOnClickListener(v -> listener.onManageItemAction(isAdmin, position));
        return convertView;
    }
}
