/*
 * Serves a user's liked feed from feed/liked, with the user as the only query pair. getNew and
 * getNewRemote remember the user, and the argument-less getData and getMore act on that user, so
 * one of those two must be called first.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The liked feed of a user. getData and getMore work on the user of the last new load.
 */
public class MyLikedManager extends CardLinkManager {

	private static final String PATH = "feed/liked";
	/**
	 * Null until a new load; shared by every caller of this one manager.
	 */
	private String userId;

	public MyLikedManager(ZhiyueApi api, SystemManager systemManager) {
		super(api, systemManager);
	}

	public CardLink getData() {
		return getData(key(userId));
	}

	public CardLink getNew(String userId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		this.userId = userId;
		return getNew(key(userId), PATH, "user", userId);
	}

	public CardLink getNewRemote(String userId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		this.userId = userId;
		return getNewRemote(key(userId), PATH, "user", userId);
	}

	public int getMore() throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getMore(key(userId), PATH, "user", userId);
	}

	private String key(String userId) {
		// The user id forms the key, so each user's liked feed has its own memory entry and file.
		return "liked_" + userId;
	}
}
