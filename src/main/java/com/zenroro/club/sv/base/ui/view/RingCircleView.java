/*
 * Draws three concentric circles centred at half the view's width: a black inner disc, a black
 * band around it, and an outer band in rag_color that widens step by step while fading, then
 * restarts. While the view is attached, RingAnimator advances the band, redraws and reposts itself
 * every 250 ms through a Handler that handles no messages.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.wealove.chat.R;

public class RingCircleView extends View {
	private final Context context;

	private int frameDelayMs = 250;
	private int ringStep = 2;
	private int centerX;
	private int innerRadius;
	private int ringStart;
	private int ringEnd;
	private int ringRadius;
	private int ringAlpha;
	private boolean sizeReady;

	protected boolean running = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	// 用于画笔
	private final Paint paint;
	private RingAnimator ticker;

	public RingCircleView(Context context) {
		this(context, null);
	}

	public RingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		ticker = new RingAnimator();

	}

	/**
	 * With width 200: start 60, end 100, step 10, so radii run 60, 70, 80, 90, then back to 60; at
	 * 80 alpha is 255 - 20*255/40 = 128.
	 */
	private void advanceRing() {
		ringRadius = ringRadius + ringStep;
		if (ringRadius >= ringEnd)
			ringRadius = ringStart;
		
		if(ringEnd == ringStart)
			ringAlpha = 255;
		else
			ringAlpha = 255 - (ringRadius - ringStart) * 255 / (ringEnd - ringStart);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Sizes come from the width alone and only on the first draw; ringStep is replaced by a
		// tenth of the half-width.
		if (!sizeReady) {
			centerX = getWidth() / 2;
			innerRadius =  centerX / 5;
			ringStart = centerX / 5 * 3;
			ringEnd = centerX;
			ringRadius = ringStart;
			sizeReady = true;
			ringStep = centerX / 10;
		}

		int inner = innerRadius;
		int middle = ringStart - inner;
		int outer = ringRadius - ringStart;
		
		paint.setColor(context.getResources().getColor(R.color.black));
		// A stroked circle covers its radius plus or minus half the stroke width, so stroke
		// inner+1 at radius inner/2 fills solid out to about innerRadius.
		paint.setStrokeWidth(inner + 1);
		paint.setAlpha(255);
		canvas.drawCircle(centerX, centerX, inner / 2, paint);
		
		paint.setColor(context.getResources().getColor(R.color.black));
		paint.setStrokeWidth(middle);
		paint.setAlpha(255);
		canvas.drawCircle(centerX, centerX, inner  + middle / 2, paint);
		
		paint.setColor(context.getResources().getColor(R.color.rag_color));
		paint.setStrokeWidth(outer);
		paint.setAlpha(ringAlpha);
		canvas.drawCircle(centerX, centerX, inner + middle + outer / 2, paint);

		super.onDraw(canvas);
	}

	private class RingAnimator implements Runnable {
		@Override
		public void run() {
			advanceRing();
			invalidate();
			// Detaching clears running and removes the pending post, which ends the chain.
			if (running) {
				handler.postDelayed(ticker, frameDelayMs);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		running = true;
		handler.removeCallbacks(ticker);
		handler.postDelayed(ticker, frameDelayMs);
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		handler.removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

}
