/*
 * Handles the confirm button of the delete dialog that SweetCircleAdapter.confirmDelete builds. It
 * holds the adapter, the dialog, the post id and the row position captured when the dialog was
 * made. On click it posts the delete request with the login parameters plus the post id. The reply
 * goes to DeleteResponseHandler, which reads these same fields back to close the dialog and drop
 * the row.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.CommonDialog;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestHelper;
import com.zenroro.club.sv.config.ServerConfig;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.HashMap;

class DeleteClickListener implements View.OnClickListener {
    final SweetCircleAdapter adapter;
    final CommonDialog dialog;
    final String dynamicId;
    final int position;

    DeleteClickListener(SweetCircleAdapter adapter, String dynamicId, CommonDialog dialog, int position) {
        this.adapter = adapter;
        this.dynamicId = dynamicId;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The login parameters come back as a fresh map here, and the post id is added under
        // "dynamic_id" before the map is wrapped into the request.
        HashMap<String,String> params = CommonUtil.getLoginParams();
        params.put("dynamic_id", dynamicId);
        HttpRequestHelper.post(ServerConfig.getUrl("/feed/dynamic/delete"),
        new RequestParams(params),
        new DeleteResponseHandler(this, HttpBaseResponse.class));
    }
}
