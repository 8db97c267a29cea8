/*
 * Plays flash animations on a FlashView from a background thread, one path at a time. Callers hand
 * a path to setPath. The thread started by start() polls pendingPath, takes and clears it, then
 * reloads and plays it. At each loop end it stops the view and notifies the OnLoopEndListener.
 * stop() tells the thread to exit and releases the view's bitmap.
 */
package com.zenroro.club.sv.room.chat;

import android.text.TextUtils;

import com.flashanimation.view.FlashView;
import com.flashanimation.view.FlashDataParser;

import java.lang.ref.WeakReference;

public class FlashAnimController {


	/**
	 * Holds the controller weakly so the polling thread does not keep it alive and ends once it is
	 * collected; running is volatile because stop() clears it from another thread.
	 */
	private static class FlashAnimThread extends Thread {
		private WeakReference<FlashAnimController> wf;
		private volatile boolean running = true;

		FlashAnimThread(FlashAnimController controller) {
			wf = new WeakReference<>(controller);
		}

		private void playAnimation(String path) {
			if (wf == null
					|| wf.get() == null
					|| wf.get().flashView == null) {
				return;
			}
			wf.get().flashView.reload(path, "flashAnims");
			wf.get().flashView.play(path, 0);
			wf.get().flashView.setEventCallback(new FlashDataParser.IFlashViewEventCallback() {
				   @Override
				   public void onEvent(FlashDataParser.FlashViewEvent event, FlashDataParser.FlashViewEventData type) {
					   // Only the one-loop-end event is acted on, so the view is stopped after its
					   // first loop and the listener is told.
					   if (event == FlashDataParser.FlashViewEvent.ONELOOPEND) {
					   	if (wf.get().flashView != null) {
							wf.get().flashView.stop();
						}
						if (wf.get().messageController != null) {
					   		wf.get().messageController.onAnimationLoopEnd();
						}
					   }
				   }
			   }
			);
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			while (true) {
				if (!running || wf == null || wf.get() == null) {
					return;
				}
				// pendingPath is volatile, so a value written by setPath on another thread is seen
				// here; it is cleared before playing so the next pass does not play it again.
				final String path = wf.get().pendingPath;
				if (!TextUtils.isEmpty(path)) {
					wf.get().pendingPath = null;
					playAnimation(path);
				}
			}

		}
	}
	private FlashView flashView;
	private OnLoopEndListener messageController;
	private volatile String pendingPath;
	private FlashAnimThread animThread = null;

	public FlashAnimController(FlashView flashView, OnLoopEndListener controller) {
		this.flashView = flashView;
		this.messageController = controller;
	}

	/**
	 * A second call while a thread exists does nothing; after stop() nulls animThread, start
	 * creates a fresh thread.
	 */
	public void start() {
		if (this.animThread == null) {
			this.animThread = new FlashAnimThread(this);
			this.animThread.start();
		}
	}

	/**
	 * False without a view. Otherwise true when a path is waiting or flashView.isPlaying() returns true.
	 */
	public boolean isReady() {
		if (flashView == null || (TextUtils.isEmpty(pendingPath) && !flashView.isPlaying()) ) {
			return false;
		}
		return true;
	}

	/**
	 * The listener is cleared before the view is touched, so a loop ending during teardown is not
	 * reported. Exceptions from clearBitmap() are swallowed so stop always finishes.
	 */
	public void stop() {
		if (animThread != null) {
			animThread.setRunning(false);
		}
		animThread = null;
		messageController = null;
		if (flashView != null) {
			flashView.stop();
			try {
				flashView.clearBitmap();
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * A second call before the thread polls replaces the first path, so only the latest one plays.
	 */
	public void setPath(String path) {
		pendingPath = path;
	}

	public interface OnLoopEndListener {
		void onAnimationLoopEnd();
	}
}
