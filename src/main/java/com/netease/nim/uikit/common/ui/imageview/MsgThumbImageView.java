/*
 * An AppCompatImageView that adds no behaviour of its own; its only constructor forwards the
 * context and XML attributes to the superclass.
 */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The picture of an image message. */
public class MsgThumbImageView extends AppCompatImageView {
    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
