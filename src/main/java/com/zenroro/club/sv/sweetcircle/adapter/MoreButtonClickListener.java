/*
 * Opens the options menu for one post when its "more" button is tapped. It keeps the adapter, the
 * post and the row position from bind time. It builds a SweetCircleOptionsDialog with the author's
 * uid and hands it an OptionsItemClickListener that routes the chosen option back into the
 * adapter.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.view.View;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleOptionsDialog;

class MoreButtonClickListener implements View.OnClickListener {
    final SweetCircleAdapter adapter;
    final SweetCircleDynamic dynamic;
    final int position;

    MoreButtonClickListener(SweetCircleAdapter adapter, SweetCircleDynamic dynamic, int position) {
        this.adapter = adapter;
        this.dynamic = dynamic;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog is created anew on every tap, with the author's uid passed in.
        SweetCircleOptionsDialog optionsDialog = new SweetCircleOptionsDialog(adapter.activityRef.get(), dynamic.getUid());
        optionsDialog.setOnOptionClickListener(new OptionsItemClickListener(this, optionsDialog));
        optionsDialog.show();
    }
}
