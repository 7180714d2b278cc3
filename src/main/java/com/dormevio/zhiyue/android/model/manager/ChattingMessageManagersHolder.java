/*
 * Hands every caller the same ChattingMessageManagers for a user id, creating it on the first
 * request and keeping it in the map.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one ChattingMessageManagers per user and keeps it.
 */
public class ChattingMessageManagersHolder {

	final ZhiyueApi api;
	final SystemManager systemManager;
	final Map<String, ChattingMessageManagers> managers = new HashMap<String, ChattingMessageManagers>();

	public ChattingMessageManagersHolder(ZhiyueApi api, SystemManager systemManager) {
		this.api = api;
		this.systemManager = systemManager;
	}

	/**
	 * Synchronized, so concurrent first requests for one user still create only one instance.
	 */
	public synchronized ChattingMessageManagers getManagers(String userId) {
		ChattingMessageManagers userManagers = managers.get(userId);
		if (userManagers == null) {
			userManagers = new ChattingMessageManagers(api, systemManager, userId);
			managers.put(userId, userManagers);
		}
		return userManagers;
	}
}
