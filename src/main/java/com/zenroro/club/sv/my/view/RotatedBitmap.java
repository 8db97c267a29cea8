/*
 * Pairs a bitmap with a rotation in degrees, and from the two derives the size the bitmap takes up
 * once rotated and a Matrix that draws it that way.
 */
package com.zenroro.club.sv.my.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 带旋转角度的bitmap对象
 */
public class RotatedBitmap {
    private Bitmap bitmap;
    private int rotation;

    public RotatedBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        // Java's remainder keeps the sign: 450 becomes 90, and -90 stays -90.
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getDisplayHeight() {
        if (bitmap == null)
            return 0;

        if (isSideways())
            return bitmap.getWidth();
        else
            return bitmap.getHeight();
    }

    /**
     * 把原始bitmap绕中心旋转并移到显示区域中心的矩阵，不是旋转ImageView
     */
    public Matrix getRotationMatrix() {
        Matrix m = new Matrix();
        if (bitmap != null && rotation != 0) {
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            // Example: a 100x50 bitmap at 90 degrees has its center moved to the origin and is
            // rotated, then moved to (25, 50), the center of its 50x100 display box.
            m.postRotate(rotation);
            m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }
        return m;
    }

    public int getRotation() {
        return rotation;
    }

    public int getDisplayWidth() {
        if (bitmap == null)
            return 0;
        if (isSideways())
            return bitmap.getHeight();
        else
            return bitmap.getWidth();
    }

    public boolean isSideways() {
        // Counts whole quarter turns by integer division: 90, 270 and -90 swap width and height,
        // while 0 and 180 do not.
        return (rotation / 90) % 2 != 0;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
