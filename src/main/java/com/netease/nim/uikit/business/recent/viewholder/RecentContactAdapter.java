/*
 * Hands the conversation list and delegate straight to TAdapter and adds no behaviour of its own,
 * so anything about rows lives in TAdapter, the delegate and the view holders.
 */
package com.netease.nim.uikit.business.recent.viewholder;

import android.content.Context;

import com.netease.nim.uikit.common.adapter.TAdapter;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * The rows of a conversation list (RecentViewHolders).
 */
public class RecentContactAdapter extends TAdapter<RecentContact> {

    public RecentContactAdapter(Context context, List<RecentContact> items, TAdapterDelegate delegate) {
        super(context, items, delegate);
    }
}
