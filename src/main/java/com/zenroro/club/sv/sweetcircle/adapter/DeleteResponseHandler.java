/*
 * Handles the reply to the delete request sent by DeleteClickListener, working on that listener's
 * adapter, dialog and position. Result 1 closes the dialog and removes the row from the adapter's
 * shared list. Any other result toasts the server message and keeps the dialog open. A network
 * failure shows the generic network-error text.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.JsonResponseHandler;
import com.zenroro.club.sv.util.CommonUtil;
import com.wealove.chat.R;

class DeleteResponseHandler extends JsonResponseHandler {
    final DeleteClickListener outer;

    DeleteResponseHandler(DeleteClickListener outer, Class cls) {
        super(cls);
        this.outer = outer;
    }

    @Override
    public void onFailure(Throwable error) {
        // The error text is read through the activity held by the adapter's weak reference.
        CommonUtil.showToastWithAppContext((outer.adapter.activityRef.get()).getString(R.string.fail_to_net));
    }

    @Override
    public void onSuccess(HttpBaseResponse object) {
        if (object.getResult() == 1) {
            outer.dialog.dismiss();
            outer.adapter.items.remove(outer.position);
            outer.adapter.notifyItemRemoved(outer.position);
            // Rows after the removed one shift up and their click listeners still hold the old
            // positions, so every row from the removed index to the end is rebound. For example,
            // deleting position 3 from 10 rows leaves 9, and rows 3 to 8 (count 6) are rebound.
            outer.adapter.notifyItemRangeChanged(outer.position, (outer.adapter.items.size() - outer.position));
        } else
            CommonUtil.showToastWithAppContext(object.getMsg());
    }
}
