/*
 * Builds a dialog that shows how many items are collected, read once when the dialog is created,
 * and offers to clear them all.
 */
package com.valnezo.store.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.ixdetec.bqmmsdk.ui.recommend.CollectionEntries;

/**
 * The collection keyboard's settings: how many items are collected, and clearing them.
 */
public class CollectionSettingsDialog extends AlertDialog {
    public CollectionSettingsDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title, message and buttons are set before super.onCreate, which builds the dialog's
        // views from them.
        setTitle("收藏设置");
        setMessage("已收藏 " + CollectionEntries.items().size() + " 个表情");
        // The collection is cleared when the button is tapped, and the dialog then closes.
        setButton(BUTTON_POSITIVE, "清空收藏", (dialog, which) -> CollectionEntries.clear());
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> dismiss());
        super.onCreate(savedInstanceState);
    }
}
