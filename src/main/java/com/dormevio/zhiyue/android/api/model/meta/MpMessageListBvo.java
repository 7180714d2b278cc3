/*
 * A page of chat messages with the cursor for the next page, in the form the API answers and the
 * chat files store it.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class MpMessageListBvo {

	private List<MpMessageBvo> messages;
	private String next;

	public List<MpMessageBvo> getMessages() {
		return messages;
	}

	public void setMessages(List<MpMessageBvo> messages) {
		this.messages = messages;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
