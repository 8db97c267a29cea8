/*
 * Process-wide holder of the most recently constructed DropCover: each cover passes itself to init
 * from its constructor, replacing whatever cover was held before.
 */
package com.netease.nim.uikit.common.ui.drop;

/**
 * Keeps the screen's drop cover (DropCover), or none.
 */
public class DropManager {
    private static final DropManager instance = new DropManager();
    private DropCover dropCover;

    public static DropManager getInstance() {
        return instance;
    }

    void init(DropCover cover) {
        dropCover = cover;
    }

    public DropCover getDropCover() {
        return dropCover;
    }
}
