/*
 * Gives a GridView full-width header and footer rows by wrapping the given adapter in
 * HeaderFooterAdapter. That adapter lays each row out as a run of cells: the row's view in the
 * first column and invisible spacers in the rest. The grid keeps the header and footer lists and
 * the column count. Adding a view or changing the column count calls rewrap, which runs setAdapter
 * again on the stored inner adapter so the wrapper is rebuilt from the current lists. With no
 * headers or footers the inner adapter is set directly.
 */
package com.zenroro.club.sv.base.ui.view.scrollview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that also takes header and footer views, each shown as a full-width row above or below
 * the grid's cells. Add them before setAdapter.
 */
public class SmoothGridView extends GridView {
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();
    /**
     * Kept unwrapped so rewrap can rebuild the wrapper and getInnerAdapter can return what the
     * caller gave.
     */
    private ListAdapter innerAdapter;
    /**
     * Last value passed to setNumColumns; it stays 0 until then, which columns() treats as one
     * column.
     */
    private int numColumns;
    /**
     * Null whenever the inner adapter is set directly, with no wrapper.
     */
    private HeaderFooterAdapter wrapperAdapter;

    public SmoothGridView(Context context) {
        super(context);
    }

    public SmoothGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // Before setAdapter has been called, rewrap does nothing and the view is only stored;
        // setAdapter then picks it up.
        rewrap();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        rewrap();
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
        // Cell positions of headers, blanks and footers depend on the column count, so the wrapper
        // is rebuilt.
        rewrap();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        innerAdapter = adapter;
        if (wrapperAdapter != null) {
            // Stops the old wrapper from forwarding changes of the adapter it wrapped, which may
            // not be the new one.
            wrapperAdapter.inner.unregisterDataSetObserver(wrapperAdapter.observer);
            wrapperAdapter = null;
        }
        if (adapter == null || (headerViews.isEmpty() && footerViews.isEmpty())) {
            super.setAdapter(adapter);
        } else {
            // The wrapper copies the header and footer lists as they are now; later additions come
            // in through rewrap.
            wrapperAdapter = new HeaderFooterAdapter(adapter);
            super.setAdapter(wrapperAdapter);
        }
    }

    /** The adapter given to setAdapter, without the header and footer rows. */
    public ListAdapter getInnerAdapter() {
        return innerAdapter;
    }

    private void rewrap() {
        if (innerAdapter != null) {
            setAdapter(innerAdapter);
        }
    }

    private int columns() {
        // With AUTO_FIT the count GridView worked out is used; max(1, ...) keeps a zero or
        // negative count from dividing by zero in the position maths.
        if (numColumns == AUTO_FIT) {
            return Math.max(1, getNumColumns());
        }
        return Math.max(1, numColumns);
    }

    /** Holds a header or footer view and measures it across the grid's full width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Before the grid has been measured this width is 0 or less, and the spec the cell was
            // given is kept.
            int width = SmoothGridView.this.getMeasuredWidth() - SmoothGridView.this.getPaddingLeft()
                    - SmoothGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Empty cell beside a header or footer row, as tall as that row. */
    private static class SpacerView extends View {
        private final View rowView;

        SpacerView(Context context, View rowView) {
            super(context);
            this.rowView = rowView;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The spacer matches the row's measured height so the grid row is as tall as the
            // header or footer; with no row it is 0 tall.
            int height = rowView == null ? 0 : rowView.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * Cells: each header takes a full row (its view in the first cell, spacers in the others), then
     * the inner cells, then blanks to finish the last row, then each footer as a full row.
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        private final ListAdapter inner;
        private final List<FullWidthLayout> headerRows = new ArrayList<>();
        private final List<FullWidthLayout> footerRows = new ArrayList<>();
        /**
         * Passes the inner adapter's change and invalidate calls on to the grid, so the counts
         * here are read again.
         */
        private final DataSetObserver observer;

        HeaderFooterAdapter(ListAdapter inner) {
            this.inner = inner;
            for (View header : headerViews) {
                headerRows.add(wrap(header));
            }
            for (View footer : footerViews) {
                footerRows.add(wrap(footer));
            }
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            inner.registerDataSetObserver(observer);
        }

        private FullWidthLayout wrap(View view) {
            // A view can have only one parent, and each rebuild makes a new row, so the view is
            // taken out of its old row first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            FullWidthLayout row = new FullWidthLayout(getContext());
            row.addView(view);
            return row;
        }

        private int headerCells() {
            // For example, 2 headers in 3 columns take 6 cells.
            return headerRows.size() * columns();
        }

        private int fillerCells() {
            // For example, 7 inner cells in 3 columns leave 1 in the last row, so 2 blanks are
            // added; with no footers, none are added.
            int rest = inner.getCount() % columns();
            return footerRows.isEmpty() || rest == 0 ? 0 : columns() - rest;
        }

        @Override
        public int getCount() {
            // For example, 1 header, 7 inner cells and 1 footer in 3 columns give 3 + 7 + 2 + 3 =
            // 15 cells.
            return headerCells() + inner.getCount() + fillerCells() + footerRows.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            // Header, blank and footer positions fall outside the inner range and return null.
            int innerPosition = position - headerCells();
            if (innerPosition >= 0 && innerPosition < inner.getCount()) {
                return inner.getItem(innerPosition);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            int innerPosition = position - headerCells();
            if (innerPosition >= 0 && innerPosition < inner.getCount()) {
                return inner.getItemId(innerPosition);
            }
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header, footer, spacer and blank cells are disabled, so not every item is enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int innerPosition = position - headerCells();
            return innerPosition >= 0 && innerPosition < inner.getCount() && inner.isEnabled(innerPosition);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int innerPosition = position - headerCells();
            if (innerPosition >= 0 && innerPosition < inner.getCount()) {
                return inner.getItemViewType(innerPosition);
            }
            // Header, footer, spacer and blank cells are never recycled.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Tracing 1 header, 7 inner cells and 1 footer in 3 columns: position 1 is a spacer in
            // header row 0, position 5 is inner cell 2, position 10 is the first blank, and
            // position 12 is the footer row itself.
            int headers = headerCells();
            if (position < headers) {
                // Dividing by the column count gives the header's row; only the first column
                // returns the row view.
                FullWidthLayout row = headerRows.get(position / columns());
                return position % columns() == 0 ? row : new SpacerView(getContext(), row);
            }
            int innerPosition = position - headers;
            if (innerPosition < inner.getCount()) {
                return inner.getView(innerPosition, convertView, parent);
            }
            int afterInner = innerPosition - inner.getCount();
            if (afterInner < fillerCells()) {
                // GridView takes a row's height from its last cell, so a blank copies the height
                // of the cell before it.
                View previous = getChildAt(position - 1 - getFirstVisiblePosition());
                return new SpacerView(getContext(), previous);
            }
            // Footer cells begin after the blanks, so the blank count is taken off before finding
            // the footer row.
            int footerCell = afterInner - fillerCells();
            FullWidthLayout row = footerRows.get(footerCell / columns());
            return footerCell % columns() == 0 ? row : new SpacerView(getContext(), row);
        }
    }
}
