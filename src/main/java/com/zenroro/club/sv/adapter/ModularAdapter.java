/*
 * Binds each ModularModel to one item_my_modular cell of a BaseQuickAdapter list: its title text,
 * its icon drawable resource, and a dot image that each item turns on or off.
 */
package com.zenroro.club.sv.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.http.my.ModularModel;
import com.wealove.chat.R;

/**
 * The My tab's module grid: icon, title and red dot of each entry.
 */
public class ModularAdapter extends BaseQuickAdapter<ModularModel, BaseViewHolder> {

    public ModularAdapter() {
        super(R.layout.item_my_modular);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModularModel item) {
        helper.setText(R.id.tv_modular_title, item.getTitle());
        ((ImageView) helper.getView(R.id.iv_modular_icon)).setImageResource(item.getIconRes());
        // GONE rather than INVISIBLE, so a hidden dot takes no space in the cell.
        helper.getView(R.id.iv_modular_oval).setVisibility(item.showsOval() ? View.VISIBLE : View.GONE);
    }
}
