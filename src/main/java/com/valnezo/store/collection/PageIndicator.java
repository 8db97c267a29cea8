/*
 * Draws one dot per page in a row and colours the current page's dot darker. When the width is too
 * small for separated dots, it draws a line instead, with a single dot sliding along it.
 * setPageCount recomputes the preferred width and requests layout, while setCurrentPage only
 * redraws.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.valnezo.sdk.common.DisplayUtil;

public class PageIndicator extends View {
  private final Paint inactivePaint = new Paint();
  private final Paint activePaint   = new Paint();

  private int pageCount   = 1;
  private int currentPage = 0;
  private int contentWidth = 0;

  private final float dotSize;
  private final float dotSpacing;

  public PageIndicator(Context context) {
    super(context);

    dotSize = DisplayUtil.dpToPxFloat(context, 8);
    dotSpacing = DisplayUtil.dpToPxFloat(context, 10);

    inactivePaint.setColor(0xffe6e6e6);
    inactivePaint.setStyle(Paint.Style.FILL);
    // Stroke width sets the thickness of the line drawn in the compressed mode.
    inactivePaint.setStrokeWidth(DisplayUtil.dpToPxFloat(context, 1));

    activePaint.setColor(0xff959595);
    activePaint.setStyle(Paint.Style.FILL);
  }

  public void setPageCount(int pageCount) {
    this.pageCount = pageCount;

    computeWidth();
    requestLayout();
  }

  public void setCurrentPage(int pageIndex) {
    this.currentPage = pageIndex;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Spreads the dots so the first and last touch the view's edges; e.g. width 90, 8px dots and 5
    // pages give spacing (90 - 40) / 4 = 12.5 and a step of 20.5. With one page the divisor is
    // clamped to 1.
    float spacing = (getWidth() - dotSize * pageCount) / Math.max(pageCount - 1, 1);
    float tick = dotSize + spacing;
    float radius = dotSize / 2;

    // Separate dots are drawn only while the step exceeds 1.5 dot widths, that is, while the gap
    // is more than half a dot.
    if (tick > dotSize * 1.5) {
      for (int i = 0; i < pageCount; i++) {
        canvas.drawCircle(radius + i * tick, radius, radius,
            i == currentPage ? activePaint : inactivePaint);
      }
    } else {
      canvas.drawLine(radius, radius, getWidth() - radius, radius, inactivePaint);

      radius = dotSize / 2;
      // The active dot moves from the left end at page 0 to the right end at the last page.
      tick = (getWidth() - dotSize) / Math.max(pageCount - 1, 1);
      canvas.drawCircle(radius + tick * currentPage, radius, radius, activePaint);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Uses the content width unless the parent offers less; the height is one dot.
    setMeasuredDimension(width < contentWidth ? width : Math.round(contentWidth),
        Math.round(dotSize));
  }

  private void computeWidth() {
    // n dots with n - 1 gaps; e.g. 5 pages with 8px dots and 10px gaps give 5 * 18 - 10 = 80.
    contentWidth = Math.round(pageCount * (dotSize + dotSpacing) - dotSpacing);
  }
}
