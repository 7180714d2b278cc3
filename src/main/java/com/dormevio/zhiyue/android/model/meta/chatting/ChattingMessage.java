/*
 * Holds one chat message in memory and converts it to and from the MpMessageBvo transfer object; a
 * received message may carry nested messages, which the constructor turns into ChattingMessage
 * objects through ChattingMessages. The posting flag lives only here: every constructor and clone
 * start it at false, and toBvo does not carry it, so only setPosting can raise it.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.List;

/**
 * 聊天消息
 */
public class ChattingMessage {

	private long id; // 消息ID
	private String message; // 消息内容,图片或语音的URL
	private int type; // 消息类型
	private long postTime; // 发送时间
	private int dir; // 消息方向
	private int second; // 语音时长
	private String taskid;// 发送请求的任务ID
	private List<ChattingMessage> messages;// 包含的消息列表
	private boolean posting; //是否是正在发送状态

	public ChattingMessage(MpMessageBvo msg) {
		this.id = msg.getId();
		this.message = msg.getMessage();
		this.type = msg.getType();
		this.postTime = msg.getPostTime();
		this.dir = msg.getDir();
		this.second = msg.getSecond();
		this.taskid = msg.getTaskId();
		this.posting = false;
		// Nested messages are copied only when the bvo has a non-empty list; otherwise messages
		// stays null rather than empty, so callers of getMessages must null-check.
		MpMessageListBvo mpListBvo = msg.getMessages();
		if (mpListBvo != null) {
			if (mpListBvo.getMessages() != null
					&& mpListBvo.getMessages().size() > 0) {
				ChattingMessages messages = new ChattingMessages(mpListBvo);
				this.messages = messages.getMessages();
			}
		}

	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public ChattingMessage() {
		super();
		this.posting = false;
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<ChattingMessage> messages) {
		this.messages = messages;
	}

	/**
	 * Copies the scalar fields only; nested messages and the posting flag are not transferred.
	 */
	public MpMessageBvo toBvo() {
		MpMessageBvo bvo = new MpMessageBvo();
		bvo.setId(id);
		bvo.setMessage(message);
		bvo.setType(type);
		bvo.setPostTime(postTime);
		bvo.setDir(dir);
		bvo.setSecond(second);
		bvo.setTaskId(taskid);
		return bvo;
	}

	/**
	 * Overwrites this message's scalar fields from msg in place and clears posting; the nested
	 * message list is left as it was.
	 */
	public void clone(ChattingMessage msg) {
		this.id = msg.getId();
		this.message = msg.getMessage();
		this.type = msg.getType();
		this.postTime = msg.getPostTime();
		this.dir = msg.getDir();
		this.second = msg.getSecond();
		this.taskid = msg.getTaskid();
		this.posting = false;
	}
	
	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}

	/**
	 * Builds a locally created message: id is -1 until set, the post time is read from the clock
	 * now, and dir is 0; taskid and messages stay null.
	 */
	public ChattingMessage(String message, int type, int second) {
		super();
		this.id = -1;
		this.message = message;
		this.type = type;
		this.postTime = System.currentTimeMillis();
		this.dir = 0;
		this.second = second;
	}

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

	/**
	 * Type 0 returns the message text itself, types 1 and 2 return a fixed label, and any other
	 * type returns an empty string.
	 */
	public String getTextMessage() {
		String result = "";
		switch (type) {
		case 0:
			result = message;
			break;
		case 1:
			result = "图片";
			break;
		case 2:
			result = "语言";
			break;
		}
		return result;
	}
}
