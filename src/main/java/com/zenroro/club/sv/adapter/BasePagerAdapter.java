/*
 * Abstract fragment pager adapter base: calls the parent with null and 0, leaves destroyItem
 * empty, and makes subclasses report a per-position page size.
 */
package com.zenroro.club.sv.adapter;

import android.view.ViewGroup;

import com.zenroro.club.sv.my.view.BaseFragmentPagerAdapter;

public abstract class BasePagerAdapter extends BaseFragmentPagerAdapter {

	protected BasePagerAdapter() {
		super(null, 0);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	public abstract int getPageSize(int position);
}
