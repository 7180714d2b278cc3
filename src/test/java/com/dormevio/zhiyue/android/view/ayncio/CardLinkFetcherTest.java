/*
 * Robolectric tests for CardLinkFetcher, run with a signed-in user against a local ApiServer. Each
 * load reports back through CardLinkFetcher.Callback, which Recorder counts, and the tests wait
 * until handle has run. They cover the first and older pages of the user, liked and clip feeds,
 * and loadNew answering from memory or, after a restart, from a saved copy. They also check that a
 * new load cancels a running one and that an unknown clip, a stopped server and a missing network
 * reach the callback as exceptions.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import static com.dormevio.zhiyue.android.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dormevio.zhiyue.android.TestSupport;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;
import com.dormevio.zhiyue.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardLinkFetcherTest {

	ApiServer server;
	ZhiyueApplication app;

	/**
	 * Counts each callback and keeps the arguments of the last handle call.
	 */
	static class Recorder implements CardLinkFetcher.Callback {
		int before, cancelled, handled, newCount;
		CardLink cardLink;
		Exception ex;

		public void beforeLoad(CardLinkFetcher.Query query) {
			before++;
		}

		public void onCancelled() {
			cancelled++;
		}

		public void handle(CardLink cardLink, int newCount, Exception ex) {
			handled++;
			this.cardLink = cardLink;
			this.newCount = newCount;
			this.ex = ex;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = TestSupport.signIn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Blocks until handle has run at least once, then returns the same recorder so calls can be
	 * chained.
	 */
	private Recorder handled(Recorder recorder) throws Exception {
		waitUntil(() -> recorder.handled > 0);
		return recorder;
	}

	private CardLinkFetcher fetcher() {
		return new CardLinkFetcher(app.getZhiyueModel());
	}

	@Test
	public void loadsNewestThenOlderPageOfEachFeed() throws Exception {
		// Each row holds a data type name, a clip id (null except for the clip feed), the newest
		// item's title and the third item's title.
		String[][] feeds = { { "USER_FEED", null, "今日要闻", "读书笔记" }, { "MYLIKE_FEED", null, "春天的诗", "夜雨" },
				{ "CLIP_FEED", "c1", "影评一则", "老电影" } };
		for (String[] feed : feeds) {
			DataType type = DataType.valueOf(feed[0]);
			CardLinkFetcher fetcher = fetcher();
			Recorder first = new Recorder();
			fetcher.loadNewRemote(true, CardLink.ShowType.list, type, feed[1], "tag1", first);
			// beforeLoad has already run when loadNewRemote returns, before any answer arrives.
			assertEquals(1, first.before);
			handled(first);
			assertNull(first.ex);
			// The first page holds two items, and loadMore then adds one, for three in all.
			assertEquals(2, first.newCount);
			assertEquals(feed[2], first.cardLink.getItems().get(0).getTitle());

			// loadMore appends the older page, so the one new item sits at index 2 after the first
			// page's two.
			Recorder more = handled(load(fetcher, false, type, feed[1]));
			assertEquals(1, more.newCount);
			assertEquals(3, more.cardLink.atomSize());
			assertEquals(feed[3], more.cardLink.getItems().get(2).getTitle());
		}
	}

	/**
	 * Starts loadNew or loadMore with list show type and tag "tag1", and returns without waiting.
	 */
	private Recorder load(CardLinkFetcher fetcher, boolean loadNew, DataType type, String clipId) {
		Recorder recorder = new Recorder();
		if (loadNew) {
			fetcher.loadNew(false, true, CardLink.ShowType.list, type, clipId, "tag1", recorder);
		} else {
			fetcher.loadMore(true, CardLink.ShowType.list, type, clipId, "tag1", recorder);
		}
		return recorder;
	}

	@Test
	public void loadNewAnswersFromMemoryThenSavedCopyElseRemote() throws Exception {
		CardLinkFetcher fetcher = fetcher();
		assertEquals(2, handled(load(fetcher, true, DataType.USER_FEED, null)).newCount);
		// The second loadNew on the same fetcher has called handle by the time it returns and
		// never called beforeLoad, so memory answered it synchronously.
		Recorder memory = load(fetcher, true, DataType.USER_FEED, null);
		assertEquals(1, memory.handled);
		assertEquals(0, memory.before);

		// The server is stopped and the application is re-created, yet a new fetcher still gets
		// the first page without error, so it reads a copy saved by the earlier load.
		server.stop();
		app.onCreate();
		Recorder saved = handled(load(fetcher(), true, DataType.USER_FEED, null));
		assertNull(saved.ex);
		assertEquals("今日要闻", saved.cardLink.getItems().get(0).getTitle());
	}

	@Test
	public void aNewLoadCancelsThePrevious() throws Exception {
		CardLinkFetcher fetcher = fetcher();
		// The loadMore is not awaited, so the loadNew started right after it cancels it:
		// onCancelled runs once and handle never runs.
		Recorder first = load(fetcher, false, DataType.USER_FEED, null);
		Recorder second = handled(load(fetcher, true, DataType.CLIP_FEED, "c1"));
		assertEquals(1, first.cancelled);
		assertEquals(0, first.handled);
		assertEquals(2, second.newCount);
	}

	@Test
	public void failuresReachTheCallback() throws Exception {
		// The seed has no clip "nope", and this surfaces as GetClipFailedException.
		Recorder unknownClip = handled(load(fetcher(), true, DataType.CLIP_FEED, "nope"));
		assertTrue(unknownClip.ex instanceof GetClipFailedException);

		server.stop();
		Recorder down = handled(load(fetcher(), true, DataType.USER_FEED, null));
		assertTrue(down.ex instanceof java.io.IOException);
		assertNull(down.cardLink);

		// With the server still down, removing the active network gives NetworkUnusableException
		// instead of an IOException.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertTrue(handled(load(fetcher(), true, DataType.MYLIKE_FEED, null)).ex instanceof NetworkUnusableException);
	}
}
