/*
 * One chat task as the server lists it, with title, last text, update time and image, plus a
 * modified flag that ChattingMessageManagers.updateModified sets in memory.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 聊天任务
 */
public class ChattingTask {

	private String taskId;
	private String title;
	private String message; // 最后一条文字
	private long updateTime;
	private String image; // 图片URL
	/**
	 * Filled from the server's JSON when present; updateModified overwrites it locally, and
	 * nothing shown saves it.
	 */
	private boolean modified;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
