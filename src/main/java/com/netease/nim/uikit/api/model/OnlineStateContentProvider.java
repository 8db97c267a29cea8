package com.netease.nim.uikit.api.model;

/**
 * The online-state text the kit shows beside a contact.
 */
public interface OnlineStateContentProvider {
    /** Short text for lists, e.g. "在线". */
    String getSimpleDisplay(String account);

    /** Longer text for a chat's title bar. */
    String getDetailDisplay(String account);
}
