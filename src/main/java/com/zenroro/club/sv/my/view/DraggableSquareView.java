package com.zenroro.club.sv.my.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.wealove.chat.R;
import com.zenroro.club.sv.bean.http.my.UserPhotoResponse;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;

import java.io.File;

/**
 * The six album slots of the edit screen, three to a row. A tap on a slot offers the camera and
 * the gallery (and, on a photo, deleting it); the host EditUserAlbumActivity takes the picture and
 * hands it back with setPhoto. A long press on a photo drags it onto another slot, and the two
 * slots swap.
 */
public class DraggableSquareView extends GridLayout {
    private static final int SLOTS = 6;

    public interface PhotoSortListener {
        void onPhotoRemoved(int index);

        void onPhotoSwapped(int firstIndex, int secondIndex);
    }

    private final UserPhotoResponse.UserPhoto[] photos = new UserPhotoResponse.UserPhoto[SLOTS];
    private final ImageView[] slots = new ImageView[SLOTS];
    private PhotoSortListener listener;

    public DraggableSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
        int margin = ScreenUtil.dip2px(4);
        int size = (getResources().getDisplayMetrics().widthPixels - ScreenUtil.dip2px(24)) / 3 - 2 * margin;
        for (int i = 0; i < SLOTS; i++) {
            final int index = i;
            ImageView slot = new ImageView(context);
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            slot.setImageResource(R.drawable.album_slot_add);
            slot.setOnClickListener(v -> choose(index));
            slot.setOnLongClickListener(v -> photos[index] != null
                    && v.startDragAndDrop(null, new View.DragShadowBuilder(v), index, 0));
            slot.setOnDragListener((v, event) -> {
                if (event.getAction() == DragEvent.ACTION_DROP) {
                    swap((Integer) event.getLocalState(), index);
                }
                return true;
            });
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            slots[i] = slot;
            addView(slot, params);
        }
    }

    public void setOnPhotoSortListener(PhotoSortListener listener) {
        this.listener = listener;
    }

    /**
     * Puts a photo into the slot at index when isModify (a replacement) or when that slot is
     * empty; otherwise into the first empty slot. With all six full a new photo is dropped.
     */
    public void setPhoto(int index, UserPhotoResponse.UserPhoto photo, boolean isModify) {
        int target = index;
        if (!isModify && photos[index] != null) {
            target = -1;
            for (int i = SLOTS - 1; i >= 0; i--) {
                if (photos[i] == null) {
                    target = i;
                }
            }
            if (target < 0) {
                return;
            }
        }
        photos[target] = photo;
        show(target);
    }

    private void show(int index) {
        UserPhotoResponse.UserPhoto photo = photos[index];
        if (photo == null) {
            slots[index].setImageResource(R.drawable.album_slot_add);
            return;
        }
        Object source = photo.getPid() == -1 ? new File(photo.getImg_url()) : photo.getImg_url();
        Glide.with(getContext()).load(source).placeholder(R.drawable.album_slot_photo)
                .error(R.drawable.album_slot_photo).into(slots[index]);
    }

    private void choose(final int index) {
        final EditUserAlbumActivity host = (EditUserAlbumActivity) getContext();
        final boolean hasPhoto = photos[index] != null;
        String[] items = hasPhoto ? new String[]{"拍照", "从相册选择", "删除"} : new String[]{"拍照", "从相册选择"};
        new AlertDialog.Builder(host).setItems(items, (dialog, which) -> {
            if (which == 0) {
                host.requestCameraPhoto(index, hasPhoto, photos[index]);
            } else if (which == 1) {
                host.requestGalleryPhoto(index, hasPhoto, photos[index]);
            } else {
                photos[index] = null;
                show(index);
                if (listener != null) {
                    listener.onPhotoRemoved(index);
                }
            }
        }).show();
    }

    private void swap(int from, int to) {
        if (from == to) {
            return;
        }
        UserPhotoResponse.UserPhoto moved = photos[from];
        photos[from] = photos[to];
        photos[to] = moved;
        show(from);
        show(to);
        if (listener != null) {
            listener.onPhotoSwapped(from, to);
        }
    }
}
