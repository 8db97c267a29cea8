/*
 * Image view that clips its drawable to a rounded rectangle. onMeasure builds a mask bitmap the
 * size of the view whenever the measured size changes, and setRoundValue rebuilds it with new
 * radii. onDraw draws the drawable with the image matrix into an offscreen layer. It then blends
 * the mask over it with DST_IN so only the pixels inside the rounded rectangle remain. Nothing is
 * drawn until a mask exists.
 */
package com.zenroro.club.sv.base.ui.view.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenroro.club.sv.common.utils.LogUtil2;

/********************************************************************
 类描述：圆角矩形实现
 ********************************************************************/

public class RoundedImageView extends AppCompatImageView {

    private Paint paint;
    /**
     * DST_IN keeps the image already drawn only where the mask has alpha, so the corners outside
     * the rounded rectangle become transparent.
     */
    private Xfermode xfermode;
    private Bitmap roundedBitmap;
    private RectF bitmapRect;
    private int cornerRadiusX;
    private int cornerRadiusY;
    private int lastWidth, lastHeight;

    /**
     * This constructor reads no attributes, so both radii stay 0 until setRoundValue is called.
     */
    public RoundedImageView(Context context) {
        super(context);
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        roundedBitmap = null;
        bitmapRect = new RectF();
        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        roundedBitmap = null;
        bitmapRect = new RectF();
        initPaint();

        TypedArray a = context.obtainStyledAttributes(attrs, com.wealove.chat.R.styleable.RoundedImageView, defStyle, 0);
        // Radii come from the RoundedImageView styleable and default to 10dp converted to pixels,
        // which is 30px at density 3.
        cornerRadiusX = a.getDimensionPixelSize(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        cornerRadiusY = a.getDimensionPixelSize(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
        a.recycle();
    }

    private void createRoundedBitmap(int width, int height) {
        // The old mask is recycled before the new one is made, so a size change does not keep two
        // full-size bitmaps.
        if (roundedBitmap != null && !roundedBitmap.isRecycled()) {
            roundedBitmap.recycle();
            roundedBitmap = null;
        }

        try {
            roundedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.TRANSPARENT);
            RectF rect2 = new RectF(0, 0, width, height);
            // The mask is drawn with the shared anti-aliased paint, so it is opaque inside the
            // rounded rectangle and transparent in the corners.
            canvas.drawRoundRect(rect2, cornerRadiusX, cornerRadiusY, this.paint);
        } catch (OutOfMemoryError e) {
            LogUtil2.getInstance().error(e);
        }

    }

    private void initPaint() {
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
            return;
        // No mask means the view has not yet been measured at a positive size, or creating the
        // mask failed.
        if (roundedBitmap == null) return;

        int layerFlag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layerFlag |= Canvas.ALL_SAVE_FLAG;
        }
        // The offscreen layer limits DST_IN to the image just drawn, instead of also blending with
        // what is already on the view's canvas.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, layerFlag);
        canvas.save();
        final Matrix matrix = getImageMatrix();
        if (matrix != null) {
            canvas.concat(matrix);
        }

        drawable.draw(canvas);
        canvas.restore();
        // Cleared right after use so the shared paint does not carry the mode into later drawing,
        // such as the mask itself.
        paint.setXfermode(xfermode);
        // A null source rectangle uses the whole mask, stretched to bitmapRect, which onMeasure
        // keeps equal to the view size.
        canvas.drawBitmap(roundedBitmap, null, bitmapRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layer);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        bitmapRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // The mask is rebuilt only when the size changes and both sides are positive, so repeated
        // measures at the same size reuse it.
        if (lastWidth != getMeasuredWidth() || lastHeight != getMeasuredHeight()) {
            lastWidth = getMeasuredWidth();
            lastHeight = getMeasuredHeight();

            if (lastWidth > 0 && lastHeight > 0) {
                createRoundedBitmap(lastWidth, lastHeight);
            }
        }
    }

    /**
     * Changes the radii and rebuilds the mask if the view already has a size; otherwise
     * onMeasure builds it with the new radii.
     */
    public void setRoundValue(int roundValue) {
        cornerRadiusX = roundValue;
        cornerRadiusY = roundValue;
        if (lastWidth > 0 && lastHeight > 0) {
            createRoundedBitmap(lastWidth, lastHeight);
        }
        invalidate();
    }
}
