/*
 * Tracks one user's chat tasks and owns a message manager per task, all sharing the user id given
 * here. queryChattingTask replaces the held task list with the server's. grabMessageManager
 * creates a task's manager on first request and returns that same manager afterwards, so the
 * messages it has loaded stay with it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * One user's chat tasks and the message manager of each task.
 */
public class ChattingMessageManagers {

	final ZhiyueApi api;
	final SystemManager systemManager;
	final String userId;
	final Map<String, ChattingMessageManager> messageManagers = new HashMap<String, ChattingMessageManager>();
	List<ChattingTask> chattingTasks;

	public ChattingMessageManagers(ZhiyueApi api, SystemManager systemManager, String userId) {
		this.api = api;
		this.systemManager = systemManager;
		this.userId = userId;
	}

	/**
	 * Null until the tasks are loaded.
	 */
	public List<ChattingTask> getChattingTasks() {
		return chattingTasks;
	}

	public List<ChattingTask> queryChattingTask()
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		chattingTasks = api.queryChattingTasks(userId);
		return chattingTasks;
	}

	/**
	 * Changes only the task object in memory; nothing is sent or saved.
	 */
	public void updateModified(ChattingTask task, boolean modified) {
		task.setModified(modified);
	}

	public synchronized ChattingMessageManager grabMessageManager(String taskId) {
		// Synchronized, so two threads asking for the same task get one manager.
		ChattingMessageManager manager = messageManagers.get(taskId);
		if (manager == null) {
			manager = new ChattingMessageManager(api, systemManager, userId, taskId);
			messageManagers.put(taskId, manager);
		}
		return manager;
	}
}
