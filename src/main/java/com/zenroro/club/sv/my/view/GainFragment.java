/*
 * Wallet record list of income: recordType returns "get", and newInstance hands position and
 * header height to withArguments.
 */
package com.zenroro.club.sv.my.view;

import androidx.fragment.app.Fragment;

/** 钱包记录列表，请求 type 为 get */
public class GainFragment extends AllRecordFragment {

    public static Fragment newInstance(int position, int headerHeight) {
        return withArguments(new GainFragment(), position, headerHeight);
    }

    @Override
    protected String recordType() {
        return "get";
    }
}
