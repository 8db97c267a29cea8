/*
 * setList discards the old thumbnails and builds rows of up to COLUMNS square ImageViews, each
 * sized by the sweet_circle_image_size dimension. Every image's click reports its index to the
 * listener set through setOnItemClickListener. The listener is read at tap time, so it may be set
 * before or after setList.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wealove.chat.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.List;

/**
 * A moment's images in rows of three thumbnails; a tap reports the image's index.
 */
public class MultiImageView extends LinearLayout {
    private static final int COLUMNS = 3;

    public interface OnImageItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnImageItemClickListener listener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnImageItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<SweetCircleImg> imgs) {
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.sweet_circle_image_size);
        // The gap is a twentieth of the cell: 300 px cells get 15 px of right and bottom margin.
        int gap = size / 20;
        LinearLayout row = null;
        for (int i = 0; i < imgs.size(); i++) {
            // A new row starts at every third index, so seven images make rows of 3, 3 and 1, and
            // an empty list leaves no rows.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                addView(row);
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(0, 0, gap, gap);
            row.addView(image, params);
            CommonUtil.loadCenterCropImage(getContext(), imgs.get(i).getUrl(), R.drawable.default_newblogface, image);
            // The index is copied to a final local so each click listener keeps its own position.
            final int position = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }
}
