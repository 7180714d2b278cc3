/*
 * Loads a chat once in the background: manager.load fetches up to size messages after next for the
 * user and returns how many it added. onPostExecute then passes the manager's whole message set to
 * the callback, or null with the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * The first load of a chat: the saved messages, then those after next from the server.
 */
public class ChattingMessageStartup extends AsyncTask<Void, Void, Exception> {

	public static interface Callback {
		/**
		 * messages is null when the load failed; flushedSize is the number of messages it added.
		 */
		void handle(ChattingMessages messages, int flushedSize, Exception e);
	}

	final ChattingMessageManager manager;
	final String next;
	final int size;
	final String userId;
	Callback callback;
	int added;

	public ChattingMessageStartup(ChattingMessageManager manager, String next, int size, String userId) {
		this.manager = manager;
		this.next = next;
		this.size = size;
		this.userId = userId;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			// Stays 0 when load throws, so a failed run reports no added messages.
			added = manager.load(userId, next, size);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
	}

	@Override
	protected void onPostExecute(Exception e) {
		// With no callback set, the result is dropped.
		if (callback != null) {
			callback.handle(e == null ? manager.getChattingMessages() : null, added, e);
		}
	}
}
