/*
 * Shows a full-width popup, as tall as its content, holding the BeautyControlView from
 * pw_room_beauty over a translucent dark backdrop, with the FlowerAnimBottom animation style.
 * bindBeautyManager must be called after construction to hand the control view the renderer's face
 * beauty manager; the constructor alone passes it none.
 */
package com.zenroro.club.sv.beauty.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.faceunity.nama.ui.BeautyControlView;
import com.wealove.chat.R;

import face.beauty.render.BeautyRenderer;

public class BeautyPopupWindow extends PopupWindow {

    private BeautyControlView beautyView;
    public BeautyPopupWindow(Context context){
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pw_room_beauty, null);
        bindViews(view);

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable, with the background drawable set below, lets a tap outside the popup or
        // the back key dismiss it.
        setFocusable(true);
        // The 0xb0 alpha is 176 of 255, about 69 percent opaque black.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    private void bindViews(View view) {
        beautyView = view.findViewById(R.id.fu_view);
    }

    public void bindBeautyManager(BeautyRenderer beautyManager) {
        beautyView.setFaceBeautyManager(beautyManager.getFaceBeautyManager());
    }


}
