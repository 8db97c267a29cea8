/* Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served here): even spacing between grid or list items. */
package com.github.jdsjlzx.ItemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * Puts hSpace pixels between columns and vSpace pixels under each row of the list's own items
 * (header and footer rows get no spacing); the gaps are painted in color (0 = transparent).
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int hSpace;
    private final int vSpace;
    private final int spanCount;
    private final Paint paint;

    private SpacesItemDecoration(int hSpace, int vSpace, int spanCount, int color) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.spanCount = Math.max(1, spanCount);
        if (color != 0) {
            paint = new Paint();
            paint.setColor(color);
        } else {
            paint = null;
        }
    }

    public static SpacesItemDecoration newInstance(int hSpace, int vSpace, int spanCount, int color) {
        return new SpacesItemDecoration(hSpace, vSpace, spanCount, color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (adapter instanceof LRecyclerViewAdapter) {
            LRecyclerViewAdapter wrapper = (LRecyclerViewAdapter) adapter;
            if (!wrapper.isInnerPosition(position)) {
                return;
            }
        }
        outRect.left = hSpace / 2;
        outRect.right = hSpace - hSpace / 2;
        outRect.bottom = vSpace;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft() - hSpace / 2, child.getBottom(), child.getRight() + hSpace - hSpace / 2,
                    child.getBottom() + vSpace, paint);
        }
    }
}
