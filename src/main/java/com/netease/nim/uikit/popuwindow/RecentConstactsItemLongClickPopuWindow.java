package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wealove.chat.R;

/**
 * The menu a long press on a list row opens: the row's action (type 101 a conversation: delete
 * it; 104 a blocked user: take him off the black list) over a cancel entry. A tap on the action
 * closes the menu and reports its index (0) to the listener.
 */
public class RecentConstactsItemLongClickPopuWindow extends PopupWindow {

    public interface OnPopuItemclickListener {
        void click(int position);
    }

    private OnPopuItemclickListener listener;

    public RecentConstactsItemLongClickPopuWindow(Context context, int type, int width) {
        super(LayoutInflater.from(context).inflate(R.layout.recent_item_long_click_popup, null),
                width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView item = getContentView().findViewById(R.id.recent_popup_item);
        item.setText(type == 104 ? "移出黑名单" : "删除聊天");
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.click(0);
                }
            }
        });
        getContentView().findViewById(R.id.recent_popup_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    public void setOnPopuItemclickListener(OnPopuItemclickListener listener) {
        this.listener = listener;
    }
}
