/*
 * Holds a chat's ChattingMessage list and cursor, built either empty or from a saved or fetched
 * MpMessageListBvo by wrapping each entry.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages of one chat with the cursor of the last load. The list is safe to read while the
 * poller or a flush works on another thread.
 */
public class ChattingMessages {

	/**
	 * Final and never replaced, so a caller holding the list sees later additions; each add copies
	 * the backing array.
	 */
	private final List<ChattingMessage> messages = new CopyOnWriteArrayList<ChattingMessage>();
	private String next;

	public ChattingMessages() {
	}

	public ChattingMessages(MpMessageListBvo listBvo) {
		if (listBvo.getMessages() != null) {
			for (MpMessageBvo bvo : listBvo.getMessages()) {
				messages.add(new ChattingMessage(bvo));
			}
		}
		// Copied even when null, so a page without a cursor leaves next null.
		this.next = listBvo.getNext();
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
