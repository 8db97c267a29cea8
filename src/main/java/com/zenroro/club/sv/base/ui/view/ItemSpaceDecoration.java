package com.zenroro.club.sv.base.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/**
 * Even gaps in a grid of spanCount columns (sizes in dp): edge on the outer sides, columnSpace
 * between two columns and rowSpace under each row but the last one's.
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int edge;
    private final int rowSpace;
    private final int columnSpace;

    public ItemSpaceDecoration(int spanCount, int edgeDp, int rowSpaceDp, int columnSpaceDp) {
        this.spanCount = Math.max(1, spanCount);
        this.edge = ScreenUtil.dip2px(edgeDp);
        this.rowSpace = ScreenUtil.dip2px(rowSpaceDp);
        this.columnSpace = ScreenUtil.dip2px(columnSpaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same width, so the columns stay equal.
        int total = 2 * edge + (spanCount - 1) * columnSpace;
        outRect.left = edge + column * columnSpace - column * total / spanCount;
        outRect.right = total / spanCount - outRect.left;
        int count = state.getItemCount();
        int lastRowStart = count - 1 - (count - 1) % spanCount;
        outRect.bottom = position < lastRowStart ? rowSpace : 0;
    }
}
