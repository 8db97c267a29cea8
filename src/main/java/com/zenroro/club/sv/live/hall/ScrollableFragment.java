/*
 * Base for hall pages that can scroll their list back to the top.
 */
package com.zenroro.club.sv.live.hall;

import com.zenroro.club.sv.base.ui.view.BaseFragment;

public abstract class ScrollableFragment extends BaseFragment {

	public abstract void scrollToTop();

}
