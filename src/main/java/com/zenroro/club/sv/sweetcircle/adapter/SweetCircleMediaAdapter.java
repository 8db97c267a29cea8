/*
 * The caller supplies the list of picked LocalMedia, the pick limit and two callbacks. Index
 * list.size() is then an add cell that calls AddMediaListener, and every lower index is a
 * thumbnail that reports taps through OnItemClickListener. Neither setter notifies the adapter, so
 * the caller refreshes it after changing the list or the limit.
 */
package com.zenroro.club.sv.sweetcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.entity.LocalMedia;
import com.wealove.chat.R;
import com.zenroro.club.sv.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked images or video of a moment being written, then an add cell while fewer than
 * maxSelectNum are picked.
 */
public class SweetCircleMediaAdapter extends RecyclerView.Adapter<SweetCircleMediaAdapter.MediaHolder> {

    public interface AddMediaListener {
        void onAddClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final Context context;
    private final AddMediaListener addMediaListener;
    private List<LocalMedia> list = new ArrayList<>();
    private int maxSelectNum;
    private OnItemClickListener onItemClickListener;

    public SweetCircleMediaAdapter(Context context, AddMediaListener addMediaListener) {
        this.context = context;
        this.addMediaListener = addMediaListener;
    }

    public void setList(List<LocalMedia> list) {
        // Keeps the caller's list object itself rather than a copy. It must not be null, since
        // getItemCount reads its size.
        this.list = list;
    }

    public void setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra cell appears while below the limit. With maxSelectNum 9 and 3 picks there are
        // 4 cells, with the add cell at index 3. With 9 picks there are 9 cells and no add cell.
        // Before setMaxSelectNum the limit is 0, so no add cell appears.
        return list.size() < maxSelectNum ? list.size() + 1 : list.size();
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(context).inflate(R.layout.sweet_circle_media_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MediaHolder holder, int position) {
        if (position == list.size()) {
            // Holders move between thumbnails and the add cell, so each branch sets the play mark
            // and its own click listener.
            holder.playView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.sweet_circle_media_add);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addMediaListener.onAddClick();
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // The play mark shows when the picture type starts with "video", as "video/mp4" does; a
        // null type counts as an image.
        holder.playView.setVisibility(media.getPictureType() != null && media.getPictureType().startsWith("video") ? View.VISIBLE : View.GONE);
        CommonUtil.loadCenterCropImage(context, media.getPath(), R.drawable.default_newblogface, holder.imageView);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it stays right after items are added or
                    // removed without this holder being rebound.
                    onItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final View playView;

        MediaHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.sweet_circle_media_image);
            playView = view.findViewById(R.id.sweet_circle_media_play);
        }
    }
}
