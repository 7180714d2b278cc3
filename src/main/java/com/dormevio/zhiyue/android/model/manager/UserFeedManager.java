/*
 * Serves one feed from feed/user with no query pairs, under the fixed key user, so it lives in
 * memory under that key and on disk as feed_user.json. Each method forwards to the CardLinkManager
 * method of the same name.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.io.IOException;

import org.apache.http.HttpException;

public class UserFeedManager extends CardLinkManager {

	/**
	 * Not tied to any user id, so whichever user is signed in sees the same held and saved feed.
	 */
	private static final String KEY = "user";
	private static final String PATH = "feed/user";

	public UserFeedManager(ZhiyueApi api, SystemManager systemManager) {
		super(api, systemManager);
	}

	public CardLink getData() {
		return getData(KEY);
	}

	public CardLink getNew() throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getNew(KEY, PATH);
	}

	public CardLink getNewRemote()
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getNewRemote(KEY, PATH);
	}

	public int getMore() throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getMore(KEY, PATH);
	}
}
