/*
 * Loads card-link feed data for the user, liked and clip feeds and hands it to a Callback. Each
 * public load path first cancels and forgets any running task. A fresh request may be answered
 * straight from memory; otherwise load builds a Query and an AsyncLoader, records the loader in
 * tasks and executes it. The loader calls beforeLoad, fetches through the ZhiyueModel managers
 * while checking for cancellation between steps, and finishes with either handle or onCancelled.
 * The listed checked exceptions are caught into the result and never thrown to the caller.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

/**
 * 数据加载器：支持新加载、更多加载、异步方式运行、自动管理异步运行的task（不会多个task同时运行）
 * 
 * 
 */
public class CardLinkFetcher {

	/**
	 * Immutable description of one load request; the loader reads every field from it, and its
	 * callback receives the outcome.
	 */
	public static class Query {
		public final DataType type;
		public final String clipId;
		public final boolean loadNew;
		public final Callback callback;
		public final CardLink.ShowType showType;
		public final String tagId;

		private Query(DataType type, String clipId, boolean loadNew,
                      Callback callback, CardLink.ShowType showType, String tagId) {
			this.type = type;
			this.clipId = clipId;
			this.loadNew = loadNew;
			this.callback = callback;
			this.showType = showType;
			this.tagId = tagId;
		}

		/**
		 * Two queries match when type, clipId, loadNew, showType and tagId agree; the callback is
		 * not compared, and tagId may be null on both sides.
		 */
		@Override
		public boolean equals(Object o) {
			Query q = (Query) o;
			return (q.type == this.type) && q.clipId.equals(clipId)
					&& q.loadNew == loadNew && q.showType == showType
					&& StringUtils.equals(tagId, q.tagId);
		}
	}

	/**
	 * A callback gets beforeLoad when a task starts and then handle or onCancelled; a memory hit
	 * in the local loadNew skips beforeLoad and calls handle at once.
	 */
	public static interface Callback {

		void beforeLoad(Query query);

		void onCancelled();

		/**
		 * 处理接口返回的回调
		 * 
		 * @param cardLink
		 *            从数据库或者接口返回的最新数据
		 * @param newCount
		 *            接口返回的最新数据的数量
		 * @param ex
		 *            错误实例，null表示正常
		 */
		void handle(CardLink cardLink, int newCount, Exception ex);
	}

	private static final String TAG = "CardLinkFetcher";
	/**
	 * Gives access to the feed managers that both the memory lookup and the background loads read.
	 */
	final ZhiyueModel zhiyueModel;

	/**
	 * Every public load path empties this through cancelPreTask before adding, so at most one task
	 * is held at a time.
	 */
	HashMap<Query, AsyncLoader> tasks = new HashMap<Query, AsyncLoader>();

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * 加载新数据，获取的是比当前最新数据更新的数据
	 * 
	 * @param showType
	 * @param type
	 * @param clipId
	 * @param callback
	 */
	public void loadNew(boolean remote, boolean privated,
                        CardLink.ShowType showType, DataType type, String clipId, String tagId,
                        Callback callback) {
		// The remote path skips the memory check, so it always starts a task.
		if (remote) {
			loadNewRemote(privated, showType, type, clipId, tagId, callback);
		} else {
			loadNew(privated, showType, type, clipId, tagId, callback);
		}
	}

	/**
	 * 加载新数据，获取的是比当前最新数据更新的数据
	 * 
	 * @param showType
	 * @param type
	 * @param clipId
	 * @param callback
	 */
	public void loadNew(boolean privated, CardLink.ShowType showType,
                        DataType type, String clipId, String tagId, Callback callback) {
		// Cancelling first means a slower earlier request ends up in onCancelled and never calls
		// handle after this one.
		cancelPreTask();

		// check if data exists in memory
		CardLink cardLink = this.getDataFromMemory(type, clipId, tagId);
		// A memory hit reports the whole cached link as new, e.g. 15 atoms gives newCount 15; with
		// a null callback a task is started even though data is cached.
		if (cardLink != null && callback != null) {
			callback.handle(cardLink, cardLink.atomSize(), null);
		} else {
			load(privated, showType, type, clipId, callback, true, false, tagId);
		}
	}

	public void loadNewRemote(boolean privated, CardLink.ShowType showType,
                              DataType type, String clipId, String tagId, Callback callback) {
		cancelPreTask();
		// loadNew is true and remote is true, so the managers' getNewRemote methods are used.
		load(privated, showType, type, clipId, callback, true, true, tagId);
	}

	/**
	 * 加载更多历史数据
	 * 
	 * @param showType
	 * @param type
	 * @param clipId
	 * @param callback
	 */
	public void loadMore(boolean privated, CardLink.ShowType showType,
                         DataType type, String clipId, String tagId, Callback callback) {
		cancelPreTask();
		// loadNew is false, which sends the loader to the getMore branches; those branches never
		// read remote.
		load(privated, showType, type, clipId, callback, false, true, tagId);
	}

	private void load(boolean privated, CardLink.ShowType showType,
                      DataType type, String clipId, Callback callback, boolean loadNew,
                      boolean remote, String tagId) {
		Query query = new Query(type, clipId, loadNew, callback, showType,
				tagId);
		// remote and privated stay on the loader, not on the Query.
		AsyncLoader task = new AsyncLoader(query, remote, privated);
		// Registered before execute so the next cancelPreTask can cancel it while it runs.
		tasks.put(query, task);
		task.execute();
	}

	/**
	 * Cancel any task that loading old data or new data
	 */
	private void cancelPreTask() {
		// Each held task is cancelled with interruption allowed, then the map is emptied so it
		// holds only the next task.
		Set<Map.Entry<Query, AsyncLoader>> entries = tasks.entrySet();
		for (Map.Entry<Query, AsyncLoader> entry : entries) {
			entry.getValue().cancel(true);
		}
		tasks.clear();
	}

	/**
	 * Reads what the managers already hold, without any fetch; only clip feeds use clipId and
	 * tagId, and a null result makes loadNew fall back to a task.
	 */
	private CardLink getDataFromMemory(DataType type, String clipId, String tagId) {
		CardLink cardLink = null;
		switch (type) {
		case USER_FEED:
			cardLink = zhiyueModel.getUserFeedManager().getData();
			break;
		case MYLIKE_FEED:
			cardLink = zhiyueModel.getMyLikedManager().getData();
			break;
		case CLIP_FEED:
			cardLink = zhiyueModel.getClipManager().getData(clipId, tagId);
			break;
		}
		return cardLink;
	}

	/**
	 * Carries the background outcome to onPostExecute: newCount starts at 0 and a null exception
	 * means success.
	 */
	private class CardLinkLoadResult {
		public CardLink cardLink;
		public int newCount;
		public Exception exception;
	}

	private class AsyncLoader extends AsyncTask<Void, Void, CardLinkLoadResult> {

		final Query query;
		final boolean remote;
		final boolean privated;

		/**
		 * privated decides whether the user id is looked up; remote picks getNewRemote over
		 * getNew.
		 */
		private AsyncLoader(Query q, boolean remote, boolean privated) {
			this.query = q;
			this.remote = remote;
			this.privated = privated;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// beforeLoad gets the full Query, so a callback can see which request is starting.
			if (query.callback != null) {
				query.callback.beforeLoad(query);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Relays cancellation so a caller can reset its loading state.
			if (query.callback != null)
				query.callback.onCancelled();
		}

		@Override
		protected CardLinkLoadResult doInBackground(Void... params) {
			CardLinkLoadResult result = new CardLinkLoadResult();
			// A task cancelled before it starts returns an empty result marked with the cancel
			// exception.
			if (isCancelled(result)) {
				Log.d(TAG, "TASK CANCELLED");
				return result;
			}

			// userId stays null unless privated is set and a user is logged in; the liked and clip
			// managers receive that null as is, and the user feed ignores it.
			String userId = null;
			if (privated) {
				User user = zhiyueModel.getUser();
				if (user != null)
					userId = user.getId();
			}

			Log.d(TAG, "TASK begin");
			try {
				switch (query.type) {
				case USER_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								result.cardLink = zhiyueModel
										.getUserFeedManager().getNewRemote();
							} else {
								result.cardLink = zhiyueModel
										.getUserFeedManager().getNew();
							}
							// For a fresh load, newCount is the size of the returned link, e.g. 20
							// atoms gives 20, and stays 0 when the link is null.
							setCount(result);
						}
					} else {
						// For a more load, getMore supplies the count, and getData then reads the
						// whole accumulated link, so cardLink holds old and added items together.
						if (!isCancelled(result))
							result.newCount = zhiyueModel.getUserFeedManager()
									.getMore();
						if (!isCancelled(result))
							result.cardLink = zhiyueModel.getUserFeedManager()
									.getData();
					}
					break;
				case MYLIKE_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								result.cardLink = zhiyueModel
										.getMyLikedManager()
										.getNewRemote(userId);
							} else {
								result.cardLink = zhiyueModel
										.getMyLikedManager().getNew(userId);
							}
						}
						// The cancel check runs again after the fetch; a cancel here marks the
						// result even though the link was already fetched.
						if (!isCancelled(result))
							setCount(result);
					} else {
						if (!isCancelled(result))
							result.newCount = zhiyueModel.getMyLikedManager()
									.getMore();
						if (!isCancelled(result))
							result.cardLink = zhiyueModel.getMyLikedManager()
									.getData();
					}
					break;
				case CLIP_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								result.cardLink = zhiyueModel.getClipManager()
										.getNewRemote(userId, query.clipId,
												query.showType, query.tagId);
							} else {
								result.cardLink = zhiyueModel.getClipManager()
										.getNew(userId, query.clipId,
												query.showType, query.tagId);
							}
						}
						if (!isCancelled(result))
							setCount(result);
					} else {
						if (!isCancelled(result))
							result.newCount = zhiyueModel.getClipManager()
									.getMore(query.clipId, query.showType,
											query.tagId);
						// The clip branch reads data back by clipId and tagId, matching the key
						// used by the memory lookup.
						if (!isCancelled(result))
							result.cardLink = zhiyueModel.getClipManager()
									.getData(query.clipId, query.tagId);
					}
					break;
				}
			} catch (GetClipFailedException gcfe) {
				result.exception = gcfe;
			} catch (DataParserException e) {
				result.exception = e;
			} catch (HttpException e) {
				result.exception = e;
			} catch (NetworkUnusableException e) {
				result.exception = e;
			} catch (IOException e) {
				result.exception = e;
			}
			Log.d(TAG, "TASK finished");
			return result;
		}

		@Override
		protected void onPostExecute(CardLinkLoadResult result) {
			Log.d(TAG, "onPostExecute");
			super.onPostExecute(result);
			// A result is delivered only when the task was not cancelled; otherwise the callback
			// hears onCancelled.
			if (!isCancelled()) {
				Log.d(TAG, "onPostExecute !isCancelled()");
				if (query.callback != null) {
					Log.d(TAG, "onPostExecute query.callback != null");
					query.callback.handle(result.cardLink, result.newCount,
							result.exception);
				} else {
					Log.d(TAG, "onPostExecute query.callback == null");
				}
			} else {
				Log.d(TAG, "onPostExecute: TASK cancelled");
				if (query.callback != null)
					query.callback.onCancelled();
			}
		}

		/**
		 * Besides testing cancellation, this stamps the result with a generic exception, so a
		 * cancelled result is never read as success.
		 */
		private boolean isCancelled(CardLinkLoadResult result) {
			if (isCancelled()) {
				Log.d(TAG, "TASK cancelled");
				result.exception = new Exception("Task Cancelled");
				return true;
			}
			return false;
		}

		/**
		 * Leaves newCount untouched when no link came back.
		 */
		private void setCount(CardLinkLoadResult result) {
			if (result.cardLink != null) {
				result.newCount = result.cardLink.atomSize();
			}
		}
	}
}
