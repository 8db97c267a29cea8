/*
 * Shows the user's collection in a pager. refresh reloads the cells from CollectionEntries, splits
 * them into pages of eight by offset, and installs a fresh adapter whose pages are
 * CollectionPanels. The dot indicator is reset to the new page count, and the listener added in
 * the constructor keeps it on the selected page after that.
 */
package com.ixdetec.bqmmsdk.collection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;
import com.valnezo.core.campaign.config.model.Campaign;
import com.valnezo.feed.model.AdContent;
import com.valnezo.sdk.common.KeyboardAd;
import com.valnezo.store.collection.CollectionPanel;
import com.valnezo.store.ui.layout.RecommendPagerLayout;

import java.util.ArrayList;

/**
 * The collection keyboard: the collection's cells eight to a page (CollectionPanel), with the page
 * dots under them. A page is a run of cells from its offset, or a keyboard ad or campaign banner.
 */
public class CollectionPager extends RecommendPagerLayout {
    /**
     * refresh only fills offset; the ad and campaign fields stay null on the pages it makes.
     */
    public static class Page {
        public Integer offset;
        public KeyboardAd keyboardAd;
        public Campaign campaign;
        public AdContent adContent;
    }

    private ArrayList<CollectionEntries.Entry> entries = new ArrayList<>();
    private final ArrayList<Page> pages = new ArrayList<>();

    public CollectionPager(Context context) {
        super(context);
        // Added once here, so each new adapter from refresh needs no listener of its own.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentPage(position);
            }
        });
    }

    /** Shows the collection as it is now (CollectionEntries.load). */
    public void refresh() {
        entries = CollectionEntries.load();
        pages.clear();
        // Offsets step by eight: the settings cell plus 17 items make 18 entries, giving offsets
        // 0, 8 and 16, which is three pages with two cells on the last. load always adds the
        // settings cell, so there is always at least one page.
        for (int offset = 0; offset < entries.size(); offset += 8) {
            Page page = new Page();
            page.offset = offset;
            pages.add(page);
        }
        // A new adapter on every refresh, so every page is rebuilt from the entries just loaded.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CollectionPanel panel = new CollectionPanel(getContext());
                // The panel gets both whole lists and its position rather than a ready-made slice
                // of cells.
                panel.setPageItems(entries, pages, position);
                container.addView(panel);
                return panel;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its panel, so a view matches only its own panel.
                return view == object;
            }
        });
        // Must follow the rebuild so the dot count equals the adapter's page count.
        indicator.setPageCount(pages.size());
        indicator.setCurrentPage(0);
    }
}
