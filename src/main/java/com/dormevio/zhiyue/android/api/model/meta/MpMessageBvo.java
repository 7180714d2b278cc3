/*
 * Carries one chat message between the API, the saved JSON files and ChattingMessage; Jackson
 * fills and reads it through the getters and setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class MpMessageBvo {

	/**
	 * ChattingMessageManager.load treats this as the message's identity and skips ids it already
	 * holds.
	 */
	private long id;
	private String message;
	private int type;
	private long postTime;
	private int dir;
	/**
	 * Sent to the server as the second query value when a message is posted.
	 */
	private int second;
	private String taskId;
	private MpMessageListBvo messages;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public MpMessageListBvo getMessages() {
		return messages;
	}

	public void setMessages(MpMessageListBvo messages) {
		this.messages = messages;
	}
}
