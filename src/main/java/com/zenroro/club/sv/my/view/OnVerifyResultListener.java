package com.zenroro.club.sv.my.view;

/**
 * Answer of the real-name check: 1 when the user must verify, 0 otherwise.
 */
public interface OnVerifyResultListener {
    void onResult(int needVerify);
}
