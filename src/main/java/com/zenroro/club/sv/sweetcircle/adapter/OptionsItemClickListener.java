/*
 * Routes a tap in the post options menu to the adapter. It reads the post and the row position
 * from the MoreButtonClickListener that opened the menu. The tapped view id selects one action:
 * blocking the author, opening the report dialog for the post, or asking to delete it at that
 * position. A tap on any other id only closes the menu.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.view.View;

import com.zenroro.club.sv.sweetcircle.view.SweetCircleOptionsDialog;
import com.wealove.chat.R;

class OptionsItemClickListener implements View.OnClickListener {
    final SweetCircleOptionsDialog dialog;
    final MoreButtonClickListener outer;

    OptionsItemClickListener(MoreButtonClickListener outer, SweetCircleOptionsDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The menu closes before the action runs, so any dialog the action opens appears on its
        // own.
        dialog.dismiss();
        if (v.getId() == R.id.dialog_sweet_circle_item_options_noun) {
            outer.adapter.blockUser(outer.dynamic.getUid());
        } else if (v.getId() == R.id.dialog_sweet_circle_item_options_report) {
            outer.adapter.showReportDialog(outer.dynamic.getDynamic_id());
        } else if (v.getId() == R.id.dialog_sweet_circle_item_options_delete) {
            outer.adapter.confirmDelete(outer.position, outer.dynamic.getDynamic_id());
        }
    }
}
