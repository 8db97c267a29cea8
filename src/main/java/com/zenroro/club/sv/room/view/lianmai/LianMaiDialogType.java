package com.zenroro.club.sv.room.view.lianmai;

/**
 * The four link-mic notices: ask to apply, waiting for the anchor, accepted and refused.
 */
public enum LianMaiDialogType {
    Apply, Wait, Accept, Refuse
}
