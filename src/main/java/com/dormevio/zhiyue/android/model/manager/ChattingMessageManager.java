/*
 * Keeps one chat task's messages for the app. load fills memory from the saved file on first use,
 * then merges a server page by id. addMessage adds a local message without a fetch. post sends a
 * message and answers the server's copy without holding it, and flush writes the held list back to
 * the file. load and addMessage are synchronized on the manager, so their changes never
 * interleave.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The messages of one chat task: held in memory, saved to a JSON file under the app's files.
 */
public class ChattingMessageManager {

	final ZhiyueApi api;
	final SystemManager systemManager;
	final String userId;
	final String taskId;
	/**
	 * Null until load or addMessage first runs; after that only its list changes, never the holder
	 * itself.
	 */
	ChattingMessages chattingMessages;

	public ChattingMessageManager(ZhiyueApi api, SystemManager systemManager, String userId, String taskId) {
		this.api = api;
		this.systemManager = systemManager;
		this.userId = userId;
		this.taskId = taskId;
	}

	/**
	 * Null until loaded.
	 */
	public ChattingMessages getChattingMessages() {
		return chattingMessages;
	}

	public File getImageDir() {
		return systemManager.getAppImageDir();
	}

	/**
	 * With memory empty the saved messages are read back first. Then up to size messages after
	 * next are fetched, and those whose id is not held yet are appended.
	 * 
	 * @return the number of messages added
	 */
	public synchronized int load(String userId, String next, int size)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		if (chattingMessages == null) {
			// The file and the query use the userId passed to this method, while post uses the one
			// given at construction.
			File file = file(userId);
			chattingMessages = file.exists()
					? new ChattingMessages(ZhiyueApi.MAPPER.readValue(file, MpMessageListBvo.class))
					: new ChattingMessages();
		}
		MpMessageListBvo fetched = api.queryMessages(userId, taskId, next, size);
		int added = 0;
		// For held ids 1, 2, 3 and a page with 3 and 4, only 4 is appended and 1 is returned. A
		// page with no messages adds none.
		if (fetched.getMessages() != null) {
			for (MpMessageBvo bvo : fetched.getMessages()) {
				if (!holds(bvo.getId())) {
					chattingMessages.getMessages().add(new ChattingMessage(bvo));
					added++;
				}
			}
		}
		// A blank cursor keeps the one already held, so the next call still starts after the last
		// known page.
		if (StringUtils.isNotBlank(fetched.getNext())) {
			chattingMessages.setNext(fetched.getNext());
		}
		return added;
	}

	private boolean holds(long id) {
		// A linear scan over the held messages, so each page costs held times fetched comparisons.
		for (ChattingMessage message : chattingMessages.getMessages()) {
			if (message.getId() == id) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addMessage(ChattingMessage message) {
		if (chattingMessages == null) {
			chattingMessages = new ChattingMessages();
		}
		// No id check here, unlike in load.
		chattingMessages.getMessages().add(message);
	}

	/**
	 * Sends the message's body and answers the message as the server stored it.
	 */
	public ChattingMessage post(ChattingMessage message, byte[] body)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return new ChattingMessage(api.postMessage(userId, message.getTaskid(), message.getType(),
				message.getSecond(), body));
	}

	public void flush(String userId) throws IOException {
		ChattingMessages messages = chattingMessages;
		// Nothing is written while no messages have been loaded or added.
		if (messages == null) {
			return;
		}
		MpMessageListBvo listBvo = new MpMessageListBvo();
		List<MpMessageBvo> bvos = new ArrayList<MpMessageBvo>();
		for (ChattingMessage message : messages.getMessages()) {
			bvos.add(message.toBvo());
		}
		listBvo.setMessages(bvos);
		listBvo.setNext(messages.getNext());
		ZhiyueApi.MAPPER.writeValue(file(userId), listBvo);
	}

	private File file(String userId) {
		return new File(systemManager.getAppDataDir(), "chatting_" + userId + "_" + taskId + ".json");
	}
}
