/*
 * Holds the app's data managers, all built on the same API client and folder resolver, together
 * with the signed-in user. Chat managers are handed out per user through the holder. The three
 * feed managers each keep their feeds in memory and in JSON files.
 */
package com.dormevio.zhiyue.android.model;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagersHolder;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.manager.MyLikedManager;
import com.dormevio.zhiyue.android.model.manager.UserFeedManager;
import com.dormevio.zhiyue.android.model.meta.user.User;

public class ZhiyueModel {

	final ChattingMessageManagersHolder chattingMessageManagers;
	final UserFeedManager userFeedManager;
	final MyLikedManager myLikedManager;
	final ClipManager clipManager;
	User user;

	/**
	 * Every manager gets the same two objects, so all of them share one server base URL and one
	 * data folder.
	 */
	public ZhiyueModel(ZhiyueApi api, SystemManager systemManager) {
		chattingMessageManagers = new ChattingMessageManagersHolder(api, systemManager);
		userFeedManager = new UserFeedManager(api, systemManager);
		myLikedManager = new MyLikedManager(api, systemManager);
		clipManager = new ClipManager(api, systemManager);
	}

	/**
	 * Null until a user signed in.
	 */
	public User getUser() {
		return user;
	}

	/**
	 * Called by sign-in.
	 */
	public void setUser(User user) {
		this.user = user;
	}

	public ChattingMessageManagersHolder getChattingMessageManagers() {
		return chattingMessageManagers;
	}

	public UserFeedManager getUserFeedManager() {
		return userFeedManager;
	}

	public MyLikedManager getMyLikedManager() {
		return myLikedManager;
	}

	public ClipManager getClipManager() {
		return clipManager;
	}
}
