/*
 * Runs at most one polling thread per chat. Every frequency milliseconds the thread loads up to
 * SIZE messages after the manager's current next cursor and reports how many arrived. The poller
 * field is both the running flag and the thread's identity, so a thread keeps going only while it
 * is still the current poller.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Polls the server for a chat's new messages on its own thread until stopped.
 */
public class RealtimeChatting {

	public static interface NewMessageReceiver {
		/**
		 * Called on the polling thread when a poll added messages.
		 */
		void onNewMessage(int count);
	}

	static final String TAG = "RealtimeChatting";
	static final int SIZE = 20;
	final ChattingMessageManager manager;
	final String userId;
	volatile Thread poller;

	public RealtimeChatting(ChattingMessageManager manager, String userId) {
		this.manager = manager;
		this.userId = userId;
	}

	public synchronized void start(final long frequency, final NewMessageReceiver receiver) {
		// Stopping first ends any earlier thread before the new one is set.
		stop();
		poller = new Thread(TAG) {
			@Override
			public void run() {
				while (poller == this) {
					try {
						Thread.sleep(frequency);
						ChattingMessages messages = manager.getChattingMessages();
						int count = manager.load(userId, messages == null ? null : messages.getNext(), SIZE);
						// Rechecking after the load drops results that arrive after stop or after
						// a newer start.
						if (count > 0 && poller == this) {
							receiver.onNewMessage(count);
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						// Any other failure is logged, and the loop tries again after the next
						// sleep.
						Log.d(TAG, "poll failed: " + e);
					}
				}
			}
		};
		poller.start();
	}

	public synchronized void stop() {
		Thread running = poller;
		// Clearing before interrupting makes the loop exit even when the interrupt lands outside
		// sleep and never surfaces as InterruptedException.
		poller = null;
		if (running != null) {
			running.interrupt();
		}
	}

	public boolean isRunning() {
		return poller != null;
	}
}
