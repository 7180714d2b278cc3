/*
 * Serves the feed of each clip and tag pair from the feed/clip path through the shared
 * CardLinkManager logic. Its public methods turn clip, tag and show type into a key and query
 * pairs. Its query override turns a null answer into GetClipFailedException.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.SystemManager;
import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The feeds of the clips (columns), one for each clip and tag.
 */
public class ClipManager extends CardLinkManager {

	private static final String PATH = "feed/clip";

	public ClipManager(ZhiyueApi api, SystemManager systemManager) {
		super(api, systemManager);
	}

	/**
	 * The server answers null when it has no such clip.
	 */
	@Override
	protected CardLink query(String path, String next, String... params)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		CardLink cardLink = super.query(path, next, params);
		if (cardLink == null) {
			// params[1] is the clip id, because params puts clip and its value first.
			throw new GetClipFailedException("no clip " + params[1]);
		}
		return cardLink;
	}

	public CardLink getData(String clipId, String tagId) {
		return getData(key(clipId, tagId));
	}

	public CardLink getNew(String userId, String clipId, CardLink.ShowType showType, String tagId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getNew(key(clipId, tagId), PATH, params(clipId, showType, tagId));
	}

	public CardLink getNewRemote(String userId, String clipId, CardLink.ShowType showType, String tagId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getNewRemote(key(clipId, tagId), PATH, params(clipId, showType, tagId));
	}

	public int getMore(String clipId, CardLink.ShowType showType, String tagId)
			throws NetworkUnusableException, HttpException, DataParserException, IOException {
		return getMore(key(clipId, tagId), PATH, params(clipId, showType, tagId));
	}

	private String key(String clipId, String tagId) {
		// showType is not part of the key, so list and grid loads of one clip and tag share memory
		// and file. For clip 7 with a null tagId, the key is clip_7_null.
		return "clip_" + clipId + "_" + tagId;
	}

	private String[] params(String clipId, CardLink.ShowType showType, String tagId) {
		// A null tagId or showType is left out of the query by ZhiyueApi.url.
		return new String[] { "clip", clipId, "tag", tagId, "showType",
				showType == null ? null : showType.name() };
	}
}
