package com.zenroro.club.sv.message.session.action;

import com.netease.nim.uikit.business.session.actions.BaseAction;

/**
 * An input-panel action of the app's own (not the kit's); group sending keeps these and picture
 * actions only.
 */
public abstract class CustomAction extends BaseAction {
    protected CustomAction(int titleId) {
        super(titleId);
    }
}
