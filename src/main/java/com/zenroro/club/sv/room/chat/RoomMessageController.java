/*
 * Batches incoming chat room messages into a RecyclerView so that queued messages refresh the list
 * about every two seconds. addMessage queues most messages in pendingMessages. RefreshThread waits
 * while the queue is empty, then posts what 0 to UiHandler. UiHandler's appendMessage then runs on
 * the UI thread, moves the queue into messages, refreshes the adapter, scrolls if the list was at
 * the bottom and notifies the thread. Both threads lock on the RefreshThread object. loadHistory
 * must run first, since it attaches the adapter and starts the thread; stopRefresh ends the
 * thread, and onResume and onPause decide whether scrolling happens at once.
 */
package com.zenroro.club.sv.room.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import com.zenroro.club.sv.base.ui.view.lrecyclerview.ScrollSpeedLinearLayoutManger;
import com.zenroro.club.sv.common.utils.LogUtil2;
import com.zenroro.club.sv.data.cache.DeviceInfo;
import com.zenroro.club.sv.liveroom.adapter.RoomMessageAdapter;
import com.zenroro.club.sv.room.state.MessageType;
import com.zenroro.club.sv.room.state.RoomState;
import com.zenroro.club.sv.room.view.RoomEventView;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.wealove.chat.R;

import rich.text.view.click.OnTextClickListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

/**
 * 聊天消息控制器
 */
public class RoomMessageController {

	/**
	 * Created as a field with no Looper argument, so it binds to the Looper of the thread that
	 * builds the controller; that thread must be the UI thread for appendMessage's view calls.
	 * Code 0 is the only message handled.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<RoomMessageController> wf;
		UiHandler(RoomMessageController controller) {
			wf = new WeakReference<>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A null argument tells appendMessage to flush the whole pending queue.
				wf.get().appendMessage(null);
				break;

			default:
				break;
			}
		}
	}

	private static class RefreshThread extends Thread {
		private WeakReference<RoomMessageController> wf;
		private boolean running = true;
		private UiHandler uiHandler;

		RefreshThread(RoomMessageController controller, UiHandler handler) {
			wf = new WeakReference<>(controller);
			uiHandler = handler;
		}

		public boolean isRunning() {
			return running;
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

		@Override
		public void run() {
			while (true) {
				if (!running || wf.get() == null) {
					return;
				}
				// The size is checked again inside the lock because addMessage may enqueue between
				// this test and the wait; its add and notify also hold the lock, so no wake-up is
				// lost.
				if (wf.get().pendingMessages.size() == 0) {
					try {
						synchronized (this) {
							if (running && wf.get().pendingMessages.size() == 0) {
								this.wait();
							}
						}
					} catch (InterruptedException e) {
						LogUtil2.getInstance().error(e);
					}
				} else if (uiHandler != null) {
					try {
						synchronized (this) {
							if (running) {
								// Posts the flush to the UI thread, then waits on this object
								// until appendMessage, which locks the same object, has moved the
								// queue and calls notify.
								uiHandler.sendEmptyMessage(0);
								this.wait();
							}
						}
					} catch (InterruptedException e) {
						LogUtil2.getInstance().error(e);
					}
				}
				long curTime = System.currentTimeMillis();

				// keep at least 2 seconds between two refreshes
				if (curTime - wf.get().lastUpdate < 2000) {
					// Example: lastUpdate 10000 and curTime 10300 give diff -8300, so the sleep is
					// -8300 + 10000 = 1700 ms, ending 2000 ms after the last refresh.
					long diff = 2000 - curTime;
					try {
						Thread.sleep(diff + wf.get().lastUpdate);
					} catch (InterruptedException e) {
						LogUtil2.getInstance().error(e);
					}
				}
			}

		}
	}

	private RoomMessageAdapter adapter;
	private RecyclerView recyclerView;
	private ScrollSpeedLinearLayoutManger layoutManager;

	private RoomEventView roomView;
	private Vector<RoomMsgBean> messages = new Vector<>();
	private long lastUpdate = 0;
	private Context context;
	private final UiHandler uiHandler = new UiHandler(this);
	private Vector<RoomMsgBean> pendingMessages = new Vector<>();
	private RefreshThread refreshThread = null;
	private boolean autoScroll = false;
	private boolean pendingScroll = false;

	public RoomMessageController(WeakReference<Activity> wf, RecyclerView recyclerView, RoomEventView view, OnTextClickListener listener) {
		context = wf.get();
		this.recyclerView = recyclerView;
		layoutManager = new ScrollSpeedLinearLayoutManger(wf.get(), RecyclerView.VERTICAL, false);
		layoutManager.setMessageScrollSpeed();
		recyclerView.setLayoutManager(layoutManager);
		this.roomView = view;

		setupFadingEdge();
		adapter = new RoomMessageAdapter(wf.get(), messages, listener);
	}

	private void setupFadingEdge() {
		if (recyclerView == null) {
			return;
		}
		recyclerView.setVerticalFadingEdgeEnabled(true);
		recyclerView.setFadingEdgeLength(60);
	}

	/**
	 * Runs on the UI thread, either from UiHandler with null to flush the queue or from addMessage
	 * with a single own message. It does nothing unless a refresh thread is running, so such
	 * messages are dropped before loadHistory or after stopRefresh.
	 */
	private void appendMessage(RoomMsgBean msg) {
		if (msg == null && pendingMessages.size() == 0) {
			return;
		}
		if (refreshThread	!= null && refreshThread.isRunning()) {
			synchronized (refreshThread) {
				// The bottom position is measured before new rows are added, so the list follows
				// new messages only if the user had not scrolled up.
				boolean flag = isAtBottom(this.recyclerView);
				if (msg == null) {
					messages.addAll(pendingMessages);
					pendingMessages.clear();
				} else {
					messages.add(msg);
				}

				// keep only the newest 50 messages once the list grows past 150
				if(messages.size() > 150) {
					// Example: 151 messages give a start index of 100, so indices 100 down to 0
					// (101 items) are removed and 50 remain; removing backward keeps the lower
					// indices valid.
					for(int i = messages.size() - 50 -1; i >= 0 ; i--) {
						messages.remove(i);
					}
				}

				// This timestamp drives the thread's two-second wait, and own messages that skip
				// the queue update it too.
				lastUpdate = System.currentTimeMillis();

				LogUtil2.getInstance().debug("notifyDataSetChanged");
				adapter.notifyDataSetChanged();

				scrollToBottomIfNeeded(flag, adapter.getMessageCount() - 1);

				// Wakes the refresh thread whether it is waiting after a post or waiting on an
				// empty queue.
				refreshThread.notify();
			}
		}
	}

	/**
	 * True when the visible extent plus the scroll offset reaches the total range, e.g. 500 + 1500
	 * >= 2000.
	 */
	private boolean isAtBottom(RecyclerView recyclerView) {
		if(recyclerView == null) {
			return false;
		}
		return (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()) >= recyclerView.computeVerticalScrollRange();
	}

	/**
	 * Returns before loadHistory attaches the adapter. While paused, the scroll is only recorded
	 * in pendingScroll, and onResume later jumps there without animation.
	 */
	private void scrollToBottomIfNeeded(boolean shouldScroll, int lastIndex) {
		if (shouldScroll) {
			if(recyclerView.getAdapter() == null) {
				return;
			}
			if (autoScroll) {
				recyclerView.smoothScrollToPosition(lastIndex);
			} else if (!pendingScroll) {
				pendingScroll = true;
			}
		}
	}

	/**
	 * The first message is shown at once. Non-gift messages whose uid equals DeviceInfo's
	 * getUid() bypass batching. Others are queued, and they are dropped while no refresh
	 * thread exists.
	 */
	public void addMessage(RoomMsgBean msg) {
		if (messages.size() == 0) {
			messages.add(msg);
			adapter.notifyDataSetChanged();
		} else if (msg.getUid().equals(DeviceInfo.getInstance().getUid() + "") && msg.getType() != MessageType.Gift) {
			appendMessage(msg);
		} else if (refreshThread != null) {
			synchronized (refreshThread) {
				pendingMessages.add(msg);
				refreshThread.notify();
			}
		}
	}

	public void clearMessages() {
		messages.clear();
	}

	public List<RoomMsgBean> getMessages() {
		return messages;
	}

	/**
	 * Copies RoomState's stored messages into the list, then asks RoomState to clear them.
	 * Attaching the adapter here is what lets later scroll calls proceed. An empty history shows
	 * the room system greeting through roomView instead. The refresh thread is created only on the
	 * first call.
	 */
	public void loadHistory() {
		messages.clear();
		messages.addAll(RoomState.getInstance().getRoomMessages());
		RoomState.getInstance().clearRoomMessages();
		recyclerView.setAdapter(adapter);
		if (messages.size() == 0) {
			roomView.showSystemMessage(MessageType.System, "", context.getString(R.string.room_system_title), context.getString(R.string.room_system_msg));
		} else {
			adapter.notifyDataSetChanged();
			recyclerView.scrollToPosition(messages.size() - 1);
		}
		if (refreshThread == null) {
			refreshThread = new RefreshThread(this, uiHandler);
			refreshThread.start();
		}
	}

	/**
	 * Call only after loadHistory, since refreshThread is null before it. The waiting thread is
	 * woken, sees running false and exits.
	 */
	public void stopRefresh() {
		synchronized (refreshThread) {
			refreshThread.setRunning(false);
			refreshThread.notify();
		}
		refreshThread = null;
	}

	/**
	 * A scroll deferred while paused happens here, to the adapter's last position.
	 */
	public void onResume() {
		autoScroll = true;
		if (pendingScroll) {
			pendingScroll = false;
			recyclerView.scrollToPosition(adapter.getMessageCount() - 1);
		}
	}

	public void onPause() {
		autoScroll = false;
	}

}
