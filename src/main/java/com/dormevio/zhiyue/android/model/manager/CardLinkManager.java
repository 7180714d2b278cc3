/*
 * Serves as the base of the feed managers: subclasses turn their arguments into a key, a server
 * path and query pairs, then call these methods. getNew prefers the saved file, and getNewRemote
 * always asks the server for the newest page. getMore appends the next older page to the held
 * feed. Both remote paths save their result through keep.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpException;

/**
 * What the feed managers share: each feed, under its key, is held in memory and saved to a JSON
 * file by every remote load; path and params are the feed's server path and query.
 */
public class CardLinkManager {

	final ZhiyueApi api;
	final SystemManager systemManager;
	final Map<String, CardLink> cardLinks = new ConcurrentHashMap<String, CardLink>();

	public CardLinkManager(ZhiyueApi api, SystemManager systemManager) {
		this.api = api;
		this.systemManager = systemManager;
	}

	protected CardLink query(String path, String next, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return api.queryCardLink(path, next, params);
	}

	protected CardLink getData(String key) {
		return cardLinks.get(key);
	}

	/**
	 * The copy saved by the last remote load, else the newest page from the server.
	 */
	protected CardLink getNew(String key, String path, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		File file = file(key);
		if (!file.exists()) {
			return getNewRemote(key, path, params);
		}
		// A saved file is used however old it is; only a remote load refreshes it. A damaged file
		// throws from Jackson as an IOException.
		CardLink cardLink = ZhiyueApi.MAPPER.readValue(file, CardLink.class);
		cardLinks.put(key, cardLink);
		return cardLink;
	}

	protected CardLink getNewRemote(String key, String path, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		CardLink cardLink = query(path, null, params);
		keep(key, cardLink);
		return cardLink;
	}

	/**
	 * Appends the page older than the held one.
	 * 
	 * @return the number of items added
	 */
	protected int getMore(String key, String path, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		CardLink held = cardLinks.get(key);
		if (held == null) {
			// With nothing held, a more-load falls back to the newest page and counts all of it.
			return getNewRemote(key, path, params).atomSize();
		}
		CardLink page = query(path, held.getNext(), params);
		// For a held feed of 20 items with next c1 and a page of 10 items with next c2, the feed
		// ends with 30 items and next c2, and 10 is returned.
		held.getItems().addAll(page.getItems());
		held.setNext(page.getNext());
		keep(key, held);
		return page.atomSize();
	}

	private void keep(String key, CardLink cardLink) throws IOException {
		cardLinks.put(key, cardLink);
		// Memory is updated before the file, so a failed write still leaves the new feed held.
		ZhiyueApi.MAPPER.writeValue(file(key), cardLink);
	}

	private File file(String key) {
		return new File(systemManager.getAppDataDir(), "feed_" + key + ".json");
	}
}
