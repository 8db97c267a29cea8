/*
 * Builds a static lookup from emoji codes to drawable resources out of two parallel resource
 * arrays and serves drawables by code. init must run before getEmojiDrawable, because the map and
 * Resources are only set there; it also records the screen density.
 */
package com.zenroro.club.sv.bqmm;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.util.Log;

import com.wealove.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmojiManager {

    private static Resources resources; //res 资源

    private static List<EmojiItem> emojiList; //集合


    private static Map<Integer, EmojiItem> emojiMap;


    public static void init(Context context) {
        emojiMap = new HashMap<>();
        emojiList = new ArrayList<>();
        resources = context.getResources();
        int[] coderArray = resources.getIntArray(R.array.emoji_code); //emoji code 数组
        TypedArray imageArray = resources.obtainTypedArray(R.array.emoji_res); //图像 res 数组
        // The arrays are paired by index, so a length mismatch recycles the TypedArray and aborts
        // init with an exception.
        if (coderArray.length == imageArray.length()) {  // 长度一致后再初始化，否则抛出异常错误，应该在开发测试阶段发现
            // Starts at -1 and pre-increments, so it visits indexes 0 through length minus 1.
            for (int i = -1; ++i < coderArray.length; ) {
                EmojiItem emojiItem = new EmojiItem(coderArray[i], imageArray.getResourceId(i, -1));
                // A repeated code keeps its last item in the map, while the list holds every item.
                emojiMap.put(coderArray[i], emojiItem);
                emojiList.add(emojiItem);
            }
            imageArray.recycle();
        } else {
            imageArray.recycle();
            throw new RuntimeException("Emoji resource init fail.");
        }

        density = context.getResources().getDisplayMetrics().density;
        Log.d("SystemUtils", "density:"+ density);

    }

    public static class EmojiSpan extends ReplacementSpan {


        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return 0;

        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {


        }

        /**
         * Returns null for any code init did not load.
         */
        public static Drawable getEmojiDrawable(int code) {
            if (emojiMap.containsKey(code)) {
                return resources.getDrawable(emojiMap.get(code).getResId());

            } else {
                return null;
            }
        }
    }

    private static float density;

}
